/*
 * Gates login and payment on a game config that is fetched from the hub server and mirrored in
 * private shared preferences. Every entry point goes through loadConfig, which reads the stored
 * cache. Only when a reload is forced, or the cache is not ready, does it run device
 * initialization and then the config GET; otherwise it answers at once from the cache.
 * checkSignature and checkPayment then turn the cached flags into status codes for the caller's
 * StatusCallback.
 */
package com.netease.yofun.hub;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Get;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.core.SignatureVerifier;

/**
 * 加载并缓存游戏配置，校验登录与支付是否可用
 */

class ConfigLoader {
    /**
     * 游戏配置回调
     */
    public interface ConfigCallback {
        /**
         * code is 0 on success and a network or check code otherwise; msg is empty whenever code
         * is 0. In loadConfig's calls data is never null, but on failure it may still hold
         * defaults or stale values.
         */
        void onResult(int code, String msg, ConfigLoader.ConfigCache data);
    }

    /**
     * 支付流程校验: 检查支付是否被禁用
     * @param callback 校验结果的回调
     */
    static void checkPayment(final UserRegistrar.StatusCallback callback) {
        // force is false, so a ready cache answers without any network call; details is true here,
        // unlike in checkSignature.
        loadConfig(false, true, new ConfigCallback() {
            @Override
            public void onResult(int code, String msg, ConfigCache data) {
                if (code == 0) {
                    if (callback != null) {
                        // A cached pay ban makes isReady false, so a set flag is seen here only
                        // after a fresh fetch; if the flag is still set afterwards, the result is
                        // 9006 even though loading succeeded.
                        callback.onResult(data.payForbidden ? 9006 : 0, "");
                    }
                } else {
                    if (callback != null) {
                        // Load failures pass the device-init or request code and message through
                        // unchanged.
                        callback.onResult(code, msg);
                    }
                }
            }
        });
    }

    /**
     * 刷新配置，主要是appId，appKey
     * @param callback 结果回调，主要是失败提示
     */
    static void refreshConfig(final ConfigCallback callback) {
        // force true means device init and the config request are always repeated, even when the
        // cache is ready.
        loadConfig(true, false, callback);
    }

    /**
     * 登录流程校验: 检查登录是否被禁用，以及签名是否正常
     *
     * @param checkSign 是否校验签名
     * @param callback 校验结果的回调
     * */
    static void checkSignature(final boolean checkSign, final UserRegistrar.StatusCallback callback) {
        loadConfig(false, false, new ConfigCallback() {
            @Override
            public void onResult(int code, String msg, ConfigCache data) {
                if (callback != null) {
                    if (code == 0) {
                        // 先判断登录拦截
                        if (data.loginForbidden) {
                            // The login ban is checked before the signature, so a banned game
                            // reports 9006 even if its signature would also fail.
                            callback.onResult(9006, msg);
                        } else {
                            if (checkSign) {
                                // The signature list comes from the cache, so it reflects the last
                                // fetch that carried a forbidden block; a mismatch logs and
                                // reports 9007.
                                if (SignatureVerifier.verifySignatures(data.sign)) {
                                    callback.onResult(0, "");
                                } else {
                                    Lgs.e("signature error!");
                                    callback.onResult(9007, "");
                                }
                            } else {
                                // Without checkSign the cached sign value is not consulted at all.
                                callback.onResult(0, "");
                            }
                        }
                    } else {
                        callback.onResult(code, msg);
                    }
                }
            }
        });
    }

    /**
     * 加载配置的远程操作
     *
     * @param force    是否强制重新加载
     * @param details  传给设备初始化请求参数的标记
     * @param callback 校验结果的回调
     */
    private static void loadConfig(final boolean force, final boolean details, final ConfigCallback callback) {
        // A fresh ConfigCache is filled from preferences on every call, so each callback gets its
        // own snapshot; the field defaults (empty strings, both flags true) apply only to keys
        // never written.
        final ConfigCache cache = new ConfigCache().load();
        // 非强制性重新加载,本地缓存准备就绪即可
        if (force || !cache.isReady()) {
            // Device init runs first and sets the device-id header and device key on the
            // HttpClient singleton before the config GET is sent.
            DeviceInitializer.initDevice(force, details, new UserRegistrar.StatusCallback() {
                @Override
                public void onResult(int code, String msg) {
                    if (code == 0) {
                        // 设备初始化成功,加载游戏配置信息
                        new Get<ConfigResponse>("https://hub-api.example/api/v1/game/config") {{
                            mSuccess = new Success() {
                                public void handleSuccess(@NonNull ConfigResponse configs) {
                                    //刷新并保存缓存
                                    if (configs.getForbidden() != null) {
                                        // updateFrom reads getForbidden() directly, which is why
                                        // this branch requires it to be non-null.
                                        cache.updateFrom(configs);
                                        // 校验是否有appId
                                        int tmpCode = 0;
                                        // The cache is saved before this check, so an empty appId
                                        // is still persisted; it is reported as 9100, and the
                                        // cache still goes to the caller.
                                        if (TextUtils.isEmpty(configs.getAppId())) {
                                            tmpCode = 9100;
                                            Lgs.e("Please check your AppId!");
                                        }
                                        if (callback != null) {
                                            callback.onResult(tmpCode, "", cache);
                                        }
                                    } else {
                                        // A response without the forbidden block leaves the cache
                                        // and preferences untouched but still reports success.
                                        if (callback != null) {
                                            callback.onResult(0, "", cache);
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess(@NonNull Object o) {
                                    // The request layer hands back an Object, and the cast assumes
                                    // it is the ConfigResponse this Get was typed with.
                                    handleSuccess((ConfigResponse) o);
                                }
                            };
                            mFail = new Fail() {
                                @Override
                                public void onFail(int code, String msg) {
                                    if (callback != null) {
                                        callback.onResult(code, msg, cache);
                                    }
                                    // The callback runs before clearing, so on a forced reload the
                                    // caller gets the cache as it was loaded. Preferences are
                                    // reset afterwards, and the next loadConfig finds the cache
                                    // not ready.
                                    if (force) {
                                        ConfigCache.clearCache();
                                    }
                                }
                            };
                        }}.send();
                    } else {
                        // 上报设备信息失败
                        if (callback != null) {
                            // A device-init failure skips the config request entirely and forwards
                            // its code with the unrefreshed cache.
                            callback.onResult(code, msg, cache);
                        }
                    }
                }
            });
        } else {
            // 本地缓存准备就绪，直接通过
            if (callback != null) {
                callback.onResult(0, "", cache);
            }
        }
    }

    /**
     * 重新拉配置，强制性
     * @param callback 结果回调
     */
    static void forceRefreshConfig(final ConfigCallback callback) {
        // Same as refreshConfig but with details true; HubManager calls this after a successful
        // channel login.
        loadConfig(true, true, callback);
    }

    /**
     * 游戏配置的本地缓存
     */
    static final class ConfigCache {

        /**
         * With these defaults an unwritten cache is never ready: sign and appId are empty and both
         * features count as forbidden.
         */
        String sign = "";
        String appId = "";
        String appKey = "";
        boolean loginForbidden = true;
        boolean payForbidden = true;

        static void clearCache() {
            // Writes the same values as the field defaults, so a later load behaves as if nothing
            // had been stored; each key goes through its own editor and an asynchronous apply.
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            preferences.edit().putString("netease_yofun_s_config_sign", "").apply();
            preferences.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            preferences.edit().putString("netease_yofun_s_app_id", "").apply();
            preferences.edit().putString("netease_yofun_s_app_key", "").apply();
        }

        ConfigCache load() {
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            // Current field values serve as fallbacks, so on a new instance missing keys keep the
            // defaults; load returns this so it can be chained after the constructor.
            sign = preferences.getString("netease_yofun_s_config_sign", sign);
            loginForbidden = preferences.getBoolean("netease_yofun_s_config_login", loginForbidden);
            payForbidden = preferences.getBoolean("netease_yofun_s_config_pay", payForbidden);
            appId = preferences.getString("netease_yofun_s_app_id", appId);
            appKey = preferences.getString("netease_yofun_s_app_key", appKey);
            return this;
        }

        void updateFrom(ConfigResponse configs) {
            // Joined by a pipe, as SignatureVerifier splits it. ["a", "b"] is saved as "a|b".
            sign = TextUtils.join("|", configs.getPkgSign());
            // The fields change in memory first, and then each one is persisted with its own
            // apply.
            appId = configs.getAppId();
            appKey = configs.getAppKey();
            payForbidden = configs.getForbidden().isPayment();
            loginForbidden = configs.getForbidden().isLogin();
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            preferences.edit().putString("netease_yofun_s_config_sign", sign).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_login", loginForbidden).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_pay", payForbidden).apply();
            preferences.edit().putString("netease_yofun_s_app_id", appId).apply();
            preferences.edit().putString("netease_yofun_s_app_key", appKey).apply();
        }

        boolean isReady() {
            return !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(appId) && !loginForbidden && !payForbidden;
        }

        /**
         * Unlike isReady, this ignores sign and both flags; outside pack-in mode, splashCreate
         * uses it to decide whether the channel splash may start.
         */
        boolean hasAppCredentials() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }

    }

}
