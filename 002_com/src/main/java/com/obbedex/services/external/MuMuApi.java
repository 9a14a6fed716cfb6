/*
 * Public entry point that implements MuMuApiInterface by forwarding each interface call unchanged
 * to the implementation instance captured when the facade is built. Both init overloads first set
 * up R with the activity and ignore NoClassDefFoundError, so initialisation still goes ahead when
 * that class cannot be loaded. kill forwards to the implementation and then drops the facade, so
 * the next getInstance builds a new one. The two static helpers need no instance: one reads
 * manifest meta-data and the other stores a channel string.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obbedex.services.core.CallbackDispatcher;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.R;

@SuppressWarnings("WeakerAccess")
public class MuMuApi implements MuMuApiInterface {

    /**
     * Captured once in the constructor and never refreshed; only a new facade created after kill
     * picks up a new instance.
     */
    private MuMuApiInterface mMuMuApi;

    private static MuMuApi sMuMuApi;

    /**
     * synchronized ensures that concurrent first calls build only one facade.
     */
    public static synchronized MuMuApi getInstance() {
        if(sMuMuApi == null) {
            sMuMuApi = new MuMuApi();
        }
        return sMuMuApi;
    }

    private MuMuApi() {
        mMuMuApi = MuMuApiImpl.getInstance();
    }

    @Override
    public void init(final Activity activity, @NonNull MuMuInitCallback callback) {
        try {
            R.init(activity);
        } catch (NoClassDefFoundError e) {}
        mMuMuApi.init(activity, callback);
    }

    @Override
    public void init(final Activity activity, String appId, String appKey, boolean isDebug, @NonNull MuMuInitCallback callback) {
        try {
            R.init(activity);
        } catch (NoClassDefFoundError e) {}
        mMuMuApi.init(activity, appId, appKey, isDebug, callback);
    }

    @Override
    public void setDebugMode(boolean isDebug){
        mMuMuApi.setDebugMode(isDebug);
    }

    /**
     * Price, exchange rate and count arrive as strings and are passed through without parsing or
     * checks.
     */
    @Override
    public void pay(final Activity activity, String productId, String productCatalog,
                    String productName, String productDesc, String extrasParams, String price,
                    String exchangeRate, String count, @NonNull MuMuPayCallback callback) {
        mMuMuApi.pay(activity, productId, productCatalog, productName, productDesc, extrasParams,
                price, exchangeRate, count, callback);
    }

    @Override
    public void login(final Activity activity, @NonNull MuMuLoginCallback callback) {
        mMuMuApi.login(activity, callback);
    }

    @Override
    public void registerLoginCallback() {
        mMuMuApi.registerLoginCallback();
    }

    @Override
    public void quit(Activity activity, @NonNull MuMuQuitCallback callback) {
        mMuMuApi.quit(activity, callback);
    }

    @Override
    public void logout(final Activity activity) {
        mMuMuApi.logout(activity);
    }

    @Override
    public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback) {
        mMuMuApi.setMuMuGlobalEventCallback(callback);
    }

    @Override
    public void exit() {
        mMuMuApi.exit();
    }

    @Override
    public void kill() {
        // A caller that kept a reference to the old facade still forwards to the previous
        // implementation instance.
        mMuMuApi.kill();
        sMuMuApi = null; // the next call captures a fresh MuMuApiImpl
    }

    @Override
    public void uploadGameEvent(Activity activity,
                                MuMuGameEventType muMuGameEventType,
                                String customString,
                                String customBase64,
                                String serverId,
                                String roleUid,
                                String roleName) {
        mMuMuApi.uploadGameEvent(activity, muMuGameEventType, customString, customBase64, serverId,
                roleUid, roleName);
    }

    /**
     * @param activity 展示的 Activity
     */
    @Override
    public void splash(@NonNull Activity activity) {
        mMuMuApi.splash(activity);
    }

    @Override
    public CallbackDispatcher getHandler() {
        return mMuMuApi.getHandler();
    }

    /**
     * The game's manifest meta-data value for key, or null (as MuMuApiImpl.getMetaData).
     */
    @Nullable
    public static String getMetaData(Context context, String key) {
        return MuMuApiImpl.getMetaData(context, key);
    }

    /**
     * 云手机渠道参数
     *
     * @param context 上下文
     * @param channel 渠道
     */
    public static void setYofunChannel(Context context, String channel) {
        // Writes with apply() to a preferences file of its own, not the SDK store, so the value is
        // in memory at once and on disk later. context must be non-null, and a null channel
        // removes the key.
        context.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE)
            .edit()
            .putString("yofun_mumu_channel", channel)
            .apply();
    }
}
