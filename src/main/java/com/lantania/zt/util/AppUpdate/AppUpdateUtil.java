/*
 * Downloads an apk with OkHttp into a temporary file beside the target, checks it, renames it into
 * place and records its size, then can open the system installer for it. download() blocks the
 * calling thread. Progress from the wrapped response stream reaches threadProgress on that thread
 * and is posted to progress on the main looper once per whole percent. Each failure posts one
 * error code. The finished size is stored in SharedPreferences under the file path, and
 * initFileSize reads it back so callers can compare it with the file on disk. The lazily built
 * client and the main-thread handler are shared by all downloads.
 */
package com.lantania.zt.util.AppUpdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.lantania.tool.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Apk 下载与安装。
 * download 在调用线程（工作线程）上阻塞执行：读取进度经 DownloadStream 到达，
 * threadProgress 在工作线程回调，progress / error 切到主线程回调。
 * 下载完成的文件大小记在 SharedPreferences 中（initFileSize 读取），用来判断 apk 是否已完整下载。
 */
public class AppUpdateUtil {

    /**
     * 与 res/xml/file_paths.xml 配套的 FileProvider authority。
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.lantania.bdt.fileProvider";

    /**
     * error 码（AppUpdateDialog 按此提示）。
     */
    public static final int ERROR_NETWORK = 0;
    public static final int ERROR_DOWNLOAD = 1;
    public static final int ERROR_FILE = 2;
    public static final int ERROR_INTERRUPTED = 3;

    /**
     * Preferences file holding one long value per apk path.
     */
    private static final String SP_NAME = "app_update_file_size";

    /**
     * volatile, so double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AppUpdateUtil instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    private AppUpdateUtil() {
    }

    public static AppUpdateUtil getInstance() {
        if (instance == null) {
            synchronized (AppUpdateUtil.class) {
                if (instance == null) {
                    instance = new AppUpdateUtil();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized, so two threads starting downloads at once still build a single client.
     */
    private synchronized OkHttpClient client() {
        if (client == null) {
            // 15 s to connect and 30 s between reads; a stalled read ends in the IOException catch
            // below, reported as ERROR_INTERRUPTED.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 下载 url 到 filePath（先写 filePath.tmp，完成后改名）。阻塞，须在工作线程调用。
     * 成功时最后一次 progress 为 (文件大小, 文件大小, 1f)，且此时文件已写完；失败时回调一次 error。
     *
     * @return 是否下载成功
     */
    public boolean download(Context context, String url, String filePath, final UpdateListener listener) {
        File target = new File(filePath);
        // Writing to ".tmp" first means filePath only ever holds a file that passed the checks
        // below.
        File tmp = new File(filePath + ".tmp");
        File dir = target.getParentFile();
        // A path with no parent skips this step; a parent directory that cannot be created ends
        // with ERROR_FILE.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            postError(listener, ERROR_FILE);
            return false;
        }
        Response response;
        try {
            response = client().newCall(new Request.Builder().url(url).build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e("AppUpdate", "download connect failed: " + e);
            postError(listener, ERROR_NETWORK);
            return false;
        }
        ResponseBody body = response.body();
        // Responses outside 2xx, such as 404, end as ERROR_DOWNLOAD.
        if (!response.isSuccessful() || body == null) {
            response.close();
            postError(listener, ERROR_DOWNLOAD);
            return false;
        }

        OutputStream out;
        try {
            out = new FileOutputStream(tmp);
        } catch (IOException e) {
            response.close();
            postError(listener, ERROR_FILE);
            return false;
        }

        // contentLength is -1 when the server sends no length; the progress callback below then
        // forwards nothing.
        InputStream in = new DownloadStream(body.byteStream(), new UpdateListener() {
            private int lastPer = -1;

            @Override
            public void progress(final long numByte, final long totalBytes, final float per) {
                // Unknown length (-1) and the last chunk are not forwarded: the final progress is
                // sent once the file is complete.
                if (totalBytes <= 0 || numByte >= totalBytes) {
                    return;
                }
                // Every chunk reaches threadProgress; only the posts to the main thread are
                // throttled.
                listener.threadProgress(numByte, totalBytes, per);
                // For example, chunks at per 0.495 and 0.499 both give 49, so only the first of
                // them is posted.
                int p = (int) (per * 100);
                if (p != lastPer) {
                    lastPer = p;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.progress(numByte, totalBytes, per);
                        }
                    });
                }
            }

            @Override
            public void error(int code) {
            }
        }, body.contentLength());

        // ok becomes true only after the whole copy and the flush; a failing close resets it, so
        // that file is treated as broken.
        boolean ok = false;
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            ok = true;
        } catch (IOException e) {
            LogUtil.e("AppUpdate", "download read failed: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException e) {
                ok = false;
            }
            response.close();
        }

        if (!ok) {
            // The partial temp file is removed, so the next attempt starts from an empty file.
            tmp.delete();
            postError(listener, ERROR_INTERRUPTED);
            return false;
        }
        long expected = body.contentLength();
        // The size is checked only when the server gave a length: 10 485 760 expected but fewer
        // bytes on disk deletes the file and reports ERROR_DOWNLOAD.
        if (expected > 0 && tmp.length() != expected) {
            tmp.delete();
            postError(listener, ERROR_DOWNLOAD);
            return false;
        }
        // The old apk is removed first because File.renameTo onto an existing file can fail,
        // depending on the platform.
        if (target.exists()) {
            target.delete();
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            postError(listener, ERROR_FILE);
            return false;
        }

        final long size = target.length();
        // The size is saved before the final progress call, and apply() updates the in-memory
        // preferences at once, so a listener reacting to completion already finds it through
        // initFileSize.
        saveFileSize(context, filePath, size);
        // The closing (size, size, 1f) pair is sent only after the rename, so receivers can rely
        // on the file being complete.
        listener.threadProgress(size, size, 1f);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.progress(size, size, 1f);
            }
        });
        return true;
    }

    /**
     * Errors are always delivered on the main thread, even when raised on the worker.
     */
    private void postError(final UpdateListener listener, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.error(code);
            }
        });
    }

    private static void saveFileSize(Context context, String path, long size) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(path, size).apply();
    }

    /**
     * 记录的 path 对应 apk 的完整大小，没有记录时返回 defaultValue。
     */
    public static long initFileSize(Context context, String path, long defaultValue) {
        // The key is the exact path string given to download, so another spelling of the same file
        // finds no entry.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(path, defaultValue);
    }

    /**
     * 打开系统安装界面安装 apk（Android 7.0 起经 FileProvider 传 content uri）。
     */
    public static void installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) {
            LogUtil.e("AppUpdate", "apk not found: " + apkPath);
            return;
        }
        // getUriForFile throws IllegalArgumentException when the apk lies outside the paths
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri; NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("AppUpdate", "no installer: " + e);
        }
    }
}
