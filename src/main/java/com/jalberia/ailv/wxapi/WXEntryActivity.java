/*
 * An Activity the WeChat SDK opens to deliver a login reply. onCreate hands its intent to the
 * app's shared IWXAPI with this activity as the handler, and onResp passes an accepted auth code
 * on. It finishes after every reply, whatever the reply says.
 */
package com.jalberia.ailv.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.eventbus.WeChatLoginSuccessEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信授权登录的回调：授权码交给登录页登录，登录页不在时（个人资料页绑定微信）以事件发出
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is what leads the SDK to call onReq or onResp on this activity.
        MyApplication.getInstance().getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode 0 为用户同意授权
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == 0
                && "alv_wx_login".equals(((SendAuth.Resp) baseResp).state)) {
            // This point is reached only for an accepted SendAuth reply whose state is
            // "alv_wx_login", so replies to other auth requests are not taken as this login.
            String code = ((SendAuth.Resp) baseResp).code;
            // A non-null instance receives the code directly; otherwise the code goes out as an
            // event for any subscriber.
            if (LoginActivity.getInstance() != null) {
                LoginActivity.getInstance().wechatLoginSuccess(code);
            } else {
                EventBus.getDefault().post(new WeChatLoginSuccessEvent(code));
            }
        }
        // Finishing on every reply, including cancels and other reply types, keeps this activity
        // from staying open.
        finish();
    }
}
