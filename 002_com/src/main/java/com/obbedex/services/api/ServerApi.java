/*
 * Declares every request the client sends to its server in one interface: device setup, update and
 * config lookups, login and registration, mobile and password changes, screen-time and heartbeat
 * reports, coupons, gifts, messages, payment orders, WeChat QR steps, coin-wallet orders and
 * popups. Each method pairs a GET or POST annotation holding a relative path with parameters
 * marked Query or Form, and each parameter carries the name it is sent under. Each method returns
 * an Observable typed by the envelope class expected back. Most calls share the leading context
 * values cv, ci, app_id, sub_channel and device_id, and calls made for a signed-in user add
 * user_token. The interface holds no state, and any order of calls is left to its callers.
 */
package com.obbedex.services.api;

import com.obbedex.services.api.annotation.Form;
import com.obbedex.services.api.annotation.GET;
import com.obbedex.services.api.annotation.POST;
import com.obbedex.services.api.annotation.Query;
import com.obbedex.services.api.envelope.AdsEnvelope;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.CheckPayPasswordEnvelope;
import com.obbedex.services.api.envelope.CoinChoicesEnvelope;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceEnvelope;
import com.obbedex.services.api.envelope.CouponsChoiceListEnvelope;
import com.obbedex.services.api.envelope.CouponsEnvelope;
import com.obbedex.services.api.envelope.CouponsExchangeEnvelope;
import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.GiftEnvelope;
import com.obbedex.services.api.envelope.HeartBeatResultEnvelope;
import com.obbedex.services.api.envelope.LoginEnvelope;
import com.obbedex.services.api.envelope.MessageEnvelop;
import com.obbedex.services.api.envelope.NormalConsumeHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.PayEnvelope;
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.envelope.PopupsBubblesEnvelope;
import com.obbedex.services.api.envelope.PopupsInfoEnvelope;
import com.obbedex.services.api.envelope.PrivacyDialogInfo;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.api.envelope.SdkCoinHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderResultEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.envelope.WebTokenListEnvelope;
import com.obbedex.services.api.envelope.WechatQrcodeEnvelope;
import com.obbedex.services.api.envelope.WechatVerifyEnvelope;
import com.obbedex.services.api.network.Observable;

/**
 * Parameters are positional and nearly all are String, so a swapped argument still compiles. The
 * shared values do not always come in the same order: getUpgradeInfo, getConfigs, the screen_time
 * calls and most wallet calls put device_id before sub_channel, while the login calls put
 * sub_channel first. Each value is declared under its annotation string, not its Java name, so
 * mac_address and channel are declared as device_id and sub_channel.
 */
public interface ServerApi {
	
	/**MuMu Sdk init*/
	@POST("device_init")
	Observable<DeviceEnvelope> initDevice(@Query("cv") String cv, @Query("ci") String ci, 
			@Query("app_id") String app_id, @Query("sub_channel")String channel, 
			@Query("device_info") String deviceInfoJson, @Query("player_uuid") String player_uuid);
	
	/**
	 * Takes only cv, the smallest request here, and returns PrivacyDialogInfo, the only response
	 * type whose name does not end in Envelope or Envelop.
	 */
	@GET("other/user_agreement/config")
    Observable<PrivacyDialogInfo> getPrivacyDialogInfo(@Query("cv")String cv);

	/**Game update*/
	@GET("other/check_update")
	Observable<UpgradeEnvelope> getUpgradeInfo(@Query("cv")String cv, @Query("ci")String ci, 
			@Query("app_id")String app_id, @Query("device_id")String device_id, 
			@Query("sub_channel")String channel, @Query("game_version_code")int version_code,
			@Query("pkg_name")String package_name, @Query("pkg_sign") String signature);
	
	/**
	 * Sends user_token along with the five context values; getConfigs below sends the context
	 * alone.
	 */
	@GET("other/get_ads")
	Observable<AdsEnvelope> getAds(@Query("cv")String cv, @Query("ci")String ci, 
			@Query("app_id")String app_id, @Query("sub_channel")String channel, 
			@Query("device_id")String device_id, @Query("user_token")String user_token);
	
	/**
	 * Orders its values cv, ci, app_id, device_id, sub_channel, so callers copying arguments from
	 * getAds must move device_id ahead of sub_channel.
	 */
	@GET("other/get_configs")
	Observable<ConfigsEnvelop> getConfigs(@Query("cv")String cv, @Query("ci")String ci,
			@Query("app_id")String app_id, @Query("device_id")String device_id,
			@Query("sub_channel")String channel);

	
	/**Login by** **/
	@POST("login/by_mobile")
	Observable<LoginEnvelope>  loginByMobile(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id, @Query("mobile")String mobile, 
			@Query("code")String code, @Query("mumu_uuid")String mumu_uuid);
	
	/**
	 * Posts a ticket and mumu_uuid to login/with_weixin and returns the same LoginEnvelope as the
	 * mobile and password logins. The QR request, getWechatQrcodeToLogin, sits under the same path
	 * prefix.
	 */
	@POST("login/with_weixin")
	Observable<LoginEnvelope> invokeQueryToLoginWechat(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id, @Query("mumu_uuid")String mumu_uuid,
			@Query("ticket")String ticket);
	
	/**
	 * pa_token is marked Form. Form is used in this interface only for pa_token and for password
	 * values; every other value is marked Query.
	 */
	@POST("login/by_pa_token")
	Observable<LoginEnvelope> loginByPlatformToken(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id,@Form("pa_token")String pa_token,
			@Query("mumu_uuid")String mumu_uuid);
	
	/**
	 * account is sent as Query while password is marked Form, the same split every password-taking
	 * method here keeps.
	 */
	@POST("login/by_psw")
	Observable<LoginEnvelope> loginByPassword(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id,@Query("account")String account,
			@Form("password")String password, @Query("mumu_uuid")String mumu_uuid);
	
	/**
	 * Sends no account or mobile. The request is the Form password plus an int timestamp and a
	 * sign string, both of which the caller must supply. It answers with a LoginEnvelope like the
	 * login calls.
	 */
	@POST("register/quick/with_psw")
	Observable<LoginEnvelope> signUpQuickly(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id,@Form("password")String password, 
			@Query("timestamp")int timestamp, @Query("sign")String sign,
			@Query("mumu_uuid")String mumu_uuid);
	
	/**
	 * Identifies the user by ticket rather than user_token, along with mobile and code. bindMobile
	 * under user/mobile_bind is the token-based counterpart.
	 */
	@POST("register/mobile_bind")
	Observable<LoginEnvelope> bindPhoneAfterRegister(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id,
			@Query("ticket")String ticket, @Query("mobile")String mobile, 
			@Query("code")String code, @Query("mumu_uuid")String mumu_uuid);
	
	/**
	 * Uses the same path with /skip appended and sends only the ticket, with no mobile or code,
	 * yet still expects a LoginEnvelope back.
	 */
	@POST("register/mobile_bind/skip")
	Observable<LoginEnvelope> skipBindPhone(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id, @Query("ticket")String ticket);
	
	/**
	 * Declares the plain Envelope type as its response, as do the other calls here that name no
	 * specific envelope.
	 */
	@POST("login/log_out")
	Observable<Envelope> logout(@Query("cv")String cv,@Query("ci")String ci,
			@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id, @Query("user_token")String user_token);
	
	/**
	 * Trades user_token for a WebTokenListEnvelope, which by its type name holds a list rather
	 * than one token.
	 */
	@POST("login/get_web_token")
    Observable<WebTokenListEnvelope> getWebToken(@Query("cv")String cv,@Query("ci")String ci,
    		@Query("app_id")String app_id,@Query("sub_channel")String channel,
			@Query("device_id")String device_id,@Query("user_token")String user_token);
	
	/**
	 * Expects the nested LoginEnvelope.GameTokenEnvelope type, not LoginEnvelope itself.
	 */
	@POST("login/to_game")
    Observable<LoginEnvelope.GameTokenEnvelope> getGameLoginToken(@Query("cv")String cv,@Query("ci")String ci,
    		@Query("app_id")String app_id,@Query("sub_channel")String channel,
    		@Query("device_id")String device_id,@Query("user_token")String user_token);
	
	/**
	 * Sends only app_id and the game_user_id and game_user_token pair, without cv, ci, device_id
	 * or sub_channel. heartBeat sends the same pair under the same names.
	 */
	@POST("login/check_game_token")
    Observable<Envelope> CheckGameToken(@Query("app_id")String app_id,
    		@Query("game_user_id")String game_user_id,
    		@Query("game_user_token")String game_user_token);
	
	/***Screen Time Control**/
	@GET("screen_time/consume")
    Observable<ConsumeLimitEnvelope> checkConsumeLimit(@Query("cv")String cv,@Query("ci")String ci,
    		@Query("app_id")String app_id,@Query("device_id")String device_id,
    		@Query("sub_channel")String channel,@Query("user_token")String user_token,
    		@Query("order_price") int order_price,@Query("pay_type")int pay_type);
    
    /**
     * Sends update_sn as a String and screen_time as an int. The Java parameter mac_address fills
     * device_id.
     */
    @POST("screen_time/update")
    Observable<ScreenTimeEnvelope> updateScreenTime(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id,@Query("device_id")String mac_address,
    		@Query("sub_channel")String channel,@Query("user_token")String user_token,
    		@Query("update_sn")String update_sn,@Query("screen_time")int screen_time);
    
    /**
     * Is a GET with nine values, carrying the user token, the game_user_id and game_user_token
     * pair, and session_id together.
     */
    @GET("user/game/heartbeat")
    Observable<HeartBeatResultEnvelope> heartBeat(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("device_id")String device_id,
    		@Query("sub_channel")String channel, @Query("user_token")String user_token,
    		@Query("game_user_id")String game_user_id, @Query("game_user_token")String game_user_token,
    		@Query("session_id")String session_id);
	 
	/**Web And User Center**/
    @GET("user/info")
    Observable<UserCenterEnvelope> enterUserCenter(@Query("concisely") int concisely, 
    		@Query("cv")String cv, @Query("ci")String ci, 
            @Query("app_id")String app_id,@Query("sub_channel")String channel, 
            @Query("device_id")String mac_address, @Query("user_token")String user_token);
    
    /**
     * Posts nothing back. It reads user/notifications with the same six values, in the same order,
     * as getAds.
     */
    @GET("user/notifications")
    Observable<PopupsBubblesEnvelope> getBubbles(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String mac_address,@Query("user_token")String user_token);
    
    /**
     * Passes coupon_status as a free String, with user_token just before it.
     */
    @GET("user/coupons")
    Observable<CouponsEnvelope> getCoupons(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("device_id")String mac_address,
            @Query("sub_channel")String channel,@Query("user_token")String user_token,
            @Query("coupon_status")String coupon_status);
    
    /**
     * The Java parameter channelType is sent as pay_type. order_price, scene_type and pay_type are
     * ints, so prices travel in whole units of whatever the server counts.
     */
    @GET("coupons/order_choice")
    Observable<CouponsChoiceEnvelope> getCouponsChoice(@Query("cv")String cv,@Query("ci")String ci,
    		@Query("app_id")String app_id,@Query("device_id")String mac_address,
            @Query("sub_channel")String channel,@Query("user_token")String user_token,
            @Query("order_price")int order_price, @Query("scene_type")int scene_type,
            @Query("pay_type")int channelType);
    
    /**
     * Swaps pay_type for checked_coupon_id and moves scene_type to the end, so its argument order
     * differs from getCouponsChoice even though the two share most values.
     */
    @GET("coupons/order_choice_list")
    Observable<CouponsChoiceListEnvelope> getCouponsChoiceList(@Query("cv") String cv, 
    		@Query("ci")String ci, @Query("app_id")String app_id,
            @Query("device_id")String mac_address,@Query("sub_channel")String channel,
            @Query("user_token")String user_token, @Query("order_price") int order_price, 
            @Query("checked_coupon_id")String checked_coupon_id, @Query("scene_type") int scene_type);
    
    /**
     * Filters by a String status, like getCoupons filters by coupon_status.
     */
    @GET("user/gifts")
    Observable<GiftEnvelope> getGiftList(@Query("cv") String cv, @Query("ci") String ci,
    		@Query("app_id")String app_id, @Query("device_id")String mac_address,
            @Query("sub_channel")String channel,@Query("user_token")String user_token,
            @Query("status")String status);
    
    /**
     * from_id and fetch_type are ints and come last, after user_token.
     */
    @GET("user/messages")
    Observable<MessageEnvelop> getMessages(@Query("cv")String cv,@Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel,
    		@Query("device_id")String mac_address, @Query("user_token")String user_token,
    		@Query("from_id")int from_id, @Query("fetch_type")int fetch_type);
    
    /**
     * A POST carrying content and mobile as Query values, with user_token last rather than next to
     * device_id.
     */
    @POST("other/feedback")
    Observable<Envelope> feedback(@Query("cv")String cv,@Query("ci")String ci,
    		@Query("app_id")String app_id,@Query("sub_channel")String channel,
    		@Query("device_id")String device_id, 
    		@Query("content")String content,@Query("mobile")String mobile,
    		@Query("user_token")String user_token);
    
    /**
     * Takes mobile and a String type and returns the plain Envelope. verifyCaptcha, which takes
     * the code, returns a CaptchaEnvelope instead.
     */
    @POST("mibao/mobile/code")
    Observable<Envelope> getCaptcha(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id,@Query("mobile")String mobile,
            @Query("type")String type);
    
    /**
     * Pairs the mobile with the code and returns a CaptchaEnvelope, the same type checkPassword
     * and the user/mobile calls return.
     */
    @POST("mibao/mobile/verify")
    Observable<CaptchaEnvelope> verifyCaptcha(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id,@Query("mobile")String mobile,
            @Query("code")String code);
    
    /**
     * scene_type and pay_type are ints here. The path has no folder prefix, unlike every other
     * path in this interface.
     */
    @GET("get_pay_methods")
    Observable<PayMethodEnvelope> getPayMethods(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Query("scene_type")int scene_type, @Query("pay_type")int pay_type);
    
    /**
     * The first of two bindMobile overloads on user/mobile_bind. It takes eight Strings and no
     * ticket, so Java picks it for an eight-argument call.
     */
    @POST("user/mobile_bind")
    Observable<Envelope> bindMobile(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("mobile")String mobile,
            @Query("code")String code, @Query("user_token")String user_token);
    
    /**
     * The nine-String overload adds ticket between code and user_token. Since all arguments are
     * String, argument count alone decides which overload runs.
     */
    @POST("user/mobile_bind")
    Observable<Envelope> bindMobile(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("mobile")String mobile,
            @Query("code")String code, @Query("ticket")String ticket,
            @Query("user_token")String user_token);
    
    /**
     * Has exactly the same parameter list as the ticket-taking bindMobile; only the path,
     * user/mobile_change, differs.
     */
    @POST("user/mobile_change")
    Observable<Envelope> changeMobile(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("mobile")String mobile,
            @Query("code")String code, @Query("ticket")String ticket,
            @Query("user_token")String user_token);
    
    /**
     * Sends the new password as Form under the name password, after user_token.
     */
    @POST("user/password/set")
    Observable<Envelope> setPassword(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Form("password")String password);
    
    /**
     * Sends the password as Form plus a String type and returns a CaptchaEnvelope rather than a
     * plain Envelope.
     */
    @POST("user/password/check")
    Observable<CaptchaEnvelope> checkPassword(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Form("password")String password,
            @Query("user_token")String user_token, @Query("type")String type);
    
    /**
     * Needs both old_password and new_password, each marked Form.
     */
    @POST("user/password/change_by_old")
    Observable<Envelope> changePasswordByPassword(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel, 	        
            @Query("device_id")String device_id, @Form("old_password")String old_password,
            @Form("new_password")String new_password, @Query("user_token")String user_token);
    
    /**
     * Proves identity with a code plus user_token, where changePasswordByMobileAndCaptcha below
     * uses mobile and code with no token.
     */
    @POST("user/password/change_by_mobile_code")
    Observable<Envelope> changePasswordByCaptcha(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("code")String code,
            @Form("new_password")String new_password, @Query("user_token")String user_token);
    
    /**
     * Proves identity with a ticket, and places user_token before the ticket.
     */
    @POST("user/password/change_by_ticket")
    Observable<Envelope> changePswByTicket(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Query("ticket")String ticket, @Form("new_password")String new_password);
    
    /**
     * The only password change under login/ rather than user/. It sends mobile, code and the Form
     * new_password and no user_token.
     */
    @POST("login/password/change_by_mobile_code")
    Observable<Envelope> changePasswordByMobileAndCaptcha(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel,
    		@Query("device_id")String device_id, @Query("mobile")String mobile,
            @Query("code")String code, @Form("new_password")String new_password);
    
    /**Pay**/
    @GET("wallet/configs")
    Observable<WalletConfigEnvelope> getWalletConfig(@Query("cv")String cv, @Query("ci")String ci, 
            @Query("app_id")String app_id, @Query("device_id")String device_id, 
            @Query("sub_channel")String channel, @Query("user_token")String user_token);
    
    /**
     * The five order/ calls from here to queryOrderID share one parameter list of seven Strings.
     * Only the path and the PayEnvelope subtype returned tell them apart.
     */
    @POST("order/pay/by_alipay")
    Observable<PayEnvelope.Alipay> payByAlipay(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("order_id")String order_id,
            @Query("user_token")String user_token);
    
    /**
     * Returns PayEnvelope.Weixinpay, where payByAlipay returns PayEnvelope.Alipay.
     */
    @POST("order/pay/by_weixin")
    Observable<PayEnvelope.Weixinpay> payByWeixin(@Query("cv")String cv, @Query("ci")String ci, 
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("order_id")String order_id,
            @Query("user_token")String user_token);
    
    /**
     * Returns PayEnvelope.QRPay, the subtype shared with payByWeixinQR.
     */
    @POST("order/pay/by_alipay_qrcode")
    Observable<PayEnvelope.QRPay> payByAlipayQR(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("order_id")String order_id,
            @Query("user_token")String user_token);
    
    /**
     * Shares PayEnvelope.QRPay with payByAlipayQR, so one handler type serves both QR calls.
     */
    @POST("order/pay/by_weixin_qrcode")
    Observable<PayEnvelope.QRPay> payByWeixinQR(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("order_id")String order_id,
            @Query("user_token")String user_token);
    
    /**
     * Uses the same order_id name as the pay calls and returns PayEnvelope.OrderStatus. Coin
     * orders are checked with checkSdkPayResult, which sends orderid without an underscore.
     */
    @POST("order/query")
    Observable<PayEnvelope.OrderStatus> queryOrderID(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("order_id")String order_id, 
            @Query("user_token")String user_token);
    
    /**Wechat**/
    @POST("login/with_weixin/get_qr_code")
    Observable<WechatQrcodeEnvelope> getWechatQrcodeToLogin(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id);
    
    /**
     * Unlike getWechatQrcodeToLogin, this QR request includes user_token.
     */
    @POST("user/weixin/bind/qrcode/gen")
    Observable<WechatQrcodeEnvelope> getWechatQrcodeToBind(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token);
    
    /**
     * Adds a String type after user_token to the bind QR request's values.
     */
    @POST("user/weixin/qrcode/gen")
    Observable<WechatQrcodeEnvelope> getWechatQrcodeToVerify(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Query("type")String type);
    
    /**
     * A GET on the bind result that takes a ticket. The verify counterpart below is a POST and
     * returns WechatVerifyEnvelope.
     */
    @GET("user/weixin/bind/result/get")
    Observable<Envelope> invokeQueryToBindWechat(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Query("ticket")String ticket);
    
    /**
     * Sends the same values as invokeQueryToBindWechat but as a POST, returning a
     * WechatVerifyEnvelope.
     */
    @POST("user/weixin/verify/ticket/get")
    Observable<WechatVerifyEnvelope> invokeQueryToVerifyWechat(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Query("ticket")String ticket);
    
    /**
     * Sends only the context and user_token, with no ticket.
     */
    @POST("user/weixin/unbind")
    Observable<Envelope> unbindWechat(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token);
    
    
    /**
     * Sends user_token instead of mobile, unlike getCaptcha, and returns a CaptchaEnvelope.
     */
    @POST("user/mobile/code")
    Observable<CaptchaEnvelope> getUserSmsCode(@Query("cv")String cv, @Query("ci")String ci,
    		@Query("app_id")String app_id, @Query("sub_channel")String channel,
    		@Query("device_id")String device_id, @Query("user_token")String user_token,
    		@Query("type")String type);
    
    /**
     * Pairs user_token with the code, where verifyCaptcha pairs mobile with it.
     */
    @POST("user/mobile/verify")
    Observable<CaptchaEnvelope> verifyUserSmsCode(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("sub_channel")String channel,
            @Query("device_id")String device_id, @Query("user_token")String user_token,
            @Query("code")String code);
    
    /**
     * Takes a ticket plus the Form new_password, with device_id before sub_channel.
     */
    @POST("user/pay_password/change")
    Observable<Envelope> changePayPassword(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token,
            @Query("ticket")String ticket, @Form("new_password")String new_password);
    
    /**
     * Sends the Form password with a String type and returns a CheckPayPasswordEnvelope.
     */
    @POST("user/pay_password/check")
    Observable<CheckPayPasswordEnvelope> checkPayPassword(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token,
            @Form("password")String password, @Query("type")String type);
    
    /**
     * Sends exchange_code as a Query value and returns a CouponsExchangeEnvelope.
     */
    @POST("exchange_code/exchange")
    Observable<CouponsExchangeEnvelope> exchangeCoupons(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token,
            @Query("exchange_code")String exchange_code);
    
    /**
     * Takes only the context and user_token. It returns the CoinChoicesEnvelope, whose choices
     * relate by name to the int choice_id that the recharge call sends.
     */
    @GET("wallet/coin/choices")
    Observable<CoinChoicesEnvelope> walletCoinChoices(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token);
    
    /**
     * Paged by the ints current_page and page_size. getNormalHistoryOrders has an identical
     * signature, so only the path and envelope differ.
     */
    @GET("wallet/coin/order/history")
    Observable<SdkCoinHistoryOrdersEnvelope> getSdkCoinHistoryOrders(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token,
            @Query("current_page")int current_page, @Query("page_size")int page_size);
    
    /**
     * Shares its signature with getSdkCoinHistoryOrders but reads wallet/order/history into a
     * NormalConsumeHistoryOrdersEnvelope.
     */
    @GET("wallet/order/history")
    Observable<NormalConsumeHistoryOrdersEnvelope> getNormalHistoryOrders(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token,
            @Query("current_page")int current_page, @Query("page_size")int page_size);
    
    /**
     * order_price is a double here, while the coin pay call sends it as an int. The Java parameter
     * quantity is sent as coin, and choice_id is an int.
     */
    @POST("wallet/coin/recharge/order/create")
    Observable<SdkCoinRechargeOrderEnvelope> walletSdkCoinRechargeOrderCreate(@Query("cv")String cv, @Query("ci")String ci, 
            @Query("app_id")String app_id, @Query("device_id")String device_id, @Query("sub_channel")String channel,
            @Query("user_token")String user_token, @Query("order_price")double order_price, 
            @Query("coin")int quantity, @Query("choice_id")int choice_id);
    
    /**
     * Takes seventeen values, mostly Strings, so argument order is easy to get wrong. pay_password
     * is marked Form, order_price and product_count are ints, product_price is a float, and
     * app_order and product_id are sent as app_orderid and productid.
     */
    @POST("wallet/coin/pay/order/create")
    Observable<SdkCoinPayOrderEnvelope> sdkCoinOrderCreate(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id,
            @Query("sub_channel")String channel, @Query("user_token")String user_token,
            @Query("order_price")int order_price, @Form("pay_password")String password,
            @Query("app_orderid")String app_order, @Query("productid")String product_id,
            @Query("product_name")String product_name, @Query("product_count")int product_count,
            @Query("product_price")float product_price, @Query("notify_url")String notify_url,
            @Query("serverid")String serverid, @Query("roleid")String roleid, @Query("reserved")String reserved);
    
    /**
     * Sends the order as orderid, without the underscore used by queryOrderID's order_id.
     */
    @GET("wallet/coin/pay/order/status")
    Observable<SdkCoinPayOrderResultEnvelope>checkSdkPayResult(@Query("cv")String cv, @Query("ci")String ci,
            @Query("app_id")String app_id, @Query("device_id")String device_id, @Query("sub_channel")String channel,
            @Query("user_token")String user_token, @Query("orderid")String orderid);
    
    /**
     * Reads popups/info with the context and user_token, in the same order as the wallet calls.
     */
    @GET("popups/info")
    Observable<PopupsInfoEnvelope> getPopupsInfo(@Query("cv")String cv, @Query("ci")String ci, 
            @Query("app_id")String app_id, @Query("device_id")String device_id, 
            @Query("sub_channel")String channel, @Query("user_token")String user_token);
    
    /**
     * Posts a String popup_id after user_token and returns the plain Envelope.
     */
    @POST("popups/not_show")
    Observable<Envelope> setPopupsNotShow(@Query("cv")String cv,@Query("ci")String ci,
            @Query("app_id")String app_id,@Query("device_id")String device_id,
            @Query("sub_channel")String channel,@Query("user_token")String user_token,
            @Query("popup_id")String popup_id);
}
