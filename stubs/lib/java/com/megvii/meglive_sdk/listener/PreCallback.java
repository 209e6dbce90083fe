/*
 * Stand-in for the face-ID vendor SDK's PreCallback: small replacement written for this project
 * (a device + vendor service no registry serves). Only what FaceIdActivity uses.
 */
package com.megvii.meglive_sdk.listener;

/** Answers of MegLiveManager.preDetect: started, then finished (errorCode 1000 = ready). */
public interface PreCallback {

    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
