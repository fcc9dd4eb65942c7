/*
 * Declares the app's server calls as a Retrofit interface, each returning an RxJava Observable
 * that runs the request when subscribed. Paths are relative to the base URL of the Retrofit
 * instance that creates it. Most calls identify the user with a token string, sent either as a
 * query parameter or as a form field. Replies are typed as BaseResponse, with or without a payload
 * type, except showPayment and showAllArticle, which hand back the raw body.
 */
package com.jalberia.ailv.retrofit;

import com.jalberia.ailv.models.AddJPush;
import com.jalberia.ailv.models.AdvertModel;
import com.jalberia.ailv.models.AppointModel;
import com.jalberia.ailv.models.BaseResponse;
import com.jalberia.ailv.models.BreakdownModel;
import com.jalberia.ailv.models.MacAddressModel;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderHistoryModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.models.RentalCarModel;
import com.jalberia.ailv.models.ReturnPoint;
import com.jalberia.ailv.models.article.ArticleModel;
import com.jalberia.ailv.models.login.LoginModel;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface API {

    @FormUrlEncoded
    @POST("login/loginAction")
    Observable<BaseResponse<LoginModel>> doLogin(@Field("phone") String phone, @Field("yzm") String yzm);

    /**
     * The path uses the spelling "blindPhone"; it must match the server route exactly. The same
     * spelling appears in blindJpush and in the qq and weixin phone-binding calls.
     */
    @FormUrlEncoded
    @POST("login/blindPhone")
    Observable<BaseResponse<UserModel>> doBindPhone(@Field("phone") String phone, @Field("yzm") String yzm,
                                                    @Field("token") String token);

    /**
     * Every map entry becomes one form field, so callers choose the field names. Retrofit rejects
     * a null map, key or value when the request is built.
     */
    @POST("login/addJpush")
    @FormUrlEncoded
    Observable<BaseResponse<AddJPush>> addJpush(@FieldMap Map<String, String> params);

    /**
     * These POST calls have no form or body annotation, so their parameters go into the URL query
     * string. The raw BaseResponse has no type argument, so callers get no typed payload.
     */
    @POST("login/blindJpush")
    Observable<BaseResponse> blindJpush(@Query("token") String token, @Query("jpush_id") String jpushId);

    /**
     * The returned String payload is whatever the server puts in the BaseResponse for this phone
     * number.
     */
    @POST("login/sendMsg")
    Observable<BaseResponse<String>> sendMsg(@Query("phone") String phone);

    @GET("weixin/getBindCode")  //微信绑定
    Observable<BaseResponse<UserModel>> bindWeChat(@Query("code") String code, @Query("token") String token);

    /**
     * The four payment calls all take a token and an integer money and return a PayModel. The
     * weixin/ or alipay/ prefix selects the channel, and getPayByCz or getPayByBond selects the
     * endpoint.
     */
    @GET("weixin/getPayByCz")
    Observable<BaseResponse<PayModel>> getPayByChargeByWeChat(@Query("token") String token, @Query("money") int money);

    @GET("weixin/getPayByBond")
    Observable<BaseResponse<PayModel>> getPayByBondByWeChat(@Query("token") String token, @Query("money") int money);

    @GET("alipay/getPayByCz")
    Observable<BaseResponse<PayModel>> getPayByCharge(@Query("token") String token, @Query("money") int money);

    @GET("alipay/getPayByBond")
    Observable<BaseResponse<PayModel>> getPayByBond(@Query("token") String token, @Query("money") int money);

    /**
     * Only the token is sent; the amount is not a parameter of this call.
     */
    @FormUrlEncoded
    @POST("withdraw/withdrawBond")
    Observable<BaseResponse> withdrawBond(@Field("token") String token);

    /**
     * realname and idcard travel in the URL query string here, unlike addAuth, which sends them in
     * a form body.
     */
    @GET("member/zmxyAuthUrl")
    Observable<BaseResponse<String>> getZmxyAuthUrl(@Query("realname") String realname, @Query("idcard") String idcard, @Query("token") String token);

    /**
     * The explicit Content-Type overrides the form body's media type with one that names UTF-8, so
     * non-ASCII text in fields such as realname is declared with its encoding.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("member/addAuth")
    Observable<BaseResponse<UserModel>> addAuth(@Field("realname") String realname, @Field("idcard") String idcard, @Field("token") String token);

    @GET("advert/getAdvertList")
    Observable<BaseResponse<List<AdvertModel>>> getAdvertList();

    /**
     * page and rows are passed to the server unchanged for paging; getHistoryOrder takes the same
     * pair.
     */
    @GET("payment/getHistorySerial")
    Observable<BaseResponse<WalletHistoryModel>> getHistorySerial(@Query("token") String token, @Query("page") int page, @Query("rows") int rows);

    /**
     * Returns the raw ResponseBody with no BaseResponse parsing, so the caller must read and close
     * it.
     */
    @GET("payment/showPayment")
    Observable<ResponseBody> showPayment(@Query("token") String token);

    @GET("order/getAppointCar")  //获取预约单
    Observable<BaseResponse<AppointModel>> getAppointCar(@Query("token") String token);


    /**
     * This call takes lat then lng, while getNearCars takes lng then lat. Both map to named query
     * keys, so only the Java call sites can swap them.
     */
    @GET("returnpoint/getNearReturnPoint")  //获取附近还车网点
    Observable<BaseResponse<List<ReturnPoint>>> getNearReturnPoint(@Query("lat") double lat,
                                                                   @Query("lng") double lng);

    @GET("order/getNotOverOrder")  //获取未结束订单
    Observable<BaseResponse<OrderModel>> getNotOverOrder(@Query("token") String token);

    @GET("order/getOrderByID")  //获取订单
    Observable<BaseResponse<OrderModel>> getOrderByID(@Query("token") String token, @Query("order_id") int orderId);

    @GET("order/getHistoryOrder")  //获取历史订单
    Observable<BaseResponse<OrderHistoryModel>> getHistoryOrder(@Query("token") String token,
                                                                @Query("page") int page, @Query("rows") int rows);

    /**
     * appoint, cancelAppoint, add and returnCar each pair the token with a single id: car_id,
     * appoint_id or order_id.
     */
    @FormUrlEncoded
    @POST("order/appoint")    //预约车辆
    Observable<BaseResponse<AppointModel>> doAppoint(@Field("token") String token,
                                                     @Field("car_id") int carid);

    @FormUrlEncoded
    @POST("order/cancelAppoint") //取消预约
    Observable<BaseResponse<AppointModel>> cancelAppoint(@Field("token") String token,
                                                         @Field("appoint_id") int appointid);

    @FormUrlEncoded
    @POST("order/add")  //开始租车
    Observable<BaseResponse<RentalCarModel>> rentalCar(@Field("token") String token,
                                                       @Field("car_id") int carid);

    @FormUrlEncoded
    @POST("order/returnCar")  //还车
    Observable<BaseResponse<OrderModel>> returnCar(@Field("token") String token,
                                                   @Field("order_id") int orderId);

    @GET("car/getNearCar")
    Observable<BaseResponse<List<NearCarModel>>> getNearCars(@Query("lng") double lng,
                                                             @Query("lat") double lat);

    @GET("car/getCarByID")  //获取车辆
    Observable<BaseResponse<NearCarModel>> getCarByID(@Query("id") int carid);

    @GET("car/getFaultByID")  //获取故障类型
    Observable<BaseResponse<BreakdownModel>> getFaultByID(@Query("token") String token,
                                                          @Query("id") int typeid);

    @Deprecated
    @GET("car/getKeyByCode")  //通过二维码扫描获得车锁的蓝牙物理地址
    Observable<BaseResponse<MacAddressModel>> getKeyByCode(@Query("sn") String sn);

    @GET("car/getKeyByCodeAndToken")  //通过二维码扫描获得车锁的蓝牙物理地址
    Observable<BaseResponse<MacAddressModel>> getKeyByCodeAndToken(@Query("sn") String sn,@Query("token") String token);

    @GET("car/getCarBySn")
    Observable<BaseResponse<NearCarModel>> getCarBySN(@Query("sn") String sn);

    @GET("member/getMember")  //获取个人信息
    Observable<BaseResponse<UserModel>> getMember(@Query("token") String token);

    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("feedback/feedback")  //反馈
    Observable<BaseResponse> feedback(@Field("token") String token, @Field("title") String title,
                                      @Field("carno") String carno, @Field("allot") String allot,
                                      @Field("remark") String remark, @Field("image") String image);

    /**
     * Returns a raw BaseResponse, so callers extract the upload token without a typed model.
     */
    @GET("qiniu/upload")    //获取七牛上传token
    Observable<BaseResponse> getQiniuTOken();

    @GET("member/getMyVoucher")  //获取个人优惠券
    Observable<BaseResponse> getMyVoucher(@Query("token") String token);

    /**
     * showAllArticle returns the raw body, while getAllArticle parses the same area into a
     * List<ArticleModel>.
     */
    @GET("article/showAllArticle")
    Observable<ResponseBody> showAllArticle();

    @GET("article/getAllArticle")
    Observable<BaseResponse<List<ArticleModel>>> getAllArticle();


    /**
     * The UTF-8 Content-Type override matters here because nickname can contain non-ASCII text.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @FormUrlEncoded
    @POST("member/updateMember")
    Observable<BaseResponse<UserModel>> updateMember(@Field("token") String token, @Field("image") String image
            , @Field("nickname") String nickname);

    @GET("qq/qqLogin")
    Observable<BaseResponse<LoginModel>> doLoginByQQ(@Query("openid") String openid);

    /**
     * A POST whose pf, openid, openkey and token all ride in the query string.
     */
    @POST("qq/bindQq")
    Observable<BaseResponse<UserModel>> bindQQ(@Query("pf") String pf, @Query("openid") String openid
            , @Query("openkey") String openkey, @Query("token") String token);

    @POST("qq/blindPhone")
    Observable<BaseResponse<LoginModel>> bindPhoneWithQQ(@Query("pf") String pf, @Query("openid") String openid
            , @Query("openkey") String openkey, @Query("phone") String phone, @Query("yzm") String yzm);

    /**
     * Turns a code into a LoginModel; bindPhoneWithWechat below takes an accesstoken and union_id
     * along with phone and yzm.
     */
    @GET("weixin/getCode")
    Observable<BaseResponse<LoginModel>> doLoginByWeChat(@Query("code") String code);

    @POST("weixin/blindPhone")
    Observable<BaseResponse<LoginModel>> bindPhoneWithWechat(@Query("accesstoken") String accessToken, @Query("union_id") String unionId
            , @Query("phone") String phone, @Query("yzm") String yzm);
}
