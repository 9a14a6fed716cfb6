/*
 * Runs the server-side checks behind HubDispatcher: device registration, game config loading and
 * user registration. Each ends in a callback with code 0 on success, or a non-zero code that is
 * either produced here (9006, 9007, 9100) or passed through from a request failure. Results are
 * cached in two SharedPreferences files reached through Api.getInstance().getApplication(), so the
 * application must already be attached. Every StartupGate check goes through
 * ConfigLoader.loadConfig, which first runs DeviceInit.initDevice to apply the device id and key
 * to HttpClient and only then requests the config. With retry false, valid cached values skip the
 * requests.
 */
package com.netease.yofun.hub;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.core.DeviceInfo;
import com.netease.yofun.core.SignatureVerifier;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.HttpClient;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.data.DeviceResponse;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Get;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import java.util.HashMap;

/**
 * 给各种条件做判断，如果现有条件不满足任意一个条件下面都会自己发起请求，如果请求失败，会返回失败
 *
 * 分为三类：
 * {@link InitHelper.DeviceInit}是最基础的请求，不管是登陆还是付费还是初始化都会使用
 * {@link InitHelper.ConfigLoader}是游戏配置
 * {@link InitHelper.StartupGate}是各种条件判断的入口，他会检查现有数据，如果有问题，就会重新请求
 */
public final class InitHelper {

    /**
     * code 0 means success; any other value is an error code from this class or one passed through
     * from a failed request.
     */
    public interface ResultCallback {
        void onResult(int code, String message);
    }

    public interface UserCallback {
        void onUserResult(int code, String message, UserInfo info);
    }

    /**
     * Every failure path reports forbidLogin and forbidPayment as true and sign as empty.
     */
    public interface ConfigCallback {
        void onConfig(int code, String message, String sign, boolean forbidLogin, boolean forbidPayment);
    }

    /**
     * 用渠道的uid和token注册用户，成功后把返回的uid写入用户信息
     */
    static void registerUser(final UserInfo info, final UserCallback callback) {
        // The channel credentials are written to the shared ApiInfo before the request, so they
        // stay set even if registration fails.
        ApiInfo apiInfo = Api.getInstance().getInfo();
        apiInfo.setChannelUid(info.getUid());
        apiInfo.setChannelToken(info.getToken());
        final HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("channel_uid", info.getUid());
        params.put("channel_token", info.getToken());
        // The anonymous subclass's instance initializer fills in the body and both callbacks
        // before send is called.
        new Post<UserResponse>("https://hub-api.example/api/v1/reg_user") {
            {
                mContent = params;
                mSuccess = new Success<UserResponse>() {
                    @Override
                    public void onSuccess(UserResponse response) {
                        // The hub uid overwrites info's uid, while the channel uid stays in
                        // ApiInfo as channelUid.
                        String uid = response.getUid();
                        Api.getInstance().getInfo().setHubUid(uid);
                        info.setUid(uid);
                        if (callback != null) {
                            callback.onUserResult(0, "", info);
                        }
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String message) {
                        if (callback != null) {
                            // On failure, info still carries the channel uid.
                            callback.onUserResult(code, message, info);
                        }
                    }
                };
            }
        }.send();
    }

    public static class DeviceInit {
        /**
         * The keys are written as empty strings rather than removed, which initDevice treats the
         * same as absent, so the next call requests the server again.
         */
        public static void clearInit() {
            SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
            sp.edit().putString("netease_yofun_init_id", "").apply();
            sp.edit().putString("netease_yofun_init_key", "").apply();
        }

        /**
         * 有缓存的id和key时直接使用，否则请求接口
         * @param retry true 强制调用接口，不管有没有缓存
         * @param callback
         */
        private static void initDevice(final boolean retry, final ResultCallback callback) {
            // The cache is used only when retry is false and both values are non-empty; for
            // example, a cached id with an empty key still triggers the request.
            SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
            String id = sp.getString("netease_yofun_init_id", "");
            String key = sp.getString("netease_yofun_init_key", "");
            if (!retry && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
                // On the cached path the stored id and key are applied to HttpClient, just as a
                // fresh response is applied below.
                HttpClient.getInstance().addHeader("X-Param-device-id", id);
                HttpClient.getInstance().setDeviceKey(key);
                if (callback != null) {
                    callback.onResult(0, "");
                }
            } else {
                new Post<DeviceResponse>("https://hub-api.example/api/v1/device_init") {
                    {
                        // The request body is the device description from DeviceInfo.
                        mContent = DeviceInfo.getDeviceInfo();
                        mSuccess = new Success<DeviceResponse>() {
                            @Override
                            public void onSuccess(DeviceResponse response) {
                                SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
                                sp.edit().putString("netease_yofun_init_id", response.getDeviceId()).apply();
                                sp.edit().putString("netease_yofun_init_key", response.getDeviceKey()).apply();
                                //每次更新了id，就需要更新请求用的id和key
                                HttpClient.getInstance().addHeader("X-Param-device-id", response.getDeviceId());
                                // The response values are saved to the cache first and then
                                // applied to HttpClient for the requests that follow.
                                HttpClient.getInstance().setDeviceKey(response.getDeviceKey());
                                if (callback != null) {
                                    callback.onResult(0, "");
                                }
                            }
                        };
                        mFail = new Fail() {

                            @Override
                            public void onFail(int code, String message) {
                                if (callback != null) {
                                    callback.onResult(code, message);
                                }
                                // Only a forced refresh wipes the caches on failure, and it wipes
                                // both the device and config caches after the callback has run.
                                // The next non-forced check then has to request again.
                                if (retry) {
                                    clearInit();
                                    ConfigLoader.clearConfig();
                                }
                            }
                        };
                    }
                }.send();

            }
        }
    }

    /**
     * 读取游戏配置，缓存可用时直接返回，否则先初始化设备再请求接口
     */
    private static class ConfigLoader {
        /**
         * Resets to exactly the values that make loadConfig's cache test fail: an empty sign and
         * both forbid flags true.
         */
        private static void clearConfig() {
            SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sp.edit().putString("netease_yofun_s_config_sign", "").apply();
            sp.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            sp.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            sp.edit().putString("netease_yofun_s_app_id", "").apply();
            sp.edit().putString("netease_yofun_s_app_key", "").apply();
        }

        /**
         * @param retry true 强制调用接口，不管有没有缓存
         * @param callback
         */
        private static void loadConfig(final boolean retry, final ConfigCallback callback) {

            // The cache is used only when retry is false, the sign is non-empty and neither login
            // nor payment is forbidden. Any cached forbid flag, for example login true, sends
            // every call to the server.
            SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            final String sign = sp.getString("netease_yofun_s_config_sign", "");
            boolean login = sp.getBoolean("netease_yofun_s_config_login", true);
            boolean pay = sp.getBoolean("netease_yofun_s_config_pay", true);
            if (!retry && !TextUtils.isEmpty(sign) && (!login) && (!pay)) {
                if (callback != null) {
                    callback.onConfig(0, "", sign, false, false);
                }
            } else {
                // retry is passed through, so a forced config reload also forces device re-init. A
                // device failure skips the config request entirely.
                DeviceInit.initDevice(retry, new ResultCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        if (code == 0) {
                            new Get<ConfigResponse>("https://hub-api.example/api/v1/game/config") {
                                {
                                    mSuccess = new Success<ConfigResponse>() {
                                        @Override
                                        public void onSuccess(ConfigResponse response) {
                                            // Joined by a pipe, as SignatureVerifier splits it. For
                                            // example, ["a","b"] becomes "a|b".
                                            String sign = TextUtils.join("|", response.getPkgSign());
                                            // The code stays 0 unless the app id or app key comes
                                            // back empty, which gives 9100.
                                            int code = 0;
                                            // Without a forbidden block, nothing is cached and
                                            // both flags are reported as true with code 0.
                                            // checkSignature then answers 9006, and so does
                                            // checkPayment.
                                            if (response.getForbidden() != null) {
                                                SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
                                                sp.edit().putString("netease_yofun_s_config_sign", sign).apply();
                                                sp.edit().putBoolean("netease_yofun_s_config_login", response.getForbidden().isLogin()).apply();
                                                sp.edit().putBoolean("netease_yofun_s_config_pay", response.getForbidden().isPayment()).apply();
                                                sp.edit().putString("netease_yofun_s_app_id", response.getAppId()).apply();
                                                sp.edit().putString("netease_yofun_s_app_key", response.getAppKey()).apply();
                                                if (TextUtils.isEmpty(response.getAppId())
                                                        || TextUtils.isEmpty(response.getAppKey())) {
                                                    // The response was already cached above, so a later
                                                    // non-forced loadConfig whose cached flags are both
                                                    // false returns code 0 from the cache.
                                                    code = 9100;
                                                    Lgs.e("Please check your AppId AppKey!");
                                                }
                                                if (callback != null) {
                                                    callback.onConfig(code, "", sign, response.getForbidden().isLogin(), response.getForbidden().isPayment());
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.onConfig(code, "", sign, true, true);
                                                }
                                            }
                                        }
                                    };
                                    mFail = new Fail() {
                                        @Override
                                        public void onFail(int code, String message) {
                                            if (callback != null) {
                                                callback.onConfig(code, message, "", true, true);
                                            }
                                            // Only the config cache is cleared here; the device id
                                            // and key just obtained stay cached.
                                            if (retry) {
                                                clearConfig();
                                            }
                                        }
                                    };
                                }
                            }.send();
                        } else {
                            // A device-init failure code is passed on unchanged with empty sign
                            // and both flags forbidden.
                            if (callback != null) {
                                callback.onConfig(code, message, "", true, true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 各种条件判断的入口，checkConfig总是会重新拉取config数据，其它接口先从sharepreference拿数据
     */
    static class StartupGate {

        /**
         * Only the code and message are passed on; the sign and the flags are ignored.
         */
        static void checkConfig(final ResultCallback callback) {

            ConfigLoader.loadConfig(true, new ConfigCallback() {

                @Override
                public void onConfig(int code, String message, String sign, boolean forbidLogin, boolean forbidPayment) {
                    if (callback != null) {
                        callback.onResult(code, message);
                    }
                }
            });
        }

        /**
         * Uses the cache when possible. The checks run in order: a config error code first, then a
         * forbidden login (9006), then the signature.
         */
        static void checkSignature(final boolean needVerify, final ResultCallback callback) {
            ConfigLoader.loadConfig(false, new ConfigCallback() {

                @Override
                public void onConfig(int code, String message, String sign, boolean forbidLogin, boolean forbidPayment) {
                    // With no callback, the result is dropped and no signature check runs.
                    if (callback == null) {
                        return;
                    }
                    if (code != 0) {
                        callback.onResult(code, message);
                    } else {
                        if (forbidLogin) {
                            // 9006 means login is forbidden and is checked before the signature.
                            // 9007 means verification failed, which can happen only when
                            // needVerify is true.
                            callback.onResult(9006, message);
                        } else if (needVerify && (!SignatureVerifier.verifySignatures(sign))) {
                            // The sign checked is the pipe-joined list built in loadConfig. With
                            // needVerify false this branch is never reached.
                            Lgs.e("signature error!");
                            callback.onResult(9007, "");
                        } else {
                            callback.onResult(0, "");
                        }
                    }
                }
            });
        }

        static void checkPayment(final ResultCallback callback) {
            ConfigLoader.loadConfig(false, new ConfigCallback() {

                @Override
                public void onConfig(int code, String message, String sign, boolean forbidLogin, boolean forbidPayment) {
                    if (code != 0) {
                        if (callback != null) {
                            callback.onResult(code, message);
                        }
                    } else {
                        if (callback != null) {
                            // A forbidden payment is reported with the same 9006 code as a
                            // forbidden login, and the message is dropped.
                            callback.onResult(forbidPayment? 9006 : 0, "");
                        }
                    }
                }
            });
        }

    }

}
