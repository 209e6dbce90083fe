/*
 * Holds one shared set of update-download settings that callers fill through chained setters and
 * that AppUpdateService reads straight from the package-private fields when it starts. with()
 * resets every field on the single instance, so nothing from an earlier chain carries into a new
 * one. update() then checks the settings and starts the service. During the download the service
 * reports back through dispatchProgress and dispatchError, which forward to whatever listener is
 * registered at that moment, so release() can detach the listener without stopping the download.
 */
package com.lantania.zt.util.AppUpdate;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lantania.zt.util.ToastUtil;

/**
 * App 更新下载的设置（链式调用）：with(context).url(..).filePath(..)....update()。
 * update() 启动 AppUpdateService 在后台下载；进度与错误在主线程交给 setUpdateListener 的监听。
 * release() 在更新弹窗关闭时调用，之后不再回调该监听（下载中的任务继续，只更新通知）。
 */
public class AppUpdateHelper {

    /**
     * The one instance; the service reaches it through getInstance(), so only one set of settings
     * exists at a time.
     */
    private static final AppUpdateHelper INSTANCE = new AppUpdateHelper();

    /**
     * Application context stored by with(); until with() has run it is null and update() does
     * nothing.
     */
    Context context;
    String url;
    String filePath;
    String startTips;
    int largeIcon;
    int smallIcon;
    String title;
    int iconColor;
    String downloadTips;
    boolean isNotify;
    /**
     * Kept as set; the download always starts from the beginning.
     */
    boolean breakPointDownload;
    private UpdateListener updateListener;

    private AppUpdateHelper() {
    }

    public static AppUpdateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 开始一次新的设置。
     */
    public static AppUpdateHelper with(Context context) {
        // Each field is reset here instead of creating a new object, so the service's
        // getInstance() sees exactly the settings this chain builds.
        AppUpdateHelper helper = INSTANCE;
        helper.context = context.getApplicationContext();
        helper.url = null;
        helper.filePath = null;
        helper.startTips = null;
        helper.largeIcon = 0;
        helper.smallIcon = 0;
        helper.title = null;
        helper.iconColor = 0;
        helper.downloadTips = null;
        helper.isNotify = false;
        helper.breakPointDownload = false;
        helper.updateListener = null;
        return helper;
    }

    public AppUpdateHelper url(String url) {
        this.url = url;
        return this;
    }

    public AppUpdateHelper filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public AppUpdateHelper startTips(String startTips) {
        this.startTips = startTips;
        return this;
    }

    public AppUpdateHelper largeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public AppUpdateHelper smallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public AppUpdateHelper title(String title) {
        this.title = title;
        return this;
    }

    public AppUpdateHelper iconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public AppUpdateHelper downloadTips(String downloadTips) {
        this.downloadTips = downloadTips;
        return this;
    }

    public AppUpdateHelper isNotify(boolean isNotify) {
        this.isNotify = isNotify;
        return this;
    }

    public AppUpdateHelper breakPointDownload(boolean breakPointDownload) {
        this.breakPointDownload = breakPointDownload;
        return this;
    }

    public AppUpdateHelper setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    /**
     * 开始下载（已在下载时不重复开始）。
     */
    public void update() {
        // A call made while a download is running is dropped silently, and the listener receives
        // no error for it.
        if (AppUpdateService.isDownloading || context == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            // A missing url or path is reported to the listener, not thrown, using the same code
            // as a failed download.
            dispatchError(AppUpdateUtil.ERROR_DOWNLOAD);
            return;
        }
        if (!TextUtils.isEmpty(startTips)) {
            ToastUtil.Toast(startTips);
        }
        // The service reads url and filePath from this instance only when onStartCommand runs, so
        // setters called on the same thread before then still change what is downloaded.
        context.startService(new Intent(context, AppUpdateService.class));
    }

    /**
     * 更新弹窗关闭：不再回调它的监听。
     */
    public void release(Context context) {
        // With the listener cleared, later dispatch calls do nothing, while a running download
        // keeps updating its notification.
        updateListener = null;
        // The notification is removed only when idle; during a download it must stay up to show
        // progress.
        if (!AppUpdateService.isDownloading) {
            AppUpdateService.cancelNotification(context);
        }
    }

    /**
     * Main thread.
     */
    void dispatchProgress(long numByte, long totalBytes, float per) {
        // The null check is needed because release() may clear the listener between the post from
        // the worker thread and this call.
        if (updateListener != null) {
            updateListener.progress(numByte, totalBytes, per);
        }
    }

    /**
     * Main thread.
     */
    void dispatchError(int code) {
        if (updateListener != null) {
            updateListener.error(code);
        }
    }
}
