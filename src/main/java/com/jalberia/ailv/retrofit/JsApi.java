/*
 * Bridges JavaScript calls from a WebView into the app by posting Messages to the Handler given at
 * construction. alipay and weixin read an integer money and post it under what 21 and 22; zmxy
 * posts what 23 with no data. Each returns an empty string.
 */
package com.jalberia.ailv.retrofit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApi {
    Handler mHandler;

    public JsApi(Handler handler) {
        mHandler = handler;
    }

    /**
     * WebView runs bridge methods on a background thread, so posting to the Handler moves the work
     * onto its looper. A missing or non-numeric money throws JSONException before any message is
     * sent.
     */
    @JavascriptInterface
    public String alipay(JSONObject jsonObject) throws JSONException {
        Log.d("alipay", jsonObject.toString());
        int money = jsonObject.getInt("money");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("money",money);
        msg.what = 21;
        msg.setData(data);
        mHandler.sendMessage(msg);
        return "";
    }

    @JavascriptInterface
    public String weixin(JSONObject jsonObject) throws JSONException {
        Log.d("weixin", jsonObject.toString());
        int money = jsonObject.getInt("money");
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putInt("money",money);
        msg.what = 22;
        msg.setData(data);
        mHandler.sendMessage(msg);
        return "";
    }
    @JavascriptInterface
    public String zmxy(JSONObject jsonObject) throws JSONException {
        Log.d("zmxy", jsonObject.toString());
        Message msg = new Message();
        msg.what = 23;
        mHandler.sendMessage(msg);
        return "";
    }
}
