package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;

// Stand-in for DSBridge 2.x DWebView: a WebView that lets the page call the methods of the object
// given to setJavascriptInterface, as dsBridge.call(name, args) does through the "_dsbridge"
// bridge object: the method name(JSONObject) marked @JavascriptInterface, answering its String.
public class DWebView extends WebView {
    private Object jsInterface;

    public DWebView(Context context) {
        super(context);
        addBridge();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBridge();
    }

    public void setJavascriptInterface(Object object) {
        jsInterface = object;
    }

    private void addBridge() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /**
     * The object the page reaches as window._dsbridge.
     */
    public class Bridge {
        @JavascriptInterface
        public String call(String methodName, String args) {
            try {
                Method method = jsInterface.getClass().getMethod(methodName, JSONObject.class);
                if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                    return "";
                }
                method.setAccessible(true);
                Object result = method.invoke(jsInterface, new JSONObject(args == null ? "{}" : args));
                return result == null ? "" : result.toString();
            } catch (Exception e) {
                android.util.Log.e("DWebView", "call " + methodName + " failed", e);
                return "";
            }
        }
    }
}
