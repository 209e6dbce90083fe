/*
 * Measures and deletes the app's cache: the internal cache directory always, and the external one
 * only while external storage reports MEDIA_MOUNTED. getTotalCacheSize sums getFolderSize over
 * those directories and turns the byte count into text with getFormatSize. clearAllCache removes
 * the same directories with the recursive deleteDir.
 */
package com.lantania.zt.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 清理缓存工具类
 */
public class CleanMessageUtil {

    /** 获取数据缓存大小 */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir may return null. getFolderSize then hits a NullPointerException
            // inside its own try block and counts that directory as 0 bytes.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /** 清除缓存 */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete cannot remove a
     * non-empty directory. It returns false at the first entry that cannot be deleted and leaves
     * the rest in place. A null dir counts as success, and the cache directory itself is deleted
     * too.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir == null ? true : dir.delete();
    }

    // 获取文件夹大小
    public static long getFolderSize(File file) throws Exception {
        // Exceptions thrown during the walk are printed, and the bytes counted so far are returned
        // instead of being propagated.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList!=null){
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit where the value is below 1024, then
        // rounds to two decimals half-up. For example, 1536 bytes gives 1.5 KB, shown as "1.50K",
        // and anything under 1024 bytes shows "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString makes BigDecimal start from the short decimal form of the double
            // rather than its exact binary expansion. toPlainString keeps exponent notation out of
            // the text.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

}
