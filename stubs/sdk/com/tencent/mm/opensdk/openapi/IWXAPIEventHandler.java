package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler: the app's WXEntryActivity /
// WXPayEntryActivity receive WeChat's answers through it.
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
