/*
 * Fetches remote configuration for this device and spreads the parts it uses to local storage and
 * the play-time tracker, and reads the stored SDK channel back. Both methods key stored values by
 * the app id read from metadata "mumu.sdk.app_id", so a channel is only found under the same app
 * id it was saved with.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.prefs.ConfigStore;
import com.obbedex.services.external.MuMuApi;

public class ConfigLoader {
    public static void fetchConfigs(final Activity activity) {
        String deviceId = DataManager.getInstance(activity).getDeviceId();
        // Without a device id no request is sent, so no settings are stored or changed.
        if (deviceId == null) return;

        MumuApi.getInstance().getConfigs(deviceId, new EnvelopeCallback<ConfigsEnvelop>(activity) {
            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onSuccess(ConfigsEnvelop envelop) {
                // A missing envelope or config block leaves every stored value unchanged.
                if (envelop == null || envelop.config == null) return;
                String appId = MuMuApi.getMetaData(activity, "mumu.sdk.app_id");
                ConfigStore.saveFooterHelpInfo(activity, appId, envelop.config.contacts);
                ConfigStore.saveUploadInterval(activity, appId, envelop.onlineInterval);
                // The same interval is saved raw and passed on multiplied by 1000; for example 60
                // becomes 60000.
                PlayTimeTracker.setReportInterval(envelop.onlineInterval * 1000);
            }
        });
    }

    @Nullable
    public static String getSdkChannel(Context context) {
        return ConfigStore.getSdkChannel(context, MuMuApi.getMetaData(context, "mumu.sdk.app_id"));
    }
}
