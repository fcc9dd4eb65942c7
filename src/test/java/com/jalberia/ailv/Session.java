package com.jalberia.ailv;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.models.login.UserModel;

import java.io.IOException;

import server.StandInServer;

/** Signs a phone in at the backend stand-in the way the app does, and keeps the member as the app's session. */
public final class Session {

    private Session() {
    }

    public static UserModel signIn(String phone) throws IOException {
        StandInServer.post("login/sendMsg", "phone", phone);
        String token = data(StandInServer.post("login/loginAction", "phone", phone, "yzm", smsCode(phone))).getAsJsonObject().get("token").getAsString();
        UserModel user = new Gson().fromJson(data(StandInServer.post("member/getMember", "token", token)), UserModel.class);
        MyApplication.getInstance().setUserModel(user);
        return user;
    }

    /** The code the SMS to this phone carries, as the stand-in keeps it. */
    public static String smsCode(String phone) throws IOException {
        return data(StandInServer.post("test/state")).getAsJsonObject().getAsJsonObject("sms_codes").get(phone).getAsString();
    }

    private static com.google.gson.JsonElement data(String answer) {
        return new Gson().fromJson(answer, JsonObject.class).get("data");
    }
}
