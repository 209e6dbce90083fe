/*
 * Stand-in for the JsBridge library's BridgeHandler: small replacement written for this project
 * (the library is served by no registry). Only what HBJSBridgeWebViewActivity uses.
 */
package com.github.lzyzsd.jsbridge;

/**
 * A native handler a page reaches with {@code WebViewJavascriptBridge.callHandler(name, data, callback)}.
 * Called on the UI thread; {@code data} is the page's payload as text (an object is sent as JSON text).
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
