/*
 * Wraps ApiService in a process-wide singleton that fills in the fields common to every request.
 * setAppInfo stores the app id, client id and sub-channel, and each public method reads them at
 * call time, so requests made earlier carry the defaults: null app id and sub-channel and a client
 * id of "1.0". Every request method adds a fixed client version string, calls the matching
 * ApiService method and subscribes the caller's NetworkCallback, returning nothing.
 * buildMessagesUrl builds a messages address by string concatenation instead of going through the
 * service.
 */
package com.obbedex.services.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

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
import com.obbedex.services.api.network.NetworkCallback;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.services.api.network.TimeoutConfig;

public class MumuApi {
    private String subChannel;
    private String appId = null;
    private String clientId = "1.0";
    /**
     * Built during instance creation with both timeout values set to 15000; the base URL here must
     * stay in step with the one hard-coded in buildMessagesUrl.
     */
    private RetrofitClient apiClient = new RetrofitClient.Builder()
            .baseUrl("https://api.gameplatform.example/api/v1/")
            .timeout(new TimeoutConfig(15000, 15000))
            .build();
    /**
     * Created from the client at field initialization, so it is ready before any method of the
     * singleton runs.
     */
    private ApiService apiService = apiClient.create(ApiService.class);

    private MumuApi() {

    }

    /**
     * Values are read on every call and not copied into requests already made, so only later calls
     * see a change.
     */
    public void setAppInfo(String appId, String clientId, String subChannel) {
        this.clientId = clientId;
        this.appId = appId;
        this.subChannel = subChannel;
    }

    /**
     * Replaces only the client id; app id and sub-channel keep their current values.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * SingletonHolder is initialized on first access, and JVM class initialization guarantees a
     * single instance even with concurrent callers.
     */
    public static MumuApi getInstance() {
        return SingletonHolder.instance;
    }

    public void initDevice(NetworkCallback<DeviceEnvelope> callback) {
        // Device info is model and OS release joined by ";", for example "Pixel 5;12", with
        // "Unknown" replacing either part that is null or empty.
        apiService.initDevice("2.4.0", clientId, appId, subChannel, valueOrDefault(Build.MODEL, "Unknown") + ";" + valueOrDefault(Build.VERSION.RELEASE, "Unknown")).subscribe(callback);
    }

    private String valueOrDefault(String value, String defaultValue) {
        // TextUtils.isEmpty is true for null as well as "", so both fall back to the default.
        return !TextUtils.isEmpty(value) ? value : defaultValue;
    }

    public void sendMobileCode(String deviceId, String mobile, String type, NetworkCallback<Envelope> callback) {
        apiService.sendMobileCode("2.4.0", clientId, appId, subChannel, deviceId, mobile, type).subscribe(callback);
    }

    public void verifyMobileCode(String deviceId, String mobile, String code, NetworkCallback<CaptchaEnvelope> callback) {
        apiService.verifyMobileCode("2.4.0", clientId, appId, subChannel, deviceId, mobile, code).subscribe(callback);
    }

    public void loginByMobile(Context context, String deviceId, String mobile, String code, NetworkCallback<LoginEnvelope> callback) {
        apiService.loginByMobile("2.4.0", clientId, appId, subChannel, deviceId, mobile, code).subscribe(callback);
    }

    public void loginToGame(Context context, String deviceId, String userToken, NetworkCallback<LoginEnvelope.GameTokenEnvelope> callback) {
        apiService.loginToGame("2.4.0", clientId, appId, subChannel, deviceId, userToken).subscribe(callback);
    }

    public void logOut(String deviceId, String userToken, NetworkCallback<Envelope> callback) {
        apiService.logOut("2.4.0", clientId, appId, subChannel, deviceId, userToken).subscribe(callback);
    }

    public void getUserInfo(String deviceId, String userToken, NetworkCallback<UserCenterEnvelope> callback) {
        apiService.getUserInfo("2.4.0", clientId, appId, subChannel, deviceId, userToken).subscribe(callback);
    }

    public void submitFeedback(String deviceId, String content, String mobile, String userToken, NetworkCallback<Envelope> callback) {
        apiService.submitFeedback("2.4.0", clientId, appId, subChannel, deviceId, content, mobile, userToken).subscribe(callback);
    }

    public void getAds(String deviceId, String userToken, NetworkCallback<AdsEnvelope> callback) {
        apiService.getAds("2.4.0", clientId, appId, subChannel, deviceId, userToken).subscribe(callback);
    }

    public void setPassword(String deviceId, String userToken, String password, NetworkCallback<Envelope> callback) {
        apiService.setPassword("2.4.0", clientId, appId, subChannel, deviceId, userToken, password).subscribe(callback);
    }

    public void exchangeCode(String deviceId, String userToken, String exchangeCode, NetworkCallback<CouponsExchangeEnvelope> callback) {
        // deviceId is passed before subChannel to match this endpoint's parameter order in
        // ApiService.
        apiService.exchangeCode("2.4.0", clientId, appId, deviceId, subChannel, userToken, exchangeCode).subscribe(callback);
    }

    public void getCoupons(String deviceId, String userToken, NetworkCallback<CouponsEnvelope> callback) {
        // The status filter is fixed, so this always asks for both unused and expired coupons in
        // one request.
        apiService.getCoupons("2.4.0", clientId, appId, deviceId, subChannel, userToken, "UNUSED,EXPIRED").subscribe(callback);
    }

    public void changePasswordByOld(String deviceId, String oldPwd, String newPwd, String userToken, NetworkCallback<Envelope> callback) {
        apiService.changePasswordByOld("2.4.0", clientId, appId, subChannel, deviceId, oldPwd, newPwd, userToken).subscribe(callback);
    }

    public void resetPasswordByMobileCode(String deviceId, String code, String newPwd, String userToken, NetworkCallback<Envelope> callback) {
        apiService.resetPasswordByMobileCode("2.4.0", clientId, appId, subChannel, deviceId, code, newPwd, userToken).subscribe(callback);
    }

    public void changeMobile(String deviceId, String newMobile, String code, String ticket, String userToken, NetworkCallback<Envelope> callback) {
        apiService.changeMobile("2.4.0", clientId, appId, subChannel, deviceId, newMobile, code, ticket, userToken).subscribe(callback);
    }

    public void getMessages(String deviceId, String userToken, int fromId, int fetchType, NetworkCallback<MessageEnvelop> callback) {
        apiService.getMessages("2.4.0", clientId, appId, subChannel, deviceId, userToken, fromId, fetchType).subscribe(callback);
    }

    public String buildMessagesUrl(String deviceId, String userToken, int fromId) {
        // Unlike getMessages, fromId goes into the path, for example /user/messages/42, followed
        // by the shared query fields but no fetch_type; values are appended exactly as given.
        return "https://api.gameplatform.example/api/v1" + "/user/messages/" + String.valueOf(fromId) + "?cv=2.4.0" + "&ci=" + clientId + "&app_id=" + appId + "&sub_channel=" + subChannel + "&user_token=" + userToken +"&device_id=" + deviceId;
    }

    public void getPayMethods(String deviceId, String userToken, int sceneType, NetworkCallback<PayMethodEnvelope> callback) {
        apiService.getPayMethods("2.4.0", clientId, appId, subChannel, deviceId, userToken, sceneType).subscribe(callback);
    }

    public void getConfigs(String deviceId, NetworkCallback<ConfigsEnvelop> callback) {
        // Same device-before-sub-channel order as the interface; no user token is sent.
        apiService.getConfigs("2.4.0", clientId, appId, deviceId, subChannel).subscribe(callback);
    }

    public void getOrderCouponChoice(String deviceId, String userToken, int orderPrice, NetworkCallback<CouponsChoiceEnvelope> callback) {
        // Order price is sent as an int in whatever unit the caller supplies.
        apiService.getOrderCouponChoice("2.4.0", clientId, appId, deviceId, subChannel, userToken, orderPrice).subscribe(callback);
    }

    public void getOrderCouponChoiceList(String deviceId, String userToken, int orderPrice, String checkedCouponId, NetworkCallback<CouponsChoiceListEnvelope> callback) {
        apiService.getOrderCouponChoiceList("2.4.0", clientId, appId, deviceId, subChannel, userToken, orderPrice, checkedCouponId).subscribe(callback);
    }

    /**
     * Holder class whose static field is created only when getInstance first touches it.
     */
    private static class SingletonHolder {
        private static final MumuApi instance = new MumuApi();
    }
}
