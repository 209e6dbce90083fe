/*
 * Stand-in for the face-ID vendor SDK's DetectCallback: small replacement written for this project
 * (a device + vendor service no registry serves). Only what FaceIdActivity uses.
 */
package com.megvii.meglive_sdk.listener;

/**
 * Answer of MegLiveManager.startDetect. errorCode 1000 = detection done, and {@code data} is the
 * detection data to send to the face-ID cloud's verify (as meglive_data).
 */
public interface DetectCallback {

    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
