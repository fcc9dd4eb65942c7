package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

// Stand-in for the WeChat OpenSDK's WXAPIFactory and the IWXAPI it makes. The WeChat client is
// played here and answers as WeChat does, by starting the app's <package>.wxapi.WXEntryActivity
// (sign-in) or <package>.wxapi.WXPayEntryActivity (pay) whose handleIntent hands the answer to
// onResp:
// - sign-in always succeeds with the auth code "<account>.<nonce>", the account being derived from
//   the device id, so one device signs in as one WeChat account;
// - pay answers errCode -2 (the payer left) unless a test has called succeedNextPayment(); then it
//   answers 0 and, as WeChat Pay's server notice would, first posts channel=weixin,
//   prepay_id, result_code=SUCCESS to the backend at the system property pay.notify.url
//   (default http://127.0.0.1:18080/notify/pay).
public final class WXAPIFactory {
    private static final AtomicBoolean succeedNext = new AtomicBoolean();

    private WXAPIFactory() {
    }

    /**
     * For tests only: the next payment, and only that one, succeeds.
     */
    public static void succeedNextPayment() {
        succeedNext.set(true);
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext());
    }

    private static final class WXApi implements IWXAPI {
        private static final String TYPE = "_wxapi_command_type";
        private static final String ERR_CODE = "_wxapi_baseresp_errcode";
        private static final String CODE = "_wxapi_sendauth_resp_token";
        private static final String STATE = "_wxapi_sendauth_resp_state";
        private static final String PREPAY_ID = "_wxapi_payresp_prepayid";

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        // The WeChat played here knows every app id.
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        /**
         * Always true, unlike the SDK, which checks that WeChat is installed.
         */
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent().putExtra(TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(CODE, account() + "." + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                // Other PayReq fields go unchecked here; the SDK's checkArgs makes sendReq return
                // false when one of them is empty.
                String prepayId = ((PayReq) req).prepayId;
                boolean paid = succeedNext.getAndSet(false);
                if (paid) {
                    notifyPaid(prepayId);
                }
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.putExtra(ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                        .putExtra(PREPAY_ID, prepayId);
            } else {
                return false;
            }
            context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(CODE);
                authResp.state = intent.getStringExtra(STATE);
                resp = authResp;
            } else {
                PayResp payResp = new PayResp();
                payResp.prepayId = intent.getStringExtra(PREPAY_ID);
                resp = payResp;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }

        private String account() {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) {
                SharedPreferences preferences = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
                deviceId = preferences.getString("device_id", null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                    preferences.edit().putString("device_id", deviceId).apply();
                }
            }
            return UUID.nameUUIDFromBytes(("weixin:" + deviceId).getBytes()).toString().replace("-", "");
        }

        private static void notifyPaid(String prepayId) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pay.notify.url",
                        "http://127.0.0.1:18080/notify/pay")).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("channel=weixin&result_code=SUCCESS&prepay_id="
                            + URLEncoder.encode(prepayId == null ? "" : prepayId, "utf-8")).getBytes("utf-8"));
                }
                Log.d("WXAPI", "notify answered " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                Log.e("WXAPI", "notify failed", e);
            }
        }
    }
}
