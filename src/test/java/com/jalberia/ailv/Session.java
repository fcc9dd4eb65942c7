package com.jalberia.ailv;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.models.login.UserModel;

import java.io.IOException;

import server.StandInServer;

/** Signs a phone in at the backend stand-in the way the app does, and keeps the member as the app's session. */
public final class Session {

    /**
     * Only static helpers; never instantiated.
     */
    private Session() {
    }

    /**
     * The three calls run in order, because each one needs the previous answer: the code, then the
     * token, then the member.
     */
    public static UserModel signIn(String phone) throws IOException {
        String code = data(StandInServer.post("login/sendMsg", "phone", phone)).getAsString();
        String token = data(StandInServer.post("login/loginAction", "phone", phone, "yzm", code)).getAsJsonObject().get("token").getAsString();
        UserModel user = new Gson().fromJson(data(StandInServer.post("member/getMember", "token", token)), UserModel.class);
        MyApplication.getInstance().setUserModel(user);
        return user;
    }

    /**
     * Every answer wraps its payload in "data"; a missing member gives null here.
     */
    private static com.google.gson.JsonElement data(String answer) {
        return new Gson().fromJson(answer, JsonObject.class).get("data");
    }
}
