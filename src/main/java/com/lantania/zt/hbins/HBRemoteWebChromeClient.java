/*
 * Serves a WebView's chrome events for one activity: it drives a progress bar from load progress,
 * asks the user in a dialog before granting geolocation, passes page titles to an optional
 * listener, and answers page file inputs with a photo from the camera or the gallery. File input
 * runs in two steps. A chooser call stores the pending callback and starts an activity. The host
 * activity must then pass its result to onActivityResult, which answers that callback and clears
 * it.
 */
package com.lantania.zt.hbins;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.widget.BDTProgress;
import com.lantania.zt.widget.photo.ClipImageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;

public class HBRemoteWebChromeClient extends WebChromeClient {


    /**
     * Must be non-null, because onProgressChanged uses it without a check.
     */
    private BDTProgress progressbar;


    /**
     * Leaves the title listener null until setOnTitleListener is called, so titles are dropped
     * until then.
     */
    public HBRemoteWebChromeClient(BDTProgress progressbar, Activity context) {
        this.progressbar = progressbar;
        this.context = context;
    }

    /**
     * Hosts the dialogs and runs startActivityForResult, so camera and gallery results arrive in
     * this activity's onActivityResult and must be forwarded to this client.
     */
    private Activity context;


    public void requestCamera() {

    }

    private OnTitleListener onTitleListener;

    public void setOnTitleListener(OnTitleListener onTitleListener) {
        this.onTitleListener = onTitleListener;
    }


    public HBRemoteWebChromeClient(BDTProgress progressbar, Activity context, OnTitleListener onTitleListener) {
        this.onTitleListener = onTitleListener;
        this.progressbar = progressbar;
        this.context = context;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Example: 40 makes a hidden bar visible and sets it to 40, and a later 100 hides it again
        // until the next load.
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
        // The dialog answers the callback later, on a button press or a cancel; this call only
        // shows it and returns.
        promptGeolocation(origin, callback);

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    private void promptGeolocation(final String origin, final GeolocationPermissions.Callback callback) {
        // An absent or finishing activity cannot host a dialog, so the request is denied at once
        // rather than left unanswered.
        if (context == null || context.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument false means the choice is not retained, so the origin
                        // is asked again on its next request.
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
            // Null titles and titles containing a slash, such as a URL string, are not forwarded.
            if (title != null && !title.contains("/")) {
                onTitleListener.setTitle(title);
            }
        }
    }


    /**
     * Pending single-URI callback from the openFileChooser overloads; onActivityResult or
     * resetGetPic answers it and then sets it to null so it is called at most once.
     */
    protected ValueCallback<Uri> mUploadMsg;

    /**
     * Pending callback from onShowFileChooser; it receives a one-element array with the photo URI,
     * or null.
     */
    protected ValueCallback<Uri[]> mUploadMsg5Plus;

    /**
     * Holds the camera output URI set before the capture intent starts, or the gallery pick's URI
     * once it returns; onActivityResult delivers whatever it holds.
     */
    private Uri mUri = null;

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        mUploadMsg = uploadMsg;

        // The first listener starts the camera and the second the gallery; the SensorsData call
        // records the click for analytics.
        DialogUtil.showChoosePictureDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        // Every legacy overload ends in the two-argument form, so each stores the callback the
        // same way.
        openFileChooser(uploadMsg, "");

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String
            capture) {
        openFileChooser(uploadMsg, acceptType);

    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {

        // Replaces any earlier pending callback without answering it.
        mUploadMsg5Plus = filePathCallback;

        DialogUtil.showChoosePictureDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Returning true tells the WebView that this client now owns filePathCallback and will
        // call it, here from onActivityResult or resetGetPic.
        return true;
    }

    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    public void takePhoto(boolean isAlbum) {
        if (isAlbum) {
            Intent openAlbumIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The picked image's URI comes back as the result intent's data, read in
            // onActivityResult.
            context.startActivityForResult(openAlbumIntent, PHOTO_REQUEST_GALLERY);
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The pending upload is cancelled at once, so after granting the permission the
                // user has to trigger the file input again.
                ActivityCompat.requestPermissions(context, new String[]{android.Manifest.permission.CAMERA}, 12211);
                resetGetPic();
                return;
            }

            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The name is the current time in milliseconds, so each capture gets a new path in the
            // clip-image directory.
            File file = new File(ClipImageDialog.getImageDir() + "/" + System.currentTimeMillis() + ".png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mUri = FileProvider.getUriForFile(context, "com.lantania.bdt.fileProvider", file);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            } else {
                mUri = Uri.fromFile(file);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            }

            context.startActivityForResult(takeIntent, PHOTO_REQUEST_TAKEPHOTO);
        }
    }


    /**
     * Answers each pending callback with null, meaning no file was chosen, and clears it so it is
     * never answered twice.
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


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera writes to mUri and may hand back no intent; only its cancel answers null then.
        if (data == null && (requestCode != PHOTO_REQUEST_TAKEPHOTO || resultCode != Activity.RESULT_OK)) {

            resetGetPic();

            return;

        }


        // The gallery returns its URI in the intent, while the camera keeps the mUri set in
        // takePhoto.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            mUri = data.getData();

        }

        // The legacy callback is checked first, and only one of the two is answered for each
        // result.
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(mUri);
            mUploadMsg = null;
        } else if (mUploadMsg5Plus != null) {

            mUploadMsg5Plus.onReceiveValue(new Uri[]{mUri});
            mUploadMsg5Plus = null;
        }

    }


    /**
     * Receives the titles that onReceivedTitle accepts.
     */
    public interface OnTitleListener {
        void setTitle(String title);
    }


}
