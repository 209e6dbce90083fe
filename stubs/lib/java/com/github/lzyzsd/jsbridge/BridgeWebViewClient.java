/*
 * Stand-in for the JsBridge library's BridgeWebViewClient: small replacement written for this project
 * (the library is served by no registry). Only what HBJSBridgeWebViewActivity uses.
 */
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebViewClient that (re)installs the page-side bridge of its BridgeWebView on every page finish.
 * Everything else is plain WebViewClient behaviour (links load in place, SSL errors cancel the load),
 * so subclasses call super as usual.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView != null) {
            webView.injectBridge();
        }
    }
}
