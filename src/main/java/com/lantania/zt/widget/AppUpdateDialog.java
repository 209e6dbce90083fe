/*
 * Checks the server for a newer app version and, if one exists, shows a dialog that downloads and
 * installs the APK. The flow is check(), then the request callback, then updateApp(), which stores
 * the version and calls show(); onCreate reads that version, so it must be set before the dialog
 * is first shown. Request state is written to the "updateState" preferences, and
 * "action_update_checked" is broadcast locally whenever no update dialog stays open. The download
 * button checks storage permission, then either installs an APK already on disk or starts a
 * download whose progress and errors drive the progress layout.
 */
package com.lantania.zt.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lantania.zt.R;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.param.ParamUpdate;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultAppUpdate;
import com.lantania.zt.util.AppUpdate.AppUpdateHelper;
import com.lantania.zt.util.AppUpdate.AppUpdateService;
import com.lantania.zt.util.AppUpdate.AppUpdateUtil;
import com.lantania.zt.util.AppUpdate.UpdateListener;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DipUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.util.ViewUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class AppUpdateDialog extends Dialog {

    private ImageView mCloseUpdateIv;
    private Button mDownloadBtn;
    private UpdateProgressBar mProgressBar;
    private TextView mNoticeTv;
    private RelativeLayout mUpdateLayout;
    private LinearLayout mProgressLayout;
    /**
     * Server version data; set by updateApp before show() and read by onCreate, the download and
     * the APK path.
     */
    private ResultAppUpdate.DataBean version;
    private LinearLayout mTopLayout;
    private RelativeLayout mContentLayout;
    private Activity activity;
    private TextView mUpdateDescTv;
    /**
     * One editor opened when the dialog is built and shared by every callback; each write is
     * followed by commit(), which saves synchronously.
     */
    SharedPreferences.Editor sp = getContext().getSharedPreferences("updateState", Context.MODE_PRIVATE).edit();
    /**
     * The percent sign is passed as the second argument, so format(notice, 45, "%") yields
     * "新版本已下载45%，请稍候..." without escaping.
     */
    private static final String notice = "新版本已下载%s%s，请稍候...";
    /**
     * Last whole percent drawn on the progress bar, used to skip redraws until it rises by at
     * least one.
     */
    private int lastPer;

    public AppUpdateDialog(Context context) {
        super(context, R.style.BXBDialogStyle);
        // The cast throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_app_update);
        // Dialog width is 80% of the screen width, e.g. 864px on a 1080px-wide screen.
        window.setLayout((int) (ViewUtil.getScreenWidth(getContext()) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        mUpdateLayout = findViewById(R.id.update_layout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mProgressBar = findViewById(R.id.update_progress_bar);
        mNoticeTv = findViewById(R.id.notice_tv);
        mTopLayout = findViewById(R.id.top_layout);
        mContentLayout = findViewById(R.id.content_layout);
        mUpdateDescTv = findViewById(R.id.update_desc_tv);
        // Needs version to be set already; updateApp does this before calling show().
        mUpdateDescTv.setText(version.getDescription());
        mCloseUpdateIv = findViewById(R.id.close_update_iv);
        mDownloadBtn = findViewById(R.id.download_btn);
        // Throws NumberFormatException if the server field is not an integer; only the value 1
        // forces the update.
        boolean forceUpdate = Integer.parseInt(version.getForce_update()) == 1;
        if (forceUpdate) {
            mCloseUpdateIv.setVisibility(View.GONE);
        } else {
            mCloseUpdateIv.setVisibility(View.VISIBLE);
        }
        mCloseUpdateIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        // A complete APK already on disk turns the button into an install button.
        if (isApkDownloadedSuccess()) {
            mDownloadBtn.setText("立即安装");
        }
        mDownloadBtn.setOnClickListener((v) -> {
            // If permission is denied, the click only asks for it and returns; the user has to tap
            // again after granting it.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ToastUtil.Toast("请打开示例助手的存储权限,否则无法更新示例助手app");
                AndPermission.with(getContext())
                        .runtime()
                        .permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {

                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                            }
                        })
                        .start();
                return;
            }
            // Checks the download service's static flag first so a second tap cannot start a
            // parallel download.
            if (AppUpdateService.isDownloading) {
                ToastUtil.Toast("新版本正在下载，请稍候");
            } else {
                if (isApkDownloadedSuccess()) {
                    AppUpdateUtil.installApk(getContext(), getApkLocalPath());
                } else {
                    // Switches from the description layout to the progress layout before the
                    // download starts.
                    mUpdateLayout.setVisibility(View.GONE);
                    mProgressLayout.setVisibility(View.VISIBLE);
                    download();
                }
            }
        });
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the header's natural height before layout.
        mTopLayout.measure(width, height);
        int topLayoutHeight = mTopLayout.getMeasuredHeight();
        // The content starts 32dp above the bottom of the header so the two overlap, e.g. a 200px
        // header with 32dp as 64px gives a top padding of 136px.
        mContentLayout.setPadding(0, topLayoutHeight - DipUtil.dip2px(32), 0, 0);
        //点击对话框外部，不消失
        setCanceledOnTouchOutside(false);
        //是否可以通过返回键取消显示
        setCancelable(!forceUpdate);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases the download helper singleton each time the dialog is dismissed, which
                // includes cancel().
                AppUpdateHelper.getInstance().release(getContext());
            }
        });

    }

    /**
     * 获取记录的Apk文件大小并和本地Apk文件大小进行比较，判断此文件是否已经下载
     *
     * @return true表示下载完成
     */
    private boolean isApkDownloadedSuccess() {
        // The recorded APK size falls back to 0 when nothing is stored.
        long fileLength = AppUpdateUtil.initFileSize(ZTApp.getInstance(), getApkLocalPath(), 0);
        File file = new File(getApkLocalPath());
        // Counts as downloaded only when the file exists and its length equals the recorded size.
        return file.exists() && file.length() == fileLength;
    }

    /**
     * 检测版本号
     */
    public void check(boolean isUserCheck) {
        ParamUpdate param = new ParamUpdate();
        // The version sent in the request is fixed at "4"; the local version code is used later,
        // in updateApp.
        param.inner_version = "4";
        ReqUtil.createRestAPI().requestAppUpdate(param).enqueue(new ZTNetCallBack<ResultAppUpdate>() {
            @Override
            public void onSuccess(ResultAppUpdate data) {
                // Success, failure and network error all mark the request as finished and record
                // whether the user started it, so a reader of these flags is not left waiting.
                sp.putBoolean("isRequstFinished", true);
                sp.putBoolean("isUserCheck", isUserCheck);
                sp.commit();
                updateApp(data.getData(), isUserCheck);
            }

            @Override
            public void onFailed(String code, String msg) {
                sp.putBoolean("isRequstFinished", true);
                sp.putBoolean("isUserCheck", isUserCheck);
                sp.commit();
            }

            @Override
            public void onNetError() {
                sp.putBoolean("isRequstFinished", true);
                sp.putBoolean("isUserCheck", isUserCheck);
                sp.commit();
            }
        });
    }


    private void updateApp(final ResultAppUpdate.DataBean version, boolean isUserCheck) {
        int cur_version = CommonUtil.getVersionCode();
        // An update is needed only when the server's inner version is strictly greater than the
        // installed version code.
        boolean needUpdate = version.getInner_version() > cur_version;
        if (!needUpdate) {
            // A check started by the user only shows a toast; a background check records the
            // result and broadcasts that checking has ended.
            if (isUserCheck) {
                ToastUtil.Toast("当前版本为最新版本！");
            } else {
                sp.putBoolean("isNeedUpdate", false);
                sp.commit();
                Intent intent = new Intent("action_update_checked");
                intent.putExtra("appUpdateCheckFinished", true);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            return;
        }
        sp.putBoolean("isNeedUpdate", true);
        sp.commit();
        this.version = version;
        // The first show() runs onCreate, which builds the views from the version just stored.
        show();
    }


    private void download() {
        // Downloads to the same path that isApkDownloadedSuccess and the install calls use,
        // without resuming a partial file.
        AppUpdateHelper
                .with(getContext())
                .url(version.getDownload_url())
                .filePath(getApkLocalPath())
                .startTips("已开始下载，请耐心等待！")
                .largeIcon(R.mipmap.ic_launcher)
                .smallIcon(R.mipmap.ic_launcher)
                .title("发现新版本")
                .iconColor(ContextCompat.getColor(getContext(), R.color.title_bg_color))
                .downloadTips("下载中")
                .isNotify(true)
                .breakPointDownload(false)
                .setUpdateListener(new UpdateListener() {
                    @Override
                    public void progress(long numByte, long totalBytes, float per) {
                        // Converts the ratio to a whole percent, e.g. 0.457f becomes 45.
                        int p = (int) (per * 100);
                        if (p - lastPer >= 1) {
                            mProgressBar.setProgressValue((int) (per * 100));
                            mNoticeTv.setText(String.format(notice, p, "%"));
                            lastPer = p;
                        }
                        // Reaching the total starts installation right away and restores the
                        // button as an install button.
                        if (numByte == totalBytes) {
                            AppUpdateUtil.installApk(getContext(), getApkLocalPath());
                            mUpdateLayout.setVisibility(View.VISIBLE);
                            mProgressLayout.setVisibility(View.GONE);
                            mDownloadBtn.setText("立即安装");
                        }
                    }

                    @Override
                    public void error(int code) {
                        switch (code) {
                            case AppUpdateUtil.ERROR_NETWORK:
                                ToastUtil.Toast("网络异常，请重试");
                                break;
                            case AppUpdateUtil.ERROR_DOWNLOAD:
                                ToastUtil.Toast("下载失败，请重试");
                                break;
                            case AppUpdateUtil.ERROR_FILE:
                                ToastUtil.Toast("请在设置中打开示例助手的文件读写权限");
                                break;
                            case AppUpdateUtil.ERROR_INTERRUPTED:
                                ToastUtil.Toast("下载失败，请重试");
                                break;
                            default:
                                break;
                        }
                        // Any error, known code or not, resets the bar, the text and lastPer to 0
                        // and restores the download button.
                        mNoticeTv.setText(String.format(notice, 0, "%"));
                        mProgressBar.setProgressValue(0);
                        lastPer = 0;
                        mUpdateLayout.setVisibility(View.VISIBLE);
                        mProgressLayout.setVisibility(View.GONE);
                        mDownloadBtn.setText("立即更新");
                    }
                })
                .update();
    }


    private String getApkLocalPath() {
        // For release version "2.1.0" the path is <external files
        // dir>/HBZT/DownLoad/ZT-v2.1.0.apk.
        String name = String.format("ZT-v%s", version.getRelease_version());
        return String.format("%s/%s.apk", getDownloadDir(), name);
    }

    private String getDownloadDir() {
        String rootDir = getContext().getExternalFilesDir(null) + "/HBZT/";
        File file = new File(rootDir, "DownLoad");
        // Creates the folder on every call if it is missing, so callers can write to the path
        // straight away.
        if (!file.exists()) {
            file.mkdirs();
        }
        return String.format("%s%s", rootDir, "DownLoad");
    }

    @Override
    public void cancel() {
        // Cancelling also counts as the end of the update check, so the same broadcast as a
        // no-update result is sent.
        super.cancel();
        Intent intent = new Intent("action_update_checked");
        intent.putExtra("appUpdateCheckFinished", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
