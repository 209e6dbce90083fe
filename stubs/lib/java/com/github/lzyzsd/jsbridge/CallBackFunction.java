/*
 * Stand-in for the JsBridge library's CallBackFunction: small replacement written for this project
 * (the library is served by no registry). Only what HBJSBridgeWebViewActivity uses.
 */
package com.github.lzyzsd.jsbridge;

/** The answer of a native handler; its text reaches the page's callback. */
public interface CallBackFunction {

    void onCallBack(String data);
}
