/*
 * Lazily builds one shared Retrofit instance, with Gson conversion and RxJava call adapters, and
 * creates service interfaces from it.
 */
package com.jalberia.ailv.retrofit;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口的创建；服务器地址取自设置 api_base_url
 */
public class RetrofitService {

    private static Retrofit retrofit;

    public static <T> T createRetrofitService(Class<T> service) {
        // The base URL is read only when the instance is first built; because the instance is
        // kept, every later service uses that same URL.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        // Each call returns a new proxy for the given interface, but all proxies share the same
        // base URL and factories.
        return retrofit.create(service);
    }
}
