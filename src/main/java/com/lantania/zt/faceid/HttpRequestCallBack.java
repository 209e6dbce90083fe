/*
 * Callback for an HTTP request: success receives the body text, failure the status code and raw
 * bytes.
 */
package com.lantania.zt.faceid;

public interface HttpRequestCallBack {
    public void onSuccess(String responseBody);

    public void onFailure(int statusCode, byte[] response);
}
