package com.tencent.mm.opensdk.modelbase;

// Stand-in for the WeChat OpenSDK's BaseResp: WeChat's answer, errCode 0 (ErrCode.ERR_OK) when
// the user went through with it.
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
