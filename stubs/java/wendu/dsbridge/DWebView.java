// Stand-in for DSBridge (wendu.dsbridge.DWebView): a WebView (the X5 stand-in, i.e. the framework
// WebView) through which pages and Java call each other.
// Page to Java: the object given to setJavascriptInterface is reachable from the page as
// dsBridge.call(method, args, callback); the call runs the object's @JavascriptInterface method of
// that name, either method(JSONObject args, CompletionHandler handler), whose handler.complete(v)
// calls the page's callback with v, or method(JSONObject args) returning the value at once.
// Java to page: callHandler(name, args[, onReturnValue]) evaluates the handler the page registered
// with dsBridge.register(name, fn) and hands its return value to onReturnValue.
package wendu.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;

public class DWebView extends WebView {

    private static final String BRIDGE_NAME = "_dsbridge";
    /** Page-side half of the bridge, put into each page that does not bring its own. */
    private static final String BRIDGE_JS = "(function(){if(window.dsBridge){return;}"
            + "var cbs={},id=0;window._dsf=window._dsf||{};"
            + "window.dsBridge={"
            + "call:function(m,a,cb){var cid='';if(cb){cid='cb'+(++id);cbs[cid]=cb;}"
            + "var r=window." + BRIDGE_NAME + ".call(m,JSON.stringify(a===undefined?{}:a),cid);"
            + "return r;},"
            + "register:function(n,f){window._dsf[n]=f;},"
            + "_complete:function(cid,v){var cb=cbs[cid];if(cb){delete cbs[cid];cb(v);}}};"
            + "})()";

    private Object jsApi;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        setWebViewClient(new WebViewClient());
    }

    /** The object whose @JavascriptInterface methods the page may call. */
    public void setJavascriptInterface(Object jsApi) {
        this.jsApi = jsApi;
    }

    /** Every client set here also gets the page-side bridge put into each finished page. */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        final WebViewClient inner = client == null ? new WebViewClient() : client;
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                inner.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
                inner.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                inner.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                inner.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public void callHandler(String method, Object[] args, final OnReturnValue handler) {
        StringBuilder list = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    list.append(',');
                }
                list.append(toJs(args[i]));
            }
        }
        final String script = "(function(){var f=window._dsf&&window._dsf[" + JSONObject.quote(method) + "];"
                + "if(typeof f!=='function'){return null;}"
                + "var r=f.apply(null,[" + list + "]);"
                + "return r===undefined||r===null?null:(typeof r==='string'?r:JSON.stringify(r));})()";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (handler != null) {
                            handler.onValue(fromJs(value));
                        }
                    }
                });
            }
        });
    }

    private static String toJs(Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof JSONObject || arg instanceof JSONArray || arg instanceof Number
                || arg instanceof Boolean) {
            return arg.toString();
        }
        return JSONObject.quote(String.valueOf(arg));
    }

    /** evaluateJavascript answers with the JSON text of the value: a string comes back unquoted. */
    private static String fromJs(String value) {
        if (value == null) {
            return null;
        }
        try {
            Object v = new JSONTokener(value).nextValue();
            return v == JSONObject.NULL ? null : v.toString();
        } catch (JSONException e) {
            return value;
        }
    }

    private void completeToPage(final String callbackId, Object value) {
        final String script = "window.dsBridge&&window.dsBridge._complete(" + JSONObject.quote(callbackId)
                + "," + toJs(value) + ")";
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /** The object the page-side bridge calls; runs on the WebView's JavaScript thread. */
    private final class Bridge {

        @JavascriptInterface
        public String call(String method, String argsJson, final String callbackId) {
            Object api = jsApi;
            if (api == null || method == null) {
                return null;
            }
            JSONObject args;
            try {
                args = argsJson == null || argsJson.length() == 0 ? new JSONObject() : new JSONObject(argsJson);
            } catch (JSONException e) {
                args = new JSONObject();
            }
            try {
                Method async = find(api, method, JSONObject.class, CompletionHandler.class);
                if (async != null) {
                    async.invoke(api, args, new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            if (callbackId != null && callbackId.length() > 0) {
                                completeToPage(callbackId, retValue);
                            }
                        }
                    });
                    return null;
                }
                Method sync = find(api, method, JSONObject.class);
                if (sync != null) {
                    Object r = sync.invoke(api, args);
                    return r == null ? null : r.toString();
                }
            } catch (ReflectiveOperationException e) {
                return null;
            }
            return null;
        }

        private Method find(Object api, String name, Class<?>... params) {
            try {
                Method m = api.getClass().getMethod(name, params);
                return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
