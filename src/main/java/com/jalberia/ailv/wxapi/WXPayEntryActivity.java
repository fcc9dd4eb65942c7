/*
 * An Activity the WeChat SDK opens to deliver a payment reply. onCreate passes the intent to the
 * shared IWXAPI, and onResp turns the reply into a PayResultEvent and finishes.
 */
package com.jalberia.ailv.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.eventbus.PayResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付的回调：以 PayResultEvent 通知发起支付的页面（errCode 0 为支付成功）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onResp is never reached.
        MyApplication.getInstance().getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any non-zero errCode, a cancel included, is reported as failure; no type check is made,
        // so every reply is taken as a payment result.
        EventBus.getDefault().post(new PayResultEvent(baseResp.errCode == 0));
        // Finishes on failure too, so the activity does not linger.
        finish();
    }
}
