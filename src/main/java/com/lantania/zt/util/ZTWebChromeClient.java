/*
 * Feeds WebView page events into the host screen: load progress shows and fills the bar, titles go
 * to the listener, and location requests become an allow/deny dialog. File inputs open a
 * two-option sheet from DialogUtil whose buttons start the camera or the gallery. A file request
 * is parked in mUploadMsg or mUploadMsg5Plus while the sheet, the focus watcher and takePhoto
 * decide what happens to it. The host's onActivityResult comes back here, and answer delivers the
 * uri and clears the slot. mCameraUri and mPickerStarted carry state between those steps.
 */
package com.lantania.zt.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lantania.zt.app.ZTApp;
import com.lantania.zt.widget.BDTProgress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * X5 WebChromeClient of WebViewActivity: drives the progress bar, hands page titles to the
 * OnTitleListener, asks about geolocation, and serves the page's file inputs from the camera or
 * the gallery. The host Activity passes its onActivityResult here; every chooser callback gets
 * exactly one answer (null when the user backs out).
 */
public class ZTWebChromeClient extends WebChromeClient {

    /**
     * FileProvider authority used by the app (see res/xml/file_paths.xml).
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.lantania.bdt.fileProvider";

    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to the photo and
     * gallery codes, so the host may forward every result here.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5A01;
    private static final int REQUEST_GALLERY = 0x5A02;
    private static final int REQUEST_CAMERA_PERMISSION = 0x5A03;

    private final BDTProgress progressbar;
    private final Activity activity;
    private final OnTitleListener onTitleListener;

    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsg5Plus;
    private Uri mCameraUri;
    /**
     * True once the camera or gallery was started for the pending chooser; until then, the
     * activity getting its window focus back means the choose sheet was closed without a choice.
     */
    private boolean mPickerStarted;
    /**
     * Created on the first chooser and reused by later ones; mPickerStarted and hasPending decide
     * whether it acts.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener mFocusListener;

    public ZTWebChromeClient(BDTProgress progressbar, Activity activity, OnTitleListener onTitleListener) {
        this.progressbar = progressbar;
        this.activity = activity;
        this.onTitleListener = onTitleListener;
    }

    public interface OnTitleListener {
        void setTitle(String title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressbar != null) {
            // At 100 the bar hides; any lower value shows it again first, so the next page load
            // brings it back after a finished one.
            if (newProgress >= 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE) {
                    progressbar.setVisibility(View.VISIBLE);
                }
                progressbar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A page without <title> reports its url; such titles are not shown.
        if (onTitleListener != null && title != null && !title.contains("/")) {
            onTitleListener.setTitle(title);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissionsCallback callback) {
        // With no live activity no dialog can be shown, so the request is denied at once instead
        // of being left waiting.
        if (activity == null || activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        // Each way out (allow, deny, or cancel by back key or outside tap) invokes the callback
        // once with the matching grant.
        new AlertDialog.Builder(activity)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Any earlier request still waiting is answered with null first; only one slot per kind is
        // kept, so it would otherwise never receive a value.
        answer(null);
        mUploadMsg = uploadMsg;
        showChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        answer(null);
        mUploadMsg5Plus = filePathCallback;
        showChooser();
        // Returning true tells the WebView that this client will answer filePathCallback itself.
        return true;
    }

    private void showChooser() {
        // Reset for each request so the focus watcher can tell a sheet closed without a choice
        // from one that started a picker.
        mPickerStarted = false;
        watchFocus();
        DialogUtil.showChoosePictureDialog(activity, new View.OnClickListener() {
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

    /**
     * The choose sheet reports no cancel: when the page's window gets focus back and neither the
     * camera nor the gallery was started, the pending callback is answered with null.
     */
    private void watchFocus() {
        if (mFocusListener != null) {
            return;
        }
        mFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                // Example: focus comes back, mPickerStarted is false and mUploadMsg5Plus is set,
                // so the page gets null. Once takePhoto has set the flag, focus returning from the
                // camera is ignored and onActivityResult answers instead.
                if (hasFocus && !mPickerStarted && hasPending()) {
                    answer(null);
                }
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(mFocusListener);
    }

    private boolean hasPending() {
        return mUploadMsg != null || mUploadMsg5Plus != null;
    }

    private void takePhoto(boolean isAlbum) {
        // Set before launching so the focus regained when the sheet closes does not cancel the
        // request.
        mPickerStarted = true;
        try {
            if (isAlbum) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(pick, REQUEST_GALLERY);
                return;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The page must choose again once the permission is given.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
                // No picker will report back for this request, so it is closed with null here.
                answer(null);
                return;
            }
            // The photo goes to a timestamp-named jpg in the app's temp picture path; FileProvider
            // turns it into a content uri that the camera app can write to through the grant
            // flags.
            File file = new File(ZTApp.getZTPicTempPath(), System.currentTimeMillis() + ".jpg");
            // Kept until onActivityResult because a capture with EXTRA_OUTPUT need not return the
            // uri in its result Intent.
            mCameraUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            take.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            take.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(take, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the intent; the page still gets its null
            // answer.
            ToastUtil.Toast("无法打开相机或相册");
            answer(null);
        }
    }

    /**
     * Answers the pending callback (if any) with uri, which may be null, and clears it.
     */
    private void answer(Uri uri) {
        if (mUploadMsg != null) {
            mUploadMsg.onReceiveValue(uri);
            mUploadMsg = null;
        }
        if (mUploadMsg5Plus != null) {
            // The legacy callback takes a single uri; the newer one takes an array, or null for no
            // selection.
            mUploadMsg5Plus.onReceiveValue(uri == null ? null : new Uri[]{uri});
            mUploadMsg5Plus = null;
        }
    }

    /**
     * The host must call this from its own onActivityResult. A result other than RESULT_OK leaves
     * the result null; RESULT_OK takes the gallery's data uri or the saved camera uri.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_GALLERY) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                result = data == null ? null : data.getData();
            } else {
                result = mCameraUri;
            }
        }
        // Cleared in every case so a later capture cannot reuse an old file uri.
        mCameraUri = null;
        answer(result);
    }
}
