/*
 * Declares the remote calls the client can make, one method per server endpoint. Each method pairs
 * a relative path with GET or POST and returns an Observable typed to the envelope the reply is
 * read into. Arguments are bound to request names through @Query, while passwords go through
 * @Form. Every method starts with cv, ci and app_id. All but deviceInit also send device_id and
 * sub_channel, and calls that act for a signed-in user add the user_token.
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
import com.obbedex.services.api.envelope.PayMethodEnvelope;
import com.obbedex.services.api.envelope.PopupsInfoEnvelope;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.api.envelope.SdkCoinHistoryOrdersEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderEnvelope;
import com.obbedex.services.api.envelope.SdkCoinPayOrderResultEnvelope;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UserCenterEnvelope;
import com.obbedex.services.api.envelope.WalletConfigEnvelope;
import com.obbedex.services.api.network.Observable;

/**
 * Callers bind arguments by position, and almost all of them are Strings, so a swapped pair still
 * compiles. The relative order of device_id and sub_channel is not uniform. getConfigs and
 * checkUpdate put device_id first, while getUserInfo, getAds and the password calls put
 * sub_channel first. Match each method's own signature rather than copying another call.
 */
public interface ServicesApi {
  // ---- base

  @GET("other/get_configs")
  Observable<ConfigsEnvelop> getConfigs(@Query("cv") final String cv,
                                        @Query("ci") final String ci,
                                        @Query("app_id") final String appId,
                                        @Query("device_id") final String deviceId,
                                        @Query("sub_channel") final String subChannel);

  /**
   * Sends the same five leading values as getConfigs, in the same order. It then adds
   * game_version_code as an int and the package name and package signature as strings.
   */
  @GET("other/check_update")
  Observable<UpgradeEnvelope> checkUpdate(@Query("cv") final String cv,
                                          @Query("ci") final String ci,
                                          @Query("app_id") final String appId,
                                          @Query("device_id") final String deviceId,
                                          @Query("sub_channel") final String subChannel,
                                          @Query("game_version_code") final int gameVersionCode,
                                          @Query("pkg_name") final String pkgName,
                                          @Query("pkg_sign") final String pkgSign);

  /**
   * Unlike almost every other call, this takes no device_id. It sends device_info and player_uuid
   * instead.
   */
  @POST("device_init")
  Observable<DeviceEnvelope> deviceInit(@Query("cv") final String cv,
                                        @Query("ci") final String ci,
                                        @Query("app_id") final String appId,
                                        @Query("sub_channel") final String subChannel,
                                        @Query("device_info") final String deviceInfo,
                                        @Query("player_uuid") final String playerUuid);


  /**
   * This GET carries two identities. The argument named uid is sent as user_token, while gameUid
   * and gameUt go out as game_user_id and game_user_token, followed by session_id. All four are
   * Strings, so mixing them up is not caught at compile time.
   */
  @GET("user/game/heartbeat")
  Observable<HeartBeatResultEnvelope> getGameHeartbeat(@Query("cv") final String cv,
                                                       @Query("ci") final String ci,
                                                       @Query("app_id") final String appId,
                                                       @Query("device_id") final String deviceId,
                                                       @Query("sub_channel") final String subChannel,
                                                       @Query("user_token") final String uid,
                                                       @Query("game_user_id") final String gameUid,
                                                       @Query("game_user_token") final String gameUt,
                                                       @Query("session_id") final String sessionId);

  /**
   * Here sub_channel comes before device_id, the reverse of getConfigs and getGameHeartbeat.
   * Callers must follow this signature exactly.
   */
  @GET("user/info")
  Observable<UserCenterEnvelope> getUserInfo(@Query("cv") final String cv,
                                             @Query("ci") final String ci,
                                             @Query("app_id") final String appId,
                                             @Query("sub_channel") final String subChannel,
                                             @Query("device_id") final String deviceId,
                                             @Query("user_token") final String uid);

  /**
   * A paged GET that sends current_page and page_size as ints. For example, page 2 with size 20
   * sends current_page=2 and page_size=20. Whether pages count from 0 or 1 is not fixed by this
   * signature.
   */
  @GET("wallet/order/history")
  Observable<NormalConsumeHistoryOrdersEnvelope> getNormalConsumeHistory(@Query("cv") final String cv,
                                                                         @Query("ci") final String ci,
                                                                         @Query("app_id") final String appId,
                                                                         @Query("device_id") final String deviceId,
                                                                         @Query("sub_channel") final String subChannel,
                                                                         @Query("user_token") final String uid,
                                                                         @Query("current_page") final int page,
                                                                         @Query("page_size") final int size);

  /**
   * Checks a code for the signed-in user by sending user_token and code but no mobile.
   * verifyMibaoMobileCode does the opposite, naming the mobile and sending no token. Both return a
   * CaptchaEnvelope.
   */
  @POST("user/mobile/verify")
  Observable<CaptchaEnvelope> verifyUserMobileCode(@Query("cv") final String cv,
                                                   @Query("ci") final String ci,
                                                   @Query("app_id") final String appId,
                                                   @Query("sub_channel") final String subChannel,
                                                   @Query("device_id") final String deviceId,
                                                   @Query("user_token") final String uid,
                                                   @Query("code") final String code);

  @POST("user/password/change_by_mobile_code")
  Observable<Envelope> changePasswordByMobileCode(@Query("cv") final String cv,
                                                  @Query("ci") final String ci,
                                                  @Query("app_id") final String appId,
                                                  @Query("sub_channel") final String subChannel,
                                                  @Query("device_id") final String deviceId,
                                                  @Query("code") final String code,
                                                  @Form("new_password") final String newPassword,
                                                  @Query("user_token") final String uid);

  /**
   * Sends only the shared values plus user_token. The reply is the plain Envelope, so no typed
   * payload comes back.
   */
  @POST("login/log_out")
  Observable<Envelope> logOut(@Query("cv") final String cv,
                              @Query("ci") final String ci,
                              @Query("app_id") final String appId,
                              @Query("sub_channel") final String subChannel,
                              @Query("device_id") final String deviceId,
                              @Query("user_token") final String uid);

  /**
   * Its parameters match getNormalConsumeHistory in the same order; only the path and envelope
   * type differ. Because the Java signatures differ only in name and return type, the two calls
   * are easy to swap by mistake.
   */
  @GET("wallet/coin/order/history")
  Observable<SdkCoinHistoryOrdersEnvelope> getCoinOrderHistory(@Query("cv") final String cv,
                                                               @Query("ci") final String ci,
                                                               @Query("app_id") final String appId,
                                                               @Query("device_id") final String deviceId,
                                                               @Query("sub_channel") final String subChannel,
                                                               @Query("user_token") final String uid,
                                                               @Query("current_page") final int page,
                                                               @Query("page_size") final int size);

  @POST("login/by_psw")
  Observable<LoginEnvelope> loginByPassword(@Query("cv") final String cv,
                                            @Query("ci") final String ci,
                                            @Query("app_id") final String appId,
                                            @Query("sub_channel") final String subChannel,
                                            @Query("device_id") final String deviceId,
                                            @Query("account") final String account,
                                            @Form("password") final String password);


  @POST("login/password/change_by_mobile_code")
  Observable<Envelope> resetPasswordByMobileCode(@Query("cv") final String cv,
                                                 @Query("ci") final String ci,
                                                 @Query("app_id") final String appId,
                                                 @Query("sub_channel") final String subChannel,
                                                 @Query("device_id") final String deviceId,
                                                 @Query("mobile") final String mobile,
                                                 @Query("code") final String code,
                                                 @Form("new_password") final String newPassword);

  /**
   * Fetches ads for the user named by user_token. As in getUserInfo, sub_channel comes before
   * device_id.
   */
  @GET("other/get_ads")
  Observable<AdsEnvelope> getAds(@Query("cv") final String cv,
                                 @Query("ci") final String ci,
                                 @Query("app_id") final String appId,
                                 @Query("sub_channel") final String subChannel,
                                 @Query("device_id") final String deviceId,
                                 @Query("user_token") final String uid);

  @POST("user/password/set")
  Observable<Envelope> setPassword(@Query("cv") final String cv,
                                   @Query("ci") final String ci,
                                   @Query("app_id") final String appId,
                                   @Query("sub_channel") final String subChannel,
                                   @Query("device_id") final String deviceId,
                                   @Query("user_token") final String uid,
                                   @Form("password") final String password);

  @POST("user/password/check")
  Observable<CaptchaEnvelope> checkPassword(@Query("cv") final String cv,
                                            @Query("ci") final String ci,
                                            @Query("app_id") final String appId,
                                            @Query("sub_channel") final String subChannel,
                                            @Query("device_id") final String deviceId,
                                            @Form("password") final String password,
                                            @Query("user_token") final String uid,
                                            @Query("type") final String type);



  /**
   * Reads popup data for the user. dismissPopup posts a popup_id to popups/not_show.
   */
  @GET("popups/info")
  Observable<PopupsInfoEnvelope> getPopupsInfo(@Query("cv") final String cv,
                                               @Query("ci") final String ci,
                                               @Query("app_id") final String appId,
                                               @Query("device_id") final String deviceId,
                                               @Query("sub_channel") final String subChannel,
                                               @Query("user_token") final String uid);

  /**
   * The argument named type is sent as coupon_status, a free String. Which statuses are accepted
   * is left to the server.
   */
  @GET("user/coupons")
  Observable<CouponsEnvelope> getUserCoupons(@Query("cv") final String cv,
                                             @Query("ci") final String ci,
                                             @Query("app_id") final String appId,
                                             @Query("device_id") final String deviceId,
                                             @Query("sub_channel") final String subChannel,
                                             @Query("user_token") final String uid,
                                             @Query("coupon_status") final String type);

  @POST("other/feedback")
  Observable<Envelope> sendFeedback(@Query("cv") final String cv,
                                    @Query("ci") final String ci,
                                    @Query("app_id") final String appId,
                                    @Query("sub_channel") final String subChannel,
                                    @Query("device_id") final String deviceId,
                                    @Query("content") final String content,
                                    @Query("mobile") final String mobile,
                                    @Query("user_token") final String uid);

  /**
   * Reads the coin purchase choices for the user. createCoinRechargeOrder separately takes a
   * choice_id int alongside a price and a coin count.
   */
  @GET("wallet/coin/choices")
  Observable<CoinChoicesEnvelope> getCoinChoices(@Query("cv") final String cv,
                                            @Query("ci") final String ci,
                                            @Query("app_id") final String appId,
                                            @Query("device_id") final String deviceId,
                                            @Query("sub_channel") final String subChannel,
                                            @Query("user_token") final String uid);


  /**
   * Posts the exchange_code argument for the user named by user_token. The reply is a
   * CouponsExchangeEnvelope.
   */
  @POST("exchange_code/exchange")
  Observable<CouponsExchangeEnvelope> exchangeCode(@Query("cv") final String cv,
                                             @Query("ci") final String ci,
                                             @Query("app_id") final String appId,
                                             @Query("device_id") final String deviceId,
                                             @Query("sub_channel") final String subChannel,
                                             @Query("user_token") final String uid,
                                             @Query("exchange_code") final String exchange_code);

  @POST("user/pay_password/change")
  Observable<Envelope> changePayPassword(@Query("cv") final String cv,
                                   @Query("ci") final String ci,
                                   @Query("app_id") final String appId,
                                   @Query("device_id") final String deviceId,
                                   @Query("sub_channel") final String subChannel,
                                   @Query("user_token") final String uid,
                                   @Query("ticket") final String ticket,
                                   @Form("new_password") final String checkNewPw);



  /**
   * Reads wallet settings for the user. From here on only cv is marked final, which makes no
   * difference to callers.
   */
  @GET("wallet/configs")
  Observable<WalletConfigEnvelope> getWalletConfigs(@Query("cv") final String cv,
                                            @Query("ci") String ci,
                                            @Query("app_id") String appId,
                                            @Query("device_id") String deviceId,
                                            @Query("sub_channel") String sub_channel,
                                            @Query("user_token") String uid);

  /**
   * status is a free String filter; the user is named by user_token.
   */
  @GET("user/gifts")
  Observable<GiftEnvelope> getGifts(@Query("cv") final String cv,
                             @Query("ci") String ci,
                             @Query("app_id") String appId,
                             @Query("device_id") String deviceId,
                             @Query("sub_channel") String sub_channel,
                             @Query("user_token") String uid,
                             @Query("status") String status);

  @POST("user/pay_password/check")
  Observable<CheckPayPasswordEnvelope> checkPayPassword(@Query("cv") final String cv,
                                           @Query("ci") String ci,
                                           @Query("app_id") String appId,
                                           @Query("device_id") String deviceId,
                                           @Query("sub_channel") String sub_channel,
                                           @Query("user_token") String uid,
                                           @Form("password") String password,
                                           @Query("type") String type);

  /**
   * Posts a popup_id string to popups/not_show and gets back the plain Envelope.
   */
  @POST("popups/not_show")
  Observable<Envelope> dismissPopup(@Query("cv") final String cv,
                                     @Query("ci") String ci,
                                     @Query("app_id") String appId,
                                     @Query("device_id") String deviceId,
                                     @Query("sub_channel") String sub_channel,
                                     @Query("user_token") String uid,
                                     @Query("popup_id") String popup_id);

  /**
   * order_price is a double here, while coin and choice_id are ints. For example, price 6.0, coin
   * 60 and choiceId 3 are sent as order_price, coin and choice_id with those values. The pay-order
   * and coupon calls send order_price as an int, so the same name takes a different Java type per
   * call.
   */
  @POST("wallet/coin/recharge/order/create")
  Observable<SdkCoinRechargeOrderEnvelope> createCoinRechargeOrder(@Query("cv") final String cv,
                                                                    @Query("ci") final String ci,
                                                                    @Query("app_id") final String appId,
                                                                    @Query("device_id") final String deviceId,
                                                                    @Query("sub_channel") final String subChannel,
                                                                    @Query("user_token") final String uid,
                                                                    @Query("order_price") final double price,
                                                                    @Query("coin") final int coin,
                                                                    @Query("choice_id") final int choiceId);

  @POST("wallet/coin/pay/order/create")
  Observable<SdkCoinPayOrderEnvelope> createCoinPayOrder(@Query("cv") final String cv,
                                         @Query("ci") String ci,
                                         @Query("app_id") String appId,
                                         @Query("device_id") String deviceId,
                                         @Query("sub_channel") String sub_channel,
                                         @Query("user_token") String uid,
                                         @Query("order_price") int price,
                                         @Form("pay_password") String paypw,
                                         @Query("app_orderid") String app_orderid,
                                         @Query("productid") String productid,
                                         @Query("product_name") String product_name,
                                         @Query("product_count") int product_count,
                                         @Query("product_price") float product_price,
                                         @Query("notify_url") String notify_url,
                                         @Query("serverid") String serverid,
                                         @Query("roleid") String roleID,
                                         @Query("reserved") String reserved);

  /**
   * Reads the status of one pay order by orderid. Its reply type, SdkCoinPayOrderResultEnvelope,
   * is distinct from the SdkCoinPayOrderEnvelope that createCoinPayOrder returns.
   */
  @GET("wallet/coin/pay/order/status")
  Observable<SdkCoinPayOrderResultEnvelope> getCoinPayOrderStatus(@Query("cv") final String cv,
                                                                   @Query("ci") String ci,
                                                                   @Query("app_id") String appId,
                                                                   @Query("device_id") String deviceId,
                                                                   @Query("sub_channel") String sub_channel,
                                                                   @Query("user_token") String uid,
                                                                   @Query("orderid") String orderId);


  /**
   * Asks for a coupon choice given an int order_price, scene_type and pay_type.
   * getCouponsChoiceList takes the same price and scene, adds checked_coupon_id and drops
   * pay_type.
   */
  @GET("coupons/order_choice")
  Observable<CouponsChoiceEnvelope> getCouponsOrderChoice(@Query("cv") final String cv,
                                          @Query("ci") String ci,
                                          @Query("app_id") String appId,
                                          @Query("device_id") String deviceId,
                                          @Query("sub_channel") String sub_channel,
                                          @Query("user_token") String uid,
                                          @Query("order_price") int price,
                                          @Query("scene_type") int sceneType,
                                          @Query("pay_type") int payType);

  /**
   * checked_coupon_id is a String, while order_price and scene_type are ints. This call sends no
   * pay_type.
   */
  @GET("coupons/order_choice_list")
  Observable<CouponsChoiceListEnvelope> getCouponsChoiceList(@Query("cv") final String cv,
                                                     @Query("ci") String ci,
                                                     @Query("app_id") String appId,
                                                     @Query("device_id") String deviceId,
                                                     @Query("sub_channel") String sub_channel,
                                                     @Query("user_token") String uid,
                                                     @Query("order_price") int price,
                                                     @Query("checked_coupon_id") String couponId,
                                                     @Query("scene_type") int sceneType);

  /**
   * Its path has no group prefix, unlike the other calls. It takes the same scene_type and
   * pay_type ints as getCouponsOrderChoice, with sub_channel placed before device_id.
   */
  @GET("get_pay_methods")
  Observable<PayMethodEnvelope> getPayMethods(@Query("cv") final String cv,
                                              @Query("ci") String ci,
                                              @Query("app_id") String appId,
                                              @Query("sub_channel") String sub_channel,
                                              @Query("device_id") String deviceId,
                                              @Query("user_token") String uid,
                                              @Query("scene_type") int sceneType,
                                              @Query("pay_type") int payType);

  /**
   * Requests a code for the signed-in user, sending user_token and type but no mobile, and returns
   * a CaptchaEnvelope. sendMibaoMobileCode instead sends a mobile and returns a plain Envelope.
   */
  @POST("user/mobile/code")
  Observable<CaptchaEnvelope> sendUserMobileCode(@Query("cv") final String cv,
                                          @Query("ci") String ci,
                                          @Query("app_id") String appId,
                                          @Query("sub_channel") String sub_channel,
                                          @Query("device_id") String deviceId,
                                          @Query("user_token") String uid,
                                          @Query("type") String type);
  /**
   * Sends mobile, code and ticket as Strings in that order, followed by user_token.
   * changeUserMobile has the identical signature and differs only in path, so choosing the wrong
   * method is not caught by the compiler.
   */
  @POST("user/mobile_bind")
  Observable<Envelope> bindUserMobile(@Query("cv") final String cv,
                                      @Query("ci") String ci,
                                      @Query("app_id") String appId,
                                      @Query("sub_channel") String sub_channel,
                                      @Query("device_id") String deviceId,
                                      @Query("mobile") String mobile,
                                      @Query("code") String code,
                                      @Query("ticket") String ticket,
                                      @Query("user_token") String uid);

  /**
   * Takes the same arguments in the same order as bindUserMobile; only the mobile_change path
   * differs.
   */
  @POST("user/mobile_change")
  Observable<Envelope> changeUserMobile(@Query("cv") final String cv,
                                        @Query("ci") String ci,
                                        @Query("app_id") String appId,
                                        @Query("sub_channel") String sub_channel,
                                        @Query("device_id") String deviceId,
                                        @Query("mobile") String mobile,
                                        @Query("code") String code,
                                        @Query("ticket") String ticket,
                                        @Query("user_token") String uid);

  // ---- captcha
  @POST("mibao/mobile/code")
  Observable<Envelope> sendMibaoMobileCode(@Query("cv") final String cv,
                                           @Query("ci") final String ci,
                                           @Query("app_id") final String appId,
                                           @Query("sub_channel") final String subChannel,
                                           @Query("device_id") final String deviceId,
                                           @Query("mobile") final String mobile,
                                           @Query("type") final String type);

  /**
   * Verifies a code for the given mobile without any user_token and returns a CaptchaEnvelope.
   * sendMibaoMobileCode takes the same mobile value.
   */
  @POST("mibao/mobile/verify")
  Observable<CaptchaEnvelope> verifyMibaoMobileCode(@Query("cv") final String cv,
                                                    @Query("ci") final String ci,
                                                    @Query("app_id") final String appId,
                                                    @Query("sub_channel") final String subChannel,
                                                    @Query("device_id") final String deviceId,
                                                    @Query("mobile") final String mobile,
                                                    @Query("code") final String code);

  // ---- session
  @POST("register/quick/with_psw")
  Observable<LoginEnvelope> quickRegisterWithPassword(@Query("cv") final String cv,
                                                      @Query("ci") final String ci,
                                                      @Query("app_id") final String appId,
                                                      @Query("sub_channel") final String subChannel,
                                                      @Query("device_id") final String deviceId,
                                                      @Form("password") final String password,
                                                      @Query("timestamp") final int timestamps,
                                                      @Query("sign") final String sign);

  /**
   * Sends no user_token; a ticket comes first, then mobile and code. That order differs from
   * bindUserMobile, which sends mobile, code, ticket. The reply is a LoginEnvelope.
   */
  @POST("register/mobile_bind")
  Observable<LoginEnvelope> bindMobileOnRegister(@Query("cv") final String cv,
                                                 @Query("ci") final String ci,
                                                 @Query("app_id") final String appId,
                                                 @Query("sub_channel") final String subChannel,
                                                 @Query("device_id") final String deviceId,
                                                 @Query("ticket") final String ticket,
                                                 @Query("mobile") final String mobile,
                                                 @Query("code") final String code);

  /**
   * Sends mobile, then code, then mumu_uuid, all as Strings, with no user_token. The reply is a
   * LoginEnvelope.
   */
  @POST("login/by_mobile")
  Observable<LoginEnvelope> loginByMobile(@Query("cv") final String cv,
                                          @Query("ci") final String ci,
                                          @Query("app_id") final String appId,
                                          @Query("sub_channel") final String subChannel,
                                          @Query("device_id") final String deviceId,
                                          @Query("mobile") final String mobile,
                                          @Query("code") final String code,
                                          @Query("mumu_uuid") final String mumuUuid);

  /**
   * Sends only the shared values and a ticket. Like bindMobileOnRegister, it returns a
   * LoginEnvelope.
   */
  @POST("register/mobile_bind/skip")
  Observable<LoginEnvelope> skipMobileBind(@Query("cv") final String cv,
                                           @Query("ci") final String ci,
                                           @Query("app_id") final String appId,
                                           @Query("sub_channel") final String subChannel,
                                           @Query("device_id") final String deviceId,
                                           @Query("ticket") final String ticket);

  @POST("user/password/change_by_old")
  Observable<Envelope> changePasswordByOld(@Query("cv") final String cv,
                                           @Query("ci") final String ci,
                                           @Query("app_id") final String appId,
                                           @Query("sub_channel") final String subChannel,
                                           @Query("device_id") final String deviceId,
                                           @Form("old_password") final String oldPassword,
                                           @Form("new_password") final String newPassword,
                                           @Query("user_token") final String uid);


  /**
   * Posts the user_token and reads the reply as the nested LoginEnvelope.GameTokenEnvelope, not
   * LoginEnvelope itself.
   */
  @POST("login/to_game")
  Observable<LoginEnvelope.GameTokenEnvelope> loginToGame(@Query("cv") final String cv,
                                                          @Query("ci") final String ci,
                                                          @Query("app_id") final String appId,
                                                          @Query("sub_channel") final String subChannel,
                                                          @Query("device_id") final String deviceId,
                                                          @Query("user_token") final String userToken);

  /**
   * Although it sits under screen_time/, this GET sends an int order_price and pay_type for the
   * user. The reply is read as a ConsumeLimitEnvelope.
   */
  @GET("screen_time/consume")
  Observable<ConsumeLimitEnvelope> getConsumeLimit(@Query("cv") final String cv,
                                                   @Query("ci") final String ci,
                                                   @Query("app_id") final String appId,
                                                   @Query("device_id") final String deviceId,
                                                   @Query("sub_channel") final String subChannel,
                                                   @Query("user_token") final String userToken,
                                                   @Query("order_price") final int orderPrice,
                                                   @Query("pay_type") final int payType);

  /**
   * Posts screen_time as an int together with an update_sn string for the user. The reply is a
   * ScreenTimeEnvelope. This signature does not fix the unit of screen_time.
   */
  @POST("screen_time/update")
  Observable<ScreenTimeEnvelope> updateScreenTime(@Query("cv") final String cv,
                                                  @Query("ci") final String ci,
                                                  @Query("app_id") final String appId,
                                                  @Query("device_id") final String deviceId,
                                                  @Query("sub_channel") final String subChannel,
                                                  @Query("user_token") final String userToken,
                                                  @Query("update_sn") final String updateSn,
                                                  @Query("screen_time") final int screenTime);


  /**
   * Reads messages starting at an int from_id. The argument named type is sent as fetch_type, and
   * its values are decided by the server.
   */
  @GET("user/messages")
  Observable<MessageEnvelop> getMessages(@Query("cv") final String cv,
                                                  @Query("ci") final String ci,
                                                  @Query("app_id") final String appId,
                                                  @Query("sub_channel") final String subChannel,
                                                  @Query("device_id") final String deviceId,
                                                  @Query("user_token") final String userToken,
                                                  @Query("from_id") final int fromId,
                                                  @Query("fetch_type") final int type);

}
