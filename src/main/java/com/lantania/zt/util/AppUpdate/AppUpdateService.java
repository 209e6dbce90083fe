/*
 * Runs one apk download on a background thread using the settings held by AppUpdateHelper, and can
 * show its progress in a notification. onStartCommand copies url and path from the helper, sets
 * the static isDownloading flag, then hands the work to AppUpdateUtil.download. The listener it
 * passes updates the notification from the worker thread and forwards main-thread progress and
 * errors to the helper. The flag is cleared on completion, on error and in a finally block, and
 * the service then stops itself with its own start id. The notification id and channel are fixed,
 * so cancelNotification can remove the notification from any context.
 */
package com.lantania.zt.util.AppUpdate;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * 后台下载新版本 apk（设置取自 AppUpdateHelper），可在通知栏显示进度。
 * 需在 manifest 中声明。一次只下载一个；下载结束后自行停止。
 */
public class AppUpdateService extends Service {

    /**
     * 是否正在下载。
     */
    public static volatile boolean isDownloading;

    private static final String CHANNEL_ID = "app_update";
    /**
     * Fixed id, so every progress update replaces the same notification and cancelNotification
     * removes it.
     */
    private static final int NOTIFICATION_ID = 0x5A10;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Blocks a second start while a download runs; AppUpdateHelper.update checks the same flag
        // before starting the service.
        if (isDownloading) {
            return START_NOT_STICKY;
        }
        final AppUpdateHelper helper = AppUpdateHelper.getInstance();
        final String url = helper.url;
        final String filePath = helper.filePath;
        // Only null is checked here, since AppUpdateHelper.update already rejects empty strings
        // before starting the service.
        if (url == null || filePath == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The flag is set on the main thread before the worker starts, so a second start command
        // arriving right after already sees it.
        isDownloading = true;
        // A null builder, either because notifications are off or because buildNotification found
        // no NotificationManager, turns off every notification update below.
        final NotificationCompat.Builder notification = helper.isNotify ? buildNotification(helper) : null;
        if (notification != null) {
            // Shows an indeterminate bar until the first real percentage arrives.
            notify(notification.setProgress(100, 0, true));
        }
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUpdateUtil.getInstance().download(appContext, url, filePath, new UpdateListener() {
                        private int lastPer = -1;

                        @Override
                        public void threadProgress(long numByte, long totalBytes, float per) {
                            // per is a fraction of the total, so 0.437 becomes 43 here.
                            int p = (int) (per * 100);
                            // The notification is redrawn only when the whole percentage changes,
                            // at most about 100 times; the completed state is skipped because the
                            // notification is cancelled at that point.
                            if (notification != null && p != lastPer && numByte < totalBytes) {
                                lastPer = p;
                                AppUpdateService.this.notify(notification
                                        .setProgress(100, p, false)
                                        .setContentText(downloadText(helper, p)));
                            }
                        }

                        @Override
                        public void progress(long numByte, long totalBytes, float per) {
                            // AppUpdateUtil sends numByte equal to totalBytes only as the final
                            // (size, size, 1f) call after the file is in place, so the
                            // notification is removed there.
                            if (numByte == totalBytes) {
                                isDownloading = false;
                                cancelNotification(appContext);
                            }
                            helper.dispatchProgress(numByte, totalBytes, per);
                        }

                        @Override
                        public void error(int code) {
                            isDownloading = false;
                            cancelNotification(appContext);
                            helper.dispatchError(code);
                        }
                    });
                } finally {
                    // Runs however the download ends, even on an uncaught exception.
                    // stopSelf(startId) stops the service only if no newer start command has
                    // arrived.
                    isDownloading = false;
                    stopSelf(startId);
                }
            }
        }, "AppUpdateDownload").start();
        return START_NOT_STICKY;
    }

    private static String downloadText(AppUpdateHelper helper, int percent) {
        // A null tips value gives text such as " 43%", with a leading space.
        String tips = helper.downloadTips == null ? "" : helper.downloadTips;
        return tips + " " + percent + "%";
    }

    private NotificationCompat.Builder buildNotification(AppUpdateHelper helper) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return null;
        }
        // From Android O a channel is required; IMPORTANCE_LOW keeps updates silent. A null title
        // falls back to a fixed channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    helper.title == null ? "App update" : helper.title, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        // setOnlyAlertOnce keeps repeated progress updates from alerting again, and ongoing keeps
        // the user from swiping the notification away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(helper.title)
                .setContentText(downloadText(helper, 0))
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        if (helper.smallIcon != 0) {
            builder.setSmallIcon(helper.smallIcon);
        } else {
            // A notification cannot be posted without a small icon, so the system download icon is
            // used when none was set.
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
        }
        if (helper.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), helper.largeIcon));
        }
        if (helper.iconColor != 0) {
            builder.setColor(helper.iconColor);
        }
        return builder;
    }

    private void notify(NotificationCompat.Builder builder) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Static, so AppUpdateHelper.release and the download callbacks can call it without a service
     * instance.
     */
    static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
