/*
 * Small static helpers that save strings to files, read them back and delete files. Three places
 * are used: the app's internal files directory (saveToSd, saveToData, getDataFromData and
 * deleteFile with a Context), a root path supplied by ZTApp (saveToSDCard, readFromFile), and
 * external storage (deleteFile by name, deleteRecursively). saveToData, getDataFromData and the
 * Context deleteFile each add a "j" to the name, so they reach the same files. The engine-number
 * methods keep a comma-separated list in one such file through them.
 */
package com.lantania.zt.widget.photo;

import android.content.Context;
import android.os.Environment;

import com.lantania.zt.app.ZTApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class KeepData {

    /**
     * 将基本数据存储在手机内存中
     * @param cxt 上下文环境
     * @param filename 文件名
     * @param filecontent 内容
     * @throws FileNotFoundException
     */
    public static void saveToSd(Context cxt, String filename, String filecontent) throws FileNotFoundException {
        // Writes into the app's internal files directory. FileOutputStream without append
        // truncates any existing file, and getBytes uses the platform default charset.
        File file = new File(cxt.getFilesDir(), filename);
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.write(filecontent.getBytes());
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            // Only write, flush and close failures reach this point; a file that cannot be opened
            // raises the declared FileNotFoundException instead.
            e.printStackTrace();
        }
    }

    public static void saveToSDCard(String filename, String filecontent) throws Exception {
        // Unlike saveToSd, every failure here is passed to the caller, including one raised when
        // the file cannot be opened.
        File file = new File(ZTApp.getRootPath(), filename);
        FileOutputStream outStream = new FileOutputStream(file);
        outStream.write(filecontent.getBytes());
        outStream.close();
    }

    public static String readFromFile(Context cxt, String filename) {
        String result = "";
        String sdpath = ZTApp.getRootPath() + "/" + filename;  //获取路径

        FileInputStream inStream;
        try {
            inStream = new FileInputStream(sdpath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
            String line = new String();
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and nothing puts them back, so a file holding
                // "a\nb" yields "ab".
                result += line;
            }
            inStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Gives "" when the file is missing, and whatever was read so far if an IOException stops
        // the loop.
        return result;
    }

    /**
     * 存储到应用私有目录的文件中（文件名后加 "j"）
     *
     * @param filename
     * @param filecontent
     */
    public static void saveToData(Context cxt, String filename, String filecontent) {
        try {
            // openFileOutput resolves inside the internal files directory and MODE_PRIVATE
            // replaces existing content, so the name "enginenumbers" is stored as
            // "enginenumbersj".
            FileOutputStream outSTream = cxt.openFileOutput(filename + "j", cxt.MODE_PRIVATE);
            outSTream.write(filecontent.getBytes());
            outSTream.flush();
            outSTream.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 从应用私有目录的文件中读取，失败时返回空字符串
     *
     * @param filename
     */
    public static String getDataFromData(Context cxt, String filename) {
        String str = "";
        byte[] buffer = new byte[1024];
        try {
            FileInputStream inStream = cxt.openFileInput(filename + "j");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int length = -1;
            // Copies in chunks of up to 1024 bytes and decodes all collected bytes once at the
            // end, so a multibyte character split across two chunks still decodes whole.
            while ((length = inStream.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }
            stream.close();
            inStream.close();
            str = stream.toString();

        } catch (Exception e) {
            // Any failure, including a file that does not exist yet, leaves the result as the
            // empty string.
            e.printStackTrace();
        }
        return str;
    }


    public static void deleteFile(String filename) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;

        File file = new File(path);
        // Nothing is deleted unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children go first because File.delete removes a directory only when it is empty.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }


    }


    /**
     * Same deletion as deleteFile(String) but for any File, recursing depth first into
     * subdirectories.
     */
    public static void deleteRecursively(File file) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }
    }

    public static void savaEngineNumber(Context cxt, String enginenum) {
        // getDataFromData returns "" before the first save, which sends control to the else
        // branch.
        String str = getDataFromData(cxt, "enginenumbers");
        // Appends with a comma unless enginenum is already one of the stored entries. A blank
        // stored list becomes enginenum alone.
        if (str != null && str.trim().length() != 0) {
            // Entries must match exactly: with "A,B" stored, "B" leaves the list unchanged and "C"
            // gives "A,B,C", while " B" with a leading space counts as new.
            if (!Arrays.asList(str.split(",")).contains(enginenum)) {
                str = str + "," + enginenum;
            }
        } else {
            str = enginenum;
        }
        saveToData(cxt, "enginenumbers", str);
    }

    public static void deleteEngineNum(Context cxt, String enginenum) {
        String str = getDataFromData(cxt, "enginenumbers");
        // Removing "A" from "A,B,A" gives "B", since every matching entry is skipped. An empty
        // stored list splits to one empty entry and is saved as empty again.
        String[] eg = str.split(",");
        str = "";
        for (String e : eg) {
            // Drops only the entry equal to enginenum; the rest are joined by commas.
            if (!e.equals(enginenum)) {
                str += (str.length() == 0 ? "" : ",") + e;
            }
        }
        saveToData(cxt, "enginenumbers", str);
    }

    public static void deleteFile(Context cxt, String filename) {

        // Targets the same "j"-suffixed file in the internal files directory that saveToData
        // writes and getDataFromData reads.
        File file = new File(cxt.getFilesDir(), filename + "j");
        if (file != null && file.exists()) {
            file.delete();
        }
    }


}
