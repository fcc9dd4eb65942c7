package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

// Stand-in for the QQ SDK's Tencent. The QQ client is played here: login signs the device's QQ
// account in at once and hands the listener, on the main thread, the JSON QQ answers with
// (ret, openid, access_token, pf, expires_in). The openid is derived from the app id and the device
// id, so one device signs in as one account; the access token is new at each sign-in.
public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    /**
     * Activity and scope are ignored; the QQ SDK opens QQ's consent screen from them.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        return login(listener);
    }

    public int login(android.support.v4.app.Fragment fragment, String scope, IUiListener listener) {
        return login(listener);
    }

    /**
     * The sign-in answers at once (see login), so no result of it comes back through an
     * activity's result: nothing is handled here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private int login(final IUiListener listener) {
        final JSONObject response;
        try {
            response = new JSONObject().put("ret", 0).put("openid", openId())
                    .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .put("pf", "openmobile_android").put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    private String openId() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            SharedPreferences preferences = context.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
            deviceId = preferences.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("device_id", deviceId).apply();
            }
        }
        return UUID.nameUUIDFromBytes((appId + ":" + deviceId).getBytes()).toString().replace("-", "").toUpperCase();
    }
}
