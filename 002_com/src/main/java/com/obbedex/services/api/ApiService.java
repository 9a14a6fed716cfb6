/*
 * Declares the account, payment, coupon, message and configuration requests as annotated methods
 * that RetrofitClient.create turns into a working implementation. Each method's verb annotation
 * gives the HTTP method and a path relative to the client's base URL, and each argument becomes a
 * request field named in its @Query or @Form annotation. Every call returns an Observable that
 * sends the request once a NetworkCallback subscribes. Most methods open with the same client
 * version, client id, app id, sub-channel and device id fields, but not always in that order, so
 * callers must follow each signature as written.
 */
package com.obbedex.services.api;

import com.obbedex.services.api.annotation.Form;
import com.obbedex.services.api.annotation.GET;
import com.obbedex.services.api.annotation.POST;
import com.obbedex.services.api.annotation.Query;
import com.obbedex.services.api.envelope.AdsEnvelope;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.CouponsExchangeEnvelope;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.MessageEnvelop;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.network.Observable;

public interface ApiService {
    /**
     * The only request here that takes neither device_id nor user_token; device_info is a single
     * string the caller assembles.
     */
    @POST("device_init")
    Observable<DeviceEnvelope> initDevice(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_info") String deviceInfo);

    /**
     * The response type is the GameTokenEnvelope nested in LoginEnvelope, not LoginEnvelope
     * itself.
     */
    @POST("login/to_game")
    Observable<LoginEnvelope.GameTokenEnvelope> loginToGame(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    /**
     * scene_type is an int forwarded unchanged; this interface gives it no meaning.
     */
    @GET("get_pay_methods")
    Observable<PayMethodEnvelope> getPayMethods(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("scene_type") int sceneType);

    /**
     * from_id and fetch_type are ints sent as query values; MumuApi.buildMessagesUrl builds a
     * separate address for the same resource with the id in the path instead.
     */
    @GET("user/messages")
    Observable<MessageEnvelop> getMessages(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("from_id") int fromId, @Query("fetch_type") int fetchType);

    /**
     * Here device_id comes before sub_channel, unlike the earlier methods, so positional callers
     * must swap those two arguments.
     */
    @GET("coupons/order_choice_list")
    Observable<CouponsChoiceListEnvelope> getOrderCouponChoiceList(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("checked_coupon_id") String prevCouponId);

    @POST("mibao/mobile/code")
    Observable<Envelope> sendMobileCode(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("type") String type);

    @POST("user/password/change_by_old")
    Observable<Envelope> changePasswordByOld(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Form("old_password") String oldPsd, @Form("new_password") String newPsd, @Query("user_token") String userToken);

    /**
     * Takes the new mobile, a code and a ticket, with user_token last.
     */
    @POST("user/mobile_change")
    Observable<Envelope> changeMobile(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String newMobile, @Query("code") String code, @Query("ticket") String ticket, @Query("user_token") String userToken);

    /**
     * Needs no user_token, and again puts device_id before sub_channel.
     */
    @GET("other/get_configs")
    Observable<ConfigsEnvelop> getConfigs(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel);

    @GET("user/info")
    Observable<UserCenterEnvelope> getUserInfo(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @GET("coupons/order_choice")
    Observable<CouponsChoiceEnvelope> getOrderCouponChoice(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice);

    /**
     * Answers with CaptchaEnvelope rather than the plain Envelope that sendMobileCode returns.
     */
    @POST("mibao/mobile/verify")
    Observable<CaptchaEnvelope> verifyMobileCode(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code);

    @POST("user/password/change_by_mobile_code")
    Observable<Envelope> resetPasswordByMobileCode(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("code") String code, @Form("new_password") String password, @Query("user_token") String userToken);

    @POST("login/log_out")
    Observable<Envelope> logOut(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    /**
     * Takes mobile and code but no user_token, and returns a LoginEnvelope.
     */
    @POST("login/by_mobile")
    Observable<LoginEnvelope> loginByMobile(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code);

    @POST("other/feedback")
    Observable<Envelope> submitFeedback(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("content") String content, @Query("mobile") String mobile, @Query("user_token") String userToken);

    @GET("other/get_ads")
    Observable<AdsEnvelope> getAds(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("user/password/set")
    Observable<Envelope> setPassword(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Form("password") String password);

    /**
     * coupon_status is a free string; MumuApi passes a comma-separated list of statuses.
     */
    @GET("user/coupons")
    Observable<CouponsEnvelope> getCoupons(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("coupon_status") String couponStatus);

    /**
     * Shares the device_id-before-sub_channel order of the other coupon methods.
     */
    @POST("exchange_code/exchange")
    Observable<CouponsExchangeEnvelope> exchangeCode(@Query("cv") String clientVersion, @Query("ci") String clientId, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("exchange_code") String exchangeCode);
}
