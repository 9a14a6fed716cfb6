/*
 * Registers the device with the hub server and keeps the returned device id and key in private
 * shared preferences. It then installs them on the HttpClient singleton as the device-id header
 * and the device key. initDevice posts device info only when forced or when either stored value is
 * empty; otherwise it reuses the stored pair without a network call. A failed forced init clears
 * both this store and the config cache.
 */
package com.netease.yofun.hub;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.DeviceResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.core.DeviceInfo;

/**
 * 处理游戏设备的初始化，并更新网络请求的HEADER
 */

public class DeviceInitializer {

    /**
     * Resets both values to empty strings, which initDevice treats as missing, so the next call
     * registers again.
     */
    public static void clearInitCache() {
        SharedPreferences preferences = Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        preferences.edit().putString("netease_yofun_init_id", "").apply();
        preferences.edit().putString("netease_yofun_init_key", "").apply();
    }

    static void initDevice(final boolean force, final boolean details, final UserRegistrar.StatusCallback callback) {
        SharedPreferences preferences = Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("netease_yofun_init_id", "");
        String deviceKey = preferences.getString("netease_yofun_init_key", "");
        // Either value empty triggers registration; for example, a stored id without a key still
        // posts device info.
        if (force || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceKey)) {
            new Post<DeviceResponse>("https://hub-api.example/api/v1/device_init") {{
                mContent = DeviceInfo.getDeviceInfo();
                mSuccess = new Success() {
                    public void handleSuccess(@NonNull DeviceResponse res) {
                        SharedPreferences preferences = Api.getInstance().getApplication()
                                .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
                        // The values are stored before the HttpClient is updated and the callback
                        // fires, so a later non-forced call can reuse them.
                        preferences.edit().putString("netease_yofun_init_id", res.getDeviceId()).apply();
                        preferences.edit().putString("netease_yofun_init_key", res.getDeviceKey()).apply();
                        com.netease.yofun.network.HttpClient.getInstance().addHeader("X-Param-device-id", res.getDeviceId());
                        com.netease.yofun.network.HttpClient.getInstance().setDeviceKey(res.getDeviceKey());
                        if (callback != null) {
                            callback.onResult(0, "");
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull Object o) {
                        handleSuccess((DeviceResponse) o);
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(code, msg);
                        }
                        // Only a forced init clears state, and only after reporting the failure;
                        // both device and config caches are left empty, so the next non-forced
                        // load fetches anew.
                        if (force) {
                            DeviceInitializer.clearInitCache();
                            ConfigLoader.ConfigCache.clearCache();
                        }
                    }
                };
            }}.send();
        } else {
            // The stored pair is reapplied to the HttpClient on every cached call, and the
            // callback then fires synchronously, before initDevice returns.
            com.netease.yofun.network.HttpClient.getInstance().addHeader("X-Param-device-id", deviceId);
            com.netease.yofun.network.HttpClient.getInstance().setDeviceKey(deviceKey);
            if (callback != null) {
                callback.onResult(0, "");
            }
        }
    }

}
