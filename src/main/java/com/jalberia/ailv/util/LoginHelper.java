/*
 * Registers this device's push registration id with the backend, then binds the returned record id
 * to the logged-in user's token. addJpush sends the id together with the device model and OS
 * release as a map. Its success handler caches the returned id under "jpush_id" and then calls
 * blindJpush, which writes "1" under "blindJpush" on success. Both requests run on the io
 * scheduler and deliver their results on the main thread. Failures are ignored apart from the
 * shared 401 handling in SubscriberCallBack.
 */
package com.jalberia.ailv.util;

import android.os.Build;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.models.AddJPush;
import com.jalberia.ailv.models.BaseResponse;
import com.jalberia.ailv.retrofit.API;
import com.jalberia.ailv.retrofit.RetrofitService;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.HttpResultFunc;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能描述：登录辅助工具类
 */
public class LoginHelper {
    public static void addJpush(String jregistrationid){
        String device_name= Build.MODEL;
        String osvesion=android.os.Build.VERSION.RELEASE;
        Map<String,String> map=new HashMap<>();
        map.put("jregistrationid",jregistrationid);
        map.put("device_type","Android");
        map.put("device_name",device_name);
        map.put("device_vesion",osvesion);
        API api= RetrofitService.createRetrofitService(API.class);
        // The map step converts the raw response into an AddJPush. An exception thrown there
        // reaches SubscriberCallBack.onError just like a network failure.
        api.addJpush(map)
                .map(new HttpResultFunc<AddJPush>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<>(new ApiCallback<AddJPush>() {
                    @Override
                    public void onSuccess(AddJPush model) throws IOException {
                        ACache aCache=ACache.get(MyApplication.getInstance());
                        aCache.put("jpush_id",model.getId());
                        // Needs a logged-in user, because getUserModel() is dereferenced here for
                        // its token.
                        blindJpush(MyApplication.getInstance().getUserModel().getToken(),model.getId());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
    public static void blindJpush(String token,String id){
        API api= RetrofitService.createRetrofitService(API.class);
        // No map step here, so any BaseResponse that is emitted counts as success.
        api.blindJpush(token,id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<>(new ApiCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse model) throws IOException {

                        ACache.get(MyApplication.getInstance()).put("blindJpush","1");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
}
