/*
 * Serves a WebView's chrome events: load progress drives a progress bar, geolocation requests go
 * through an allow-or-deny dialog, page titles go to an optional listener, and console messages
 * are logged. Page file inputs open an album picker through AlbumUtils with this object as its
 * listener, so results come back through the AlbumListener methods rather than through an activity
 * result. Each chooser call stores its pending callback. selectionPhotos, takePhoto or onCancel
 * then turn the chosen paths into URIs, answer that callback once and clear it.
 */
package com.lantania.zt.hbins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.lantania.tool.util.LogUtil;
import com.lantania.zt.widget.BDTProgress;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;

public class HBWebChromeClient extends WebChromeClient implements AlbumListener {

    /**
     * Must be non-null, because onProgressChanged uses it without a check.
     */
    private BDTProgress progressbar;

    /**
     * Used for dialogs, FileProvider URIs and media-scan broadcasts, and as the host of the album
     * picker.
     */
    private Activity context;

    private OnTitleListener onTitleListener;

    public void setOnTitleListener(OnTitleListener onTitleListener) {

        this.onTitleListener = onTitleListener;
    }

    public HBWebChromeClient(BDTProgress progressbar, Activity context) {

        this.progressbar = progressbar;

        this.context = context;
    }

    public HBWebChromeClient(BDTProgress progressbar, Activity context, OnTitleListener onTitleListener) {

        this.onTitleListener = onTitleListener;

        this.progressbar = progressbar;

        this.context = context;
    }


    public interface OnTitleListener {

        void setTitle(String title);

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Example: 60 shows a hidden bar at 60, and 100 hides it.
        if (newProgress == 100) {
            progressbar.setVisibility(View.GONE);
        } else {
            if (progressbar.getVisibility() == View.GONE)
                progressbar.setVisibility(View.VISIBLE);
            progressbar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);

    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback
            callback) {

        promptGeolocation(origin, callback);

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    private void promptGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
        // An absent or finishing activity cannot show the dialog, so the request is denied
        // immediately.
        if (context == null || context.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The false retain flag applies the choice to this request only.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }


    @Override
    public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
        if (onTitleListener != null) {
            // Null titles and titles containing a slash are not forwarded.
            if (title != null && !title.contains("/")) {
                onTitleListener.setTitle(title);
            }
        }


    }


    /**
     * Single-URI callback from the openFileChooser overloads, set to null once it is answered.
     */
    protected ValueCallback<Uri> mUploadMsg;


    /**
     * URI-array callback from onShowFileChooser, filled with one URI per chosen file.
     */
    protected ValueCallback<Uri[]> mUploadMsg5Plus;


    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        mUploadMsg = uploadMsg;

        // Opens the album picker, whose answer arrives later through the AlbumListener methods.
        getPic(0);

    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        openFileChooser(uploadMsg, "");

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
            capture) {

        openFileChooser(uploadMsg, acceptType);

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {

        mUploadMsg5Plus = filePathCallback;

        getPic(0);

        // True means this client will answer filePathCallback, through the listener methods or
        // resetGetPic.
        return true;

    }


    @Override
    public void selectionPhotos(int requestCode, ArrayList<AlbumFile> mAlbumFiles) {

        // A result with no pending callback is ignored, for example when resetGetPic has already
        // answered it.
        if (mUploadMsg == null && mUploadMsg5Plus == null)

            return;

        // An empty selection is treated as a cancel.
        if (mAlbumFiles.size() == 0) {

            resetGetPic();

        } else {


            // Only the first path decides whether the selection is usable; if it is empty, the
            // whole request is cancelled.
            String picPath = mAlbumFiles.get(0).getPath();

            if (!TextUtils.isEmpty(picPath)) {

                // The array callback receives every selected file, while the legacy branch below
                // converts only the first.
                if (mUploadMsg5Plus != null) { // andrid 5.0 以上回调

                    onActivityResultAboveL(requestCode, mAlbumFiles);

                } else if (mUploadMsg != null) {
                    Uri uri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context,
                                "com.lantania.bdt.fileProvider", new File(picPath));
                    } else {
                        uri = Uri.fromFile(new File(picPath));
                    }

                    // Asks the media scanner to index the file so that it appears in media
                    // listings.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

                    context.sendBroadcast(intent);
                    mUploadMsg.onReceiveValue(uri);
                    mUploadMsg = null;

                }

            } else {

                resetGetPic();

            }

        }


    }


    @Override
    public void takePhoto(int requestCode, String picPath) {

        // Ignored when no chooser is waiting.
        if (mUploadMsg == null && mUploadMsg5Plus == null)

            return;

        // An empty path means no photo was produced, and the request is cancelled.
        if (TextUtils.isEmpty(picPath)) {

            resetGetPic();

        } else {

            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                uri = FileProvider.getUriForFile(context,
                        "com.lantania.bdt.fileProvider", new File(picPath));

            } else {
                uri = Uri.fromFile(new File(picPath));
            }

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

            context.sendBroadcast(intent);

            // The photo is delivered as a one-element array.
            mUploadMsg5Plus.onReceiveValue(new Uri[]{uri});

            mUploadMsg5Plus = null;

        }

    }

    @Override
    public void onCancel() {

        resetGetPic();

    }


    /**
     * Only request code Constants.NORMAL_ALBUM is handled. Any other code does nothing here.
     */
    private void onActivityResultAboveL(int requestCode, ArrayList<AlbumFile> mAlbumFiles) {

        // Returns at once if the array callback has already been answered.
        if (mUploadMsg5Plus == null)

            return;

        if (requestCode == Constants.NORMAL_ALBUM) {

            if (mAlbumFiles != null) {

                // Builds one URI per album file in list order; for example, three selected files
                // give a three-element array.
                Uri[] results = new Uri[mAlbumFiles.size()];

                for (int i = 0; i < mAlbumFiles.size(); i++) {

                    String picPath = mAlbumFiles.get(i).getPath();

                    Uri uri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        uri = FileProvider.getUriForFile(context,
                                "com.lantania.bdt.fileProvider", new File(picPath));

                    } else {

                        uri = Uri.fromFile(new File(picPath));

                    }

                    results[i] = uri;

                }


                mUploadMsg5Plus.onReceiveValue(results);

                mUploadMsg5Plus = null;

            } else {

                resetGetPic();

            }

        }

    }


    /**
     * Passes this object as the listener, so the picker's answer comes back through
     * selectionPhotos or onCancel.
     */
    protected void getPic(int code) {

        // NORMAL_ALBUM must match the check in onActivityResultAboveL. Changing one without the other
        // means album results are not delivered.
        AlbumUtils.startAlbum(context, Constants.NORMAL_ALBUM, true, 9, this);

    }


    protected void getCamera() {

        // Uses the same request code and passes this object as the listener.
        AlbumUtils.takePhoto(context, Constants.NORMAL_ALBUM, this);

    }


    /**
     * Answers each pending callback with null, meaning no file, and clears it so it is never
     * answered twice.
     */
    protected void resetGetPic() {

        if (mUploadMsg != null) {

            mUploadMsg.onReceiveValue(null);

            mUploadMsg = null;

        }

        if (mUploadMsg5Plus != null) {

            mUploadMsg5Plus.onReceiveValue(null);

            mUploadMsg5Plus = null;

        }

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        // Logs every page console message at error level, followed by the name of its level.
        LogUtil.e(consoleMessage.message() + " level=" + consoleMessage.messageLevel());

        return super.onConsoleMessage(consoleMessage);

    }
}
