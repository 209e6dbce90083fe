/*
 * Stand-in for the face-ID vendor SDK's MegLiveManager: small replacement written for this project
 * (a device + vendor service no registry serves). Only what FaceIdActivity uses, plus what the
 * stand-in detection screen (detect.color.FmpColorfulActivity) needs to hand back its result.
 *
 * No camera and no liveness model: preDetect checks the biz_token, startDetect opens the detection
 * screen, which runs two short animations and then answers the DetectCallback with detection data
 * (JSON text naming the biz_token) that the face-ID cloud stand-in checks in verify.
 */
package com.megvii.meglive_sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {

    /** Success. */
    public static final int CODE_OK = 1000;
    /** preDetect got no biz_token. */
    public static final int CODE_BAD_TOKEN = 2001;
    /** startDetect without a successful preDetect. */
    public static final int CODE_NOT_PREPARED = 2002;
    /** The detection screen was left before it finished. */
    public static final int CODE_CANCELLED = 2003;

    /** Intent extras of the detection screen. */
    public static final String EXTRA_BIZ_TOKEN = "biz_token";
    public static final String EXTRA_VERTICAL_TYPE = "vertical_detection_type";

    private static MegLiveManager instance;

    private Context context;
    private String bizToken;
    private int verticalDetectionType;
    private DetectCallback detectCallback;

    private MegLiveManager() {
    }

    public static synchronized MegLiveManager getInstance() {
        if (instance == null) {
            instance = new MegLiveManager();
        }
        return instance;
    }

    /**
     * Prepares a detection for {@code bizToken}: answers onPreStart, then onPreFinish(token, 1000, "")
     * or an error for an empty token. {@code context} is the one the detection screen is started from.
     */
    public void preDetect(Context context, String bizToken, String language, String host, String modelPath,
                          PreCallback callback) {
        if (callback != null) {
            callback.onPreStart();
        }
        if (context == null || TextUtils.isEmpty(bizToken)) {
            this.context = null;
            this.bizToken = null;
            if (callback != null) {
                callback.onPreFinish(bizToken, CODE_BAD_TOKEN, "biz_token is empty");
            }
            return;
        }
        this.context = context;
        this.bizToken = bizToken;
        if (callback != null) {
            callback.onPreFinish(bizToken, CODE_OK, "");
        }
    }

    public void setVerticalDetectionType(int type) {
        this.verticalDetectionType = type;
    }

    /** Opens the detection screen; its result goes to {@code callback}. */
    public void startDetect(DetectCallback callback) {
        if (context == null || TextUtils.isEmpty(bizToken)) {
            if (callback != null) {
                callback.onDetectFinish(bizToken, CODE_NOT_PREPARED, "preDetect has not succeeded", "");
            }
            return;
        }
        this.detectCallback = callback;
        Intent intent = new Intent(context, FmpColorfulActivity.class);
        intent.putExtra(EXTRA_BIZ_TOKEN, bizToken);
        intent.putExtra(EXTRA_VERTICAL_TYPE, verticalDetectionType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called once by the detection screen with its result: passes it to the DetectCallback of
     * startDetect and forgets this detection (a new one needs preDetect again).
     */
    public void deliverResult(String token, int errorCode, String errorMessage, String data) {
        DetectCallback callback = detectCallback;
        detectCallback = null;
        context = null;
        bizToken = null;
        if (callback != null) {
            callback.onDetectFinish(token, errorCode, errorMessage, data);
        }
    }
}
