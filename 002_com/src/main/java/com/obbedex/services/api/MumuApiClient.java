/*
 * A singleton that turns each screen call into one request on a ServerApi proxy and fills the
 * shared parameters from fields it holds. init sets the app id, client id and channel and also
 * passes them to MumuApi. setDeviceId and setUserToken fill in the rest. Each request reads the
 * fields at the moment it is called, so the working order is init, then the device id, then the
 * token once the user is signed in. A few methods take their own device id or token instead of the
 * stored ones. The no-HTTP group only builds strings. The private helpers pick device_init by the
 * callback's generic type, URL-encode values, and sign quick sign-up with MD5.
 */
package com.obbedex.services.api;

import android.os.Build;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.DeviceEnvelope;
import com.obbedex.services.api.network.ResponseCallback;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.api.network.TimeoutConfig;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * The client the screens call: each method sends one {@link ServerApi} request with the common
 * parameters (version, client id, app id, sub-channel, device id, user token) and hands the
 * envelope to the callback.
 */
public class MumuApiClient {
    /**
     * Sent as cv on each request and in getMessageUrl, so changing it changes the version the
     * server sees for every call at once.
     */
    private static final String CV = "2.4.0";
    /**
     * The host root. BASE_URL adds the API path to it, and getServerHost returns it without that
     * path.
     */
    private static final String SERVER = "https://api.gameplatform.example/";
    /**
     * Both the api proxy and getMessageUrl build on this, so the messages page and the requests
     * always share one host and path.
     */
    private static final String BASE_URL = SERVER + "api/v1/";
    /**
     * Root of the web pages; each page getter appends a route after '#' and does not pass the
     * result through resolveUrl.
     */
    private static final String WEB_APP = "https://webapp.example/";

    /**
     * Stays null until init runs; a request made before init sends null here.
     */
    private String appId;
    private String clientId;
    private String channel;
    /**
     * Null until setDeviceId; in getMessageUrl a null here becomes an empty device_id value
     * through encode.
     */
    private String deviceId;
    /**
     * Replaced by setUserToken; nothing in this class clears it, logout included.
     */
    private String userToken;

    /**
     * Built once, when Holder creates the singleton. Every request method calls one of its methods
     * and subscribes the given callback to the result.
     */
    private final ServerApi api = new RetrofitClient.Builder()
            .baseUrl(BASE_URL)
            .timeout(new TimeoutConfig(15000, 15000))
            .build()
            .create(ServerApi.class);

    /**
     * Private so the only instance is the one Holder makes.
     */
    private MumuApiClient() {
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation runs once,
     * so all threads get the same instance without locking.
     */
    public static MumuApiClient getInstance() {
        return Holder.INSTANCE;
    }

    /** Also gives the app info to the older client, {@link MumuApi}, which the user center uses. */
    public void init(String appId, String clientId, String channel) {
        // The fields are written before MumuApi is told, and calling init again replaces all three
        // in both clients.
        this.appId = appId;
        this.clientId = clientId;
        this.channel = channel;
        MumuApi.getInstance().setAppInfo(appId, clientId, channel);
    }

    /**
     * Updates both clients together; changing only the field here would leave MumuApi sending the
     * old id.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
        MumuApi.getInstance().setClientId(clientId);
    }

    /** The device id sent with each call, as device_init gave it. */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The user token of the signed-in account, sent with each call that needs one. */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    // ---- no HTTP

    public String getServerHost() {
        // Returns the root without the api/v1 path that request URLs use.
        return RetrofitClient.resolveUrl(SERVER);
    }

    /** The verify page a 3001 reply names, given the reply's ticket. */
    public String buildWebUrl(String url, String ticket) {
        // An empty or null url or ticket returns url unchanged, so a null url stays null.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ticket)) {
            return url;
        }
        // Picks '&' when a query already exists. For example, "page?a=1" with ticket "a b" gives
        // "page?a=1&ticket=a+b", and "page" gives "page?ticket=a+b".
        return url + (url.contains("?") ? "&" : "?") + "ticket=" + encode(ticket);
    }

    public String getMessageUrl(int id) {
        // Built by hand rather than sent, for a page that loads the message itself. The user token
        // rides in the query, and unset fields become empty values, so id 7 gives
        // ".../user/messages/7?cv=...&user_token=" when no token is set.
        return RetrofitClient.resolveUrl(BASE_URL) + "user/messages/" + id + "?cv=" + CV
                + "&ci=" + encode(clientId) + "&app_id=" + encode(appId)
                + "&sub_channel=" + encode(channel) + "&device_id=" + encode(deviceId)
                + "&user_token=" + encode(userToken);
    }

    public String getUserAgreementUrl() {
        // These four page getters return fixed strings and carry no session parameters.
        return WEB_APP + "#/sdk/user_agreement";
    }

    public String getCoinIntroUrl() {
        return WEB_APP + "#/sdk/coin_intro";
    }

    public String getCouponFaqUrl() {
        // A separate host that is not derived from SERVER or resolveUrl.
        return "https://sdk.coupon-service.example/api/v1/other/coupon_faq";
    }

    public String getScreenTimeFaqUrl() {
        return WEB_APP + "#/sdk/screen_time_faq";
    }

    // ---- wallet

    public void getSdkCoinHistoryOrders(int page, int pageSize, ResponseCallback callback) {
        // page and pageSize go out as given; nothing here checks their range.
        api.getSdkCoinHistoryOrders(CV, clientId, appId, deviceId, channel, userToken, page, pageSize).subscribe(callback);
    }

    public void getNormalHistoryOrders(int page, int pageSize, ResponseCallback callback) {
        api.getNormalHistoryOrders(CV, clientId, appId, deviceId, channel, userToken, page, pageSize).subscribe(callback);
    }

    /** Pays one product with SDK coins; the pay password goes as a form field. */
    public void createSdkCoinPayOrder(int orderPrice, String password, String appOrderId, String productId,
                                      String productName, float productPrice, String notifyUrl, String serverId,
                                      String roleId, String reserved, ResponseCallback callback) {
        // The literal 1 always fills the slot between productName and productPrice. The other
        // values, including the pay password, pass through unchanged.
        api.sdkCoinOrderCreate(CV, clientId, appId, deviceId, channel, userToken, orderPrice, password, appOrderId,
                productId, productName, 1, productPrice, notifyUrl, serverId, roleId, reserved).subscribe(callback);
    }

    // ---- device and config

    /** other/check_update for this game's version, package and signing certificate. */
    public void getUpgradeInfo(int versionCode, String packageName, String signature, ResponseCallback callback) {
        // Sends no user token, so it can run before sign-in.
        api.getUpgradeInfo(CV, clientId, appId, deviceId, channel, versionCode, packageName, signature).subscribe(callback);
    }

    /** screen_time/consume: may the current user pay this much (in cents) this way now. */
    public void checkConsumeLimit(int orderPrice, int payType, ResponseCallback callback) {
        api.checkConsumeLimit(CV, clientId, appId, deviceId, channel, userToken, orderPrice, payType).subscribe(callback);
    }

    /** screen_time/update: seconds played since the last update, sent once under its serial. */
    public void updateScreenTime(String updateSn, int screenTime, ResponseCallback callback) {
        // updateSn is passed as given; this class keeps no record of serials already sent.
        api.updateScreenTime(CV, clientId, appId, deviceId, channel, userToken, updateSn, screenTime).subscribe(callback);
    }

    /**
     * A callback for {@link DeviceEnvelope} gets device_init; any other gets the user agreement
     * config, which sends only the version.
     */
    public void getPrivacyDialogInfo(ResponseCallback callback) {
        // Chooses the endpoint by the callback's declared envelope type, so the callback must be
        // created with a subclass body for DeviceEnvelope to be seen.
        if (envelopeType(callback) == DeviceEnvelope.class) {
            // No device id is sent, because this is the call that yields one. The description
            // joins model and release with ';', so an empty model and release "13" give
            // "Unknown;13".
            api.initDevice(CV, clientId, appId, channel,
                    valueOrDefault(Build.MODEL) + ";" + valueOrDefault(Build.VERSION.RELEASE), null)
                    .subscribe(callback);
        } else {
            // Sends only the version, with none of the stored session fields.
            api.getPrivacyDialogInfo(CV).subscribe(callback);
        }
    }

    public void getConfigs(ResponseCallback callback) {
        api.getConfigs(CV, clientId, appId, deviceId, channel).subscribe(callback);
    }

    public void getAds(ResponseCallback callback) {
        // Here channel comes before deviceId. The argument order differs between ServerApi
        // methods, and swapping two String arguments would compile but send wrong values.
        api.getAds(CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void requestExtendAction(String content, String contact, ResponseCallback callback) {
        // requestExtendAction sends the feedback request with the given content and contact.
        api.feedback(CV, clientId, appId, channel, deviceId, content, contact, userToken).subscribe(callback);
    }

    // ---- sign-in

    public void loginByPassword(String account, String password, ResponseCallback callback) {
        // The sign-in calls send no user token and pass null in their last slot.
        api.loginByPassword(CV, clientId, appId, channel, deviceId, account, password, null).subscribe(callback);
    }

    public void loginByMobile(String mobile, String code, ResponseCallback callback) {
        api.loginByMobile(CV, clientId, appId, channel, deviceId, mobile, code, null).subscribe(callback);
    }

    public void loginByPlatformToken(String platformToken, ResponseCallback callback) {
        api.loginByPlatformToken(CV, clientId, appId, channel, deviceId, platformToken, null).subscribe(callback);
    }

    /**
     * Uses the caller's deviceId and userToken, which shadow the stored fields.
     */
    public void getGameLoginToken(String deviceId, String userToken, ResponseCallback callback) {
        api.getGameLoginToken(CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    /** Registers an account with only a password; the sign is the MD5 of app id, device id and time. */
    public void quickSignUp(String password, ResponseCallback callback) {
        // Seconds since the epoch, cut to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // The device id is part of the signed text, so setDeviceId must run first. With app id
        // "7", device id "ab" and second count 123, the hashed text is "7ab123".
        String sign = md5(appId + deviceId + timestamp);
        // The same timestamp goes out alongside the sign so the two match.
        api.signUpQuickly(CV, clientId, appId, channel, deviceId, password, timestamp, sign, null).subscribe(callback);
    }

    public void bindPhoneAfterRegister(String ticket, String mobile, String code, ResponseCallback callback) {
        api.bindPhoneAfterRegister(CV, clientId, appId, channel, deviceId, ticket, mobile, code, null).subscribe(callback);
    }

    public void requestLoginByPassword(String ticket, ResponseCallback callback) {
        // requestLoginByPassword sends the skipBindPhone request for the given ticket.
        api.skipBindPhone(CV, clientId, appId, channel, deviceId, ticket).subscribe(callback);
    }

    public void logout(ResponseCallback callback) {
        api.logout(CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void getWebToken(int uid, String userToken, ResponseCallback callback) {
        // Sends the token passed in, not the stored one.
        api.getWebToken(CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void requestHeartBeat(String gameUserId, String gameUserToken, String sessionId, ResponseCallback callback) {
        // Sends the stored user token together with the game's own user id, token and session id.
        api.heartBeat(CV, clientId, appId, deviceId, channel, userToken, gameUserId, gameUserToken, sessionId).subscribe(callback);
    }

    // ---- codes sent to a mobile

    /** Sends a code to the mobile; type names what it is for. */
    public void getWebToken(String mobile, String type, ResponseCallback callback) {
        // This overload, with a String first argument, asks for a code to the given mobile; the
        // int overload above asks for a web token.
        api.getCaptcha(CV, clientId, appId, channel, deviceId, mobile, type).subscribe(callback);
    }

    public void getPopupBubbles(String mobile, String code, ResponseCallback callback) {
        // getPopupBubbles sends verifyCaptcha for the mobile and code.
        api.verifyCaptcha(CV, clientId, appId, channel, deviceId, mobile, code).subscribe(callback);
    }

    public void requestWithToken(String type, ResponseCallback callback) {
        // No mobile is sent; the account is found by the stored token.
        api.getUserSmsCode(CV, clientId, appId, channel, deviceId, userToken, type).subscribe(callback);
    }

    public void requestCaptchaWithToken(String code, ResponseCallback callback) {
        api.verifyUserSmsCode(CV, clientId, appId, channel, deviceId, userToken, code).subscribe(callback);
    }

    // ---- account

    public void enterUserCenter(int concisely, ResponseCallback callback) {
        // concisely comes before CV here, unlike the other calls.
        api.enterUserCenter(concisely, CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void bindMobile(String mobile, String code, String ticket, ResponseCallback callback) {
        api.bindMobile(CV, clientId, appId, channel, deviceId, mobile, code, ticket, userToken).subscribe(callback);
    }

    public void changeMobile(String mobile, String code, String ticket, ResponseCallback callback) {
        api.changeMobile(CV, clientId, appId, channel, deviceId, mobile, code, ticket, userToken).subscribe(callback);
    }

    public void requestSupportTicket(String account, String password, ResponseCallback callback) {
        // requestSupportTicket sends setPassword with the stored token and the given password.
        api.setPassword(CV, clientId, appId, channel, deviceId, userToken, password).subscribe(callback);
    }

    public void checkPassword(String password, String type, ResponseCallback callback) {
        api.checkPassword(CV, clientId, appId, channel, deviceId, password, userToken, type).subscribe(callback);
    }

    public void changePasswordByPassword(String oldPassword, String newPassword, ResponseCallback callback) {
        api.changePasswordByPassword(CV, clientId, appId, channel, deviceId, oldPassword, newPassword, userToken).subscribe(callback);
    }

    public void changePasswordByCaptcha(String code, String newPassword, ResponseCallback callback) {
        api.changePasswordByCaptcha(CV, clientId, appId, channel, deviceId, code, newPassword, userToken).subscribe(callback);
    }

    public void changePasswordByTicket(String userToken, String ticket, String newPassword, ResponseCallback callback) {
        // Uses the caller's userToken instead of the stored one.
        api.changePswByTicket(CV, clientId, appId, channel, deviceId, userToken, ticket, newPassword).subscribe(callback);
    }

    public void changePasswordByMobileAndCaptcha(String mobile, String code, String newPassword, ResponseCallback callback) {
        // Sends no user token, so it works for a signed-out user who has a code.
        api.changePasswordByMobileAndCaptcha(CV, clientId, appId, channel, deviceId, mobile, code, newPassword).subscribe(callback);
    }

    public void changePayPassword(String ticket, String newPassword, ResponseCallback callback) {
        api.changePayPassword(CV, clientId, appId, deviceId, channel, userToken, ticket, newPassword).subscribe(callback);
    }

    public void checkPayPassword(String password, String type, ResponseCallback callback) {
        api.checkPayPassword(CV, clientId, appId, deviceId, channel, userToken, password, type).subscribe(callback);
    }

    public void getMessages(int fromId, int fetchType, ResponseCallback callback) {
        api.getMessages(CV, clientId, appId, channel, deviceId, userToken, fromId, fetchType).subscribe(callback);
    }

    public void getGiftList(ResponseCallback callback) {
        // The last slot is always null.
        api.getGiftList(CV, clientId, appId, deviceId, channel, userToken, null).subscribe(callback);
    }

    public void requestGiftClaim(String popupId, ResponseCallback callback) {
        // requestGiftClaim sends setPopupsNotShow for the given popupId.
        api.setPopupsNotShow(CV, clientId, appId, deviceId, channel, userToken, popupId).subscribe(callback);
    }

    // ---- WeChat

    public void getWechatQrcodeToLogin(ResponseCallback callback) {
        // The login QR code needs no token; the bind and verify variants below take the caller's.
        api.getWechatQrcodeToLogin(CV, clientId, appId, channel, deviceId).subscribe(callback);
    }

    public void getWechatQrcodeToBind(String userToken, ResponseCallback callback) {
        api.getWechatQrcodeToBind(CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    public void getWechatQrcodeToVerify(String userToken, String type, ResponseCallback callback) {
        api.getWechatQrcodeToVerify(CV, clientId, appId, channel, deviceId, userToken, type).subscribe(callback);
    }

    public void queryWechatLogin(String ticket, ResponseCallback callback) {
        // Passes null where the bind and verify queries pass a token.
        api.invokeQueryToLoginWechat(CV, clientId, appId, channel, deviceId, null, ticket).subscribe(callback);
    }

    public void queryWechatBind(String userToken, String ticket, ResponseCallback callback) {
        api.invokeQueryToBindWechat(CV, clientId, appId, channel, deviceId, userToken, ticket).subscribe(callback);
    }

    public void queryWechatVerify(String userToken, String ticket, ResponseCallback callback) {
        api.invokeQueryToVerifyWechat(CV, clientId, appId, channel, deviceId, userToken, ticket).subscribe(callback);
    }

    public void requestAccountCheck(String userToken, ResponseCallback callback) {
        // requestAccountCheck sends the unbind request of this QR-code group with the caller's
        // token.
        api.unbindWechat(CV, clientId, appId, channel, deviceId, userToken).subscribe(callback);
    }

    // ---- pay, coupons and wallet

    public void getPayMethods(int payType, ResponseCallback callback) {
        // The same payType fills two slots.
        api.getPayMethods(CV, clientId, appId, channel, deviceId, userToken, payType, payType).subscribe(callback);
    }

    public void getCouponsChoice(int orderPrice, int payType, ResponseCallback callback) {
        // payType again fills two slots after orderPrice.
        api.getCouponsChoice(CV, clientId, appId, deviceId, channel, userToken, orderPrice, payType, payType).subscribe(callback);
    }

    public void getCouponsChoiceList(int orderPrice, String checkedCouponId, ResponseCallback callback) {
        // The last slot is always 1.
        api.getCouponsChoiceList(CV, clientId, appId, deviceId, channel, userToken, orderPrice, checkedCouponId, 1).subscribe(callback);
    }

    public void getCoupons(ResponseCallback callback) {
        // Always asks with the fixed filter "UNUSED,EXPIRED".
        api.getCoupons(CV, clientId, appId, deviceId, channel, userToken, "UNUSED,EXPIRED").subscribe(callback);
    }

    public void exchangeCoupons(String code, ResponseCallback callback) {
        api.exchangeCoupons(CV, clientId, appId, deviceId, channel, userToken, code).subscribe(callback);
    }

    public void getWalletConfig(ResponseCallback callback) {
        api.getWalletConfig(CV, clientId, appId, deviceId, channel, userToken).subscribe(callback);
    }

    public void getWalletCoinChoices(ResponseCallback callback) {
        api.walletCoinChoices(CV, clientId, appId, deviceId, channel, userToken).subscribe(callback);
    }

    public void getCoinChoices(ResponseCallback callback) {
        // An alias that sends the same request as getWalletCoinChoices.
        getWalletCoinChoices(callback);
    }

    public void createSdkCoinRechargeOrder(double price, int coins, int choiceId, ResponseCallback callback) {
        // price, coins and choiceId have the same types as a CoinChoicesEnvelope.CoinChoiceItem's
        // fields, so a picked item's values pass straight through.
        api.walletSdkCoinRechargeOrderCreate(CV, clientId, appId, deviceId, channel, userToken, price, coins, choiceId).subscribe(callback);
    }

    // ----

    /** The envelope class a callback declares, as in {@code new EnvelopeCallback<DeviceEnvelope>(..) {}}. */
    private static Type envelopeType(Object callback) {
        // Climbs from the callback's class to its parents until one declares type arguments. A
        // null callback skips the loop.
        for (Class<?> c = callback == null ? null : callback.getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                // For an anonymous new EnvelopeCallback<DeviceEnvelope>() {}, the anonymous
                // class's generic superclass is EnvelopeCallback<DeviceEnvelope>, so this returns
                // DeviceEnvelope.
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        // Reached when no class in the chain has a parameterized superclass; the caller then takes
        // the non-device branch.
        return null;
    }

    private static String valueOrDefault(String value) {
        // A null or empty value becomes "Unknown".
        return !TextUtils.isEmpty(value) ? value : "Unknown";
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty string, so the URL keeps its key with no value.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits (a byte of -1 gives "ff"), so the result
            // is always 32 characters long.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds the single instance; see getInstance.
     */
    private static class Holder {
        private static final MumuApiClient INSTANCE = new MumuApiClient();
    }
}
