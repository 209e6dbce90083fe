/*
 * Stand-in for the JsBridge library's BridgeWebView: small replacement written for this project
 * (the library is served by no registry). Only what HBJSBridgeWebViewActivity uses.
 *
 * How it works: a small Java object is added with addJavascriptInterface under the name
 * {@link #JS_INTERFACE_NAME}; on every page finish BridgeWebViewClient injects {@link #BRIDGE_JS},
 * which defines window.WebViewJavascriptBridge. A page's
 * WebViewJavascriptBridge.callHandler(name, data, callback) sends (name, data as text, callback id)
 * to that object; the registered BridgeHandler runs on the UI thread, and what it passes to
 * CallBackFunction.onCallBack goes back through evaluateJavascript to the page's callback.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name of the Java object the injected script talks to. */
    public static final String JS_INTERFACE_NAME = "BridgeWebViewNative";

    /** Page-side half of the bridge, injected on every page finish (defines it once per document). */
    public static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge.__nativeBridge){return;}"
            + "var seq=0,callbacks={},pageHandlers={};"
            + "var bridge={"
            + "__nativeBridge:true,"
            + "callHandler:function(name,data,callback){"
            + "if(typeof data==='function'&&callback===undefined){callback=data;data=null;}"
            + "var id='';"
            + "if(typeof callback==='function'){seq++;id='cb_'+seq+'_'+new Date().getTime();callbacks[id]=callback;}"
            + "var text=(data===undefined||data===null)?'':(typeof data==='string'?data:JSON.stringify(data));"
            + "window." + JS_INTERFACE_NAME + ".send(String(name),text,id);"
            + "},"
            + "registerHandler:function(name,fn){pageHandlers[name]=fn;},"
            + "init:function(fn){bridge.defaultHandler=fn;},"
            + "_handleResponse:function(id,text){var cb=callbacks[id];if(cb){delete callbacks[id];cb(text);}}"
            + "};"
            + "window.WebViewJavascriptBridge=bridge;"
            + "try{var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "ev.bridge=bridge;document.dispatchEvent(ev);}catch(e){}"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final NativePort nativePort = new NativePort(this);

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(nativePort, JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Makes {@code handler} answer the page's callHandler(name, ...). */
    public void registerHandler(String name, BridgeHandler handler) {
        if (name != null && handler != null) {
            handlers.put(name, handler);
        }
    }

    /** The object added with addJavascriptInterface (its send method is what the page calls). */
    public NativePort getNativePort() {
        return nativePort;
    }

    /**
     * Runs the handler registered under {@code handlerName} with {@code data}, on the calling thread
     * (call it on the UI thread). Its answer goes to the page callback {@code callbackId} (none when empty).
     * Returns false when no handler has that name.
     */
    public boolean dispatchMessage(String handlerName, String data, String callbackId) {
        BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data == null ? "" : data, new Responder(callbackId));
        return true;
    }

    /** Installs the page-side bridge in the current document (BridgeWebViewClient does it on page finish). */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    /** The JS statement that hands {@code data} to the page callback {@code callbackId}. */
    static String responseScript(String callbackId, String data) {
        return "window.WebViewJavascriptBridge&&window.WebViewJavascriptBridge._handleResponse("
                + jsString(callbackId) + "," + jsString(data == null ? "" : data) + ");";
    }

    private static String jsString(String s) {
        // a JSON string literal is a JS string literal, once the two JS line separators are escaped
        return JSONObject.quote(s).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Sends a handler's answer back to the page. */
    private class Responder implements CallBackFunction {
        private final String callbackId;

        Responder(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onCallBack(String data) {
            if (callbackId == null || callbackId.length() == 0) {
                return;
            }
            final String js = responseScript(callbackId, data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(js, null);
                }
            });
        }
    }

    /** The Java object the page-side bridge calls; its calls are moved to the UI thread. */
    public static class NativePort {
        private final BridgeWebView webView;

        NativePort(BridgeWebView webView) {
            this.webView = webView;
        }

        /**
         * Called by the page (on the WebView's JS thread) for callHandler(name, data, callback):
         * the handler runs on the UI thread (at once when already called there).
         */
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            webView.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.dispatchMessage(handlerName, data, callbackId);
                }
            });
        }
    }
}
