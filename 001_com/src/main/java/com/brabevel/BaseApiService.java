/*
 * Creates one Retrofit proxy of the nested Api interface for each instance. Each Api method
 * returns a Retrofit Call, and when that call is enqueued its answer or failure is delivered on
 * the main thread. Most endpoints are form posts whose parameters end with a base field map and a
 * sign field, both supplied by the caller. The two log uploads instead send a raw RequestBody with
 * no form, map or sign, and buildRequestBody can supply its JSON text.
 */
package com.brabevel;

import android.os.Handler;
import android.os.Looper;

import com.brabevel.sdk.utils.LogUtil;
import com.brabevel.yysdk.bean.UserDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Holds the backend interface. Every call posts its own fields, the base fields of XDataBean and
 * the signature as a form; answers parse into UserDataBean. The base URL can be pointed elsewhere
 * with the system property {@value #BASE_URL_PROPERTY}. Callbacks run on the main thread.
 */
public class BaseApiService {
    /**
     * The property is read only in the constructor, so setting it later affects only services
     * built afterwards.
     */
    public static final String BASE_URL_PROPERTY = "brabevel.api.url";
    public static final String BASE_URL = "https://sdk-api.brabevel.example/api/v1/";

    public final Api api;

    public BaseApiService() {
        // A Handler on the main looper is the callback executor, so every enqueued call reports on
        // the UI thread and listeners may update views directly.
        Handler main = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL whose path lacks a trailing slash, so a value given through
        // the property must end in one; the endpoint paths below are relative and resolve beneath
        // it.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(Api.class);
    }

    /**
     * The signed fields as one JSON object whose "data" is the JSON array itself, not its text.
     */
    public String buildRequestBody(TreeMap<String, Object> fields, String json) {
        // Android's JSONObject keeps insertion order, so the TreeMap's sorted keys come out sorted
        // with data last; e.g. fields {a=1, b=x} and json "[1,2]" give
        // {"a":1,"b":"x","data":[1,2]}.
        JSONObject body = new JSONObject();
        try {
            // A put that throws ends the loop, so later keys are left out of the body.
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
            // A "data" entry among the fields is replaced by the array; if json is not a JSON
            // array, e.g. "{}", the exception is logged and the body is returned without data.
            body.put("data", new JSONArray(json));
        } catch (JSONException e) {
            LogUtil.e("request body: " + e);
        }
        return body.toString();
    }

    public interface Api {
        @FormUrlEncoded
        @POST("log/upload")
        Call<UserDataBean> uploadLog(@Header("access_token") String code, @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("user/state")
        Call<UserDataBean> queryState(@Field("access_token") String code, @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * The parameter called code carries the access token; the SMS code goes out in the form
         * field named code.
         */
        @FormUrlEncoded
        @POST("user/mobile/update")
        Call<UserDataBean> updateMobile(@Field("access_token") String code, @Field("mobile") String mobile, @Field("code") String smsCode,
                                        @Field("unique_code") String uniqueCode, @Field("old_mobile") String oldMobile,
                                        @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Same split as updateMobile: code is the token, and smsCode fills the form's code field.
         */
        @FormUrlEncoded
        @POST("user/mobile/bind")
        Call<UserDataBean> bindMobile(@Field("access_token") String code, @Field("mobile") String mobile, @Field("code") String smsCode,
                                      @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("user/mobile/change")
        Call<UserDataBean> changeMobile(@Field("access_token") String code, @Field("mobile") String mobile, @Field("code") String smsCode,
                                        @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("user/type")
        Call<UserDataBean> queryUserType(@Field("access_token") String code, @Field("type") String type,
                                         @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("user/real_name")
        Call<UserDataBean> verifyRealName(@Field("access_token") String code, @Field("idcard") String idCard, @Field("real_name") String realName,
                                          @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("order/query")
        Call<UserDataBean> queryOrder(@Field("access_token") String code, @Field("order_id") String order,
                                      @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Because the path is marked encoded, its value is inserted verbatim after "verify": an
         * empty string posts to order/channel/verify and "/x" to order/channel/verify/x, while a
         * null value makes Retrofit throw.
         */
        @FormUrlEncoded
        @POST("order/channel/verify{path}")
        Call<UserDataBean> submitOrderDetail(@Path(value = "path", encoded = true) String path, @Field("channel_id") String channelId,
                                             @Field("channel_son_id") String channelSonId, @Field("data") String data, @Field("order_id") String orderId,
                                             @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Same order fields as createOrder plus channel_id and channel_son_id, posted to the
         * channel create path; the int level is sent as its decimal text.
         */
        @FormUrlEncoded
        @POST("order/channel/create")
        Call<UserDataBean> submitChannelOrder(@Field("access_token") String token, @Field("cp_order_id") String order, @Field("amount") String amount,
                                              @Field("goods_id") String goodsId, @Field("goods_name") String goodsName, @Field("role_id") String roleId,
                                              @Field("role_name") String roleName, @Field("server_id") String serverId, @Field("server_name") String serverName,
                                              @Field("level") int level, @Field("extend_params") String extendParams, @Field("channel_id") String channelId,
                                              @Field("channel_son_id") String channelSonId, @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("order/create")
        Call<UserDataBean> createOrder(@Field("access_token") String token, @Field("cp_order_id") String order, @Field("amount") String amount,
                                       @Field("goods_id") String goodsId, @Field("goods_name") String goodsName, @Field("role_id") String roleId,
                                       @Field("role_name") String roleName, @Field("server_id") String serverId, @Field("server_name") String serverName,
                                       @Field("level") int level, @Field("extend_params") String extendParams,
                                       @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Both take the order id and a type string, sent as pay_code_type here and as pay_type by
         * payOrder.
         */
        @FormUrlEncoded
        @POST("order/pay_code")
        Call<UserDataBean> queryPayCode(@Field("access_token") String token, @Field("order_id") String order, @Field("pay_code_type") String type,
                                        @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("order/pay")
        Call<UserDataBean> payOrder(@Field("access_token") String token, @Field("order_id") String order, @Field("pay_type") String type,
                                    @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Channel login sends no access token, only the channel ids and the channel's data string.
         */
        @FormUrlEncoded
        @POST("channel/login")
        Call<UserDataBean> reportChannelData(@Field("channel_id") String channelId, @Field("channel_son_id") String channelSonId,
                                             @Field("data") String data, @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Here code is the OAuth code field itself, not a token.
         */
        @FormUrlEncoded
        @POST("login/oauth")
        Call<UserDataBean> oauthLogin(@Field("code") String code, @Field("state") String state, @Field("oauth") String oauth,
                                      @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("login/sms")
        Call<UserDataBean> smsLogin(@Field("mobile") String mobile, @Field("code") String code,
                                    @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("login/token")
        Call<UserDataBean> verifyToken(@Field("access_token") String token, @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("login/password")
        Call<UserDataBean> passwordLogin(@Field("name") String name, @Field("password") String password,
                                         @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("sms/send")
        Call<UserDataBean> sendSmsCode(@Field("mobile") String mobile, @Field("type") String type,
                                       @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * tokenLogin posts the token with a password field to the user/password path.
         */
        @FormUrlEncoded
        @POST("user/password")
        Call<UserDataBean> tokenLogin(@Field("access_token") String token, @Field("password") String password,
                                      @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * The device log and game config calls carry no fields of their own, only the base map and
         * the sign.
         */
        @FormUrlEncoded
        @POST("log/device")
        Call<UserDataBean> uploadDeviceLog(@FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("game/config")
        Call<UserDataBean> getGameConfig(@FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("register/mobile")
        Call<UserDataBean> mobileRegister(@Field("mobile") String mobile, @Field("password") String password, @Field("code") String code,
                                          @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("register/random")
        Call<UserDataBean> randomRegister(@Field("ip") String ip, @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("register")
        Call<UserDataBean> register(@Field("name") String name, @Field("password") String password, @Field("ip") String ip,
                                    @FieldMap Map<String, String> base, @Field("sign") String sign);

        @FormUrlEncoded
        @POST("role/upload")
        Call<UserDataBean> uploadRole(@Field("access_token") String token, @Field("role_id") String roleId, @Field("role_name") String roleName,
                                      @Field("server_id") String serverId, @Field("server_name") String serverName, @Field("level") int level,
                                      @FieldMap Map<String, String> base, @Field("sign") String sign);

        /**
         * Not form-encoded: the RequestBody goes out as given, with its own media type, and
         * without a separate base map or sign field.
         */
        @POST("log/levels")
        Call<UserDataBean> uploadLevels(@Body RequestBody body);

        @POST("log/errors")
        Call<UserDataBean> uploadErrors(@Body RequestBody body);

        /**
         * The token goes as a form field here, unlike in uploadLog's header.
         */
        @FormUrlEncoded
        @POST("user/info")
        Call<UserDataBean> queryUserInfo(@Field("access_token") String token, @FieldMap Map<String, String> base, @Field("sign") String sign);
    }
}
