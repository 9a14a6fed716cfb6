/*
 * Fetches server configuration for a logged-in user and stores it per game id in SdkPreferences,
 * from which the two getters read it back. fetchConfigs returns at once when there is no login
 * info. On success it saves the contacts, the customer service content or a built-in default
 * address, and the online-time upload interval. Errors from the request are ignored.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.obbedex.services.api.MumuApiClient;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.prefs.SdkPreferences;

public class ConfigManager {

    public static void fetchConfigs(Activity activity) {
        if (UserDataManager.getInstance().getLoginInfo() == null) {
            return;
        }
        // The Activity is passed to EnvelopeCallback, which delivers results only while that
        // Activity is not finishing.
        MumuApiClient.getInstance().getConfigs(new EnvelopeCallback<ConfigsEnvelop>(activity) {
            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onSuccess(ConfigsEnvelop envelop) {
                // A null envelope or a null config leaves every stored value as it was.
                if (envelop != null && envelop.config != null) {
                    final String gameId = UserDataManager.getGameId();
                    //footer help info
                    SdkPreferences.setFooterHelpInfo(gameId, envelop.config.contacts);

                    //customer service info
                    if (envelop != null && envelop.config != null &&
                            envelop.config.feedback != null &&
                            envelop.config.feedback.content != null) {
                        SdkPreferences.setCustomerServiceInfo(gameId, envelop.config.feedback.content);
                    } else {
                        //else use default url if no customer service config
                        SdkPreferences.setCustomerServiceInfo(gameId,
                                "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY&wp=1");
                    }

                    //upload online time interval
                    SdkPreferences.setUploadOnlineTimeInterval(gameId, envelop.onlineInterval);
                }
            }
        });
    }

    @Nullable
    public static String getContacts() {
        // Returns whatever the last successful fetch stored for the current game id; as annotated,
        // this may be null.
        return SdkPreferences.getFooterHelpInfo(UserDataManager.getGameId());
    }

    @Nullable
    public static String getFeedbackUrl() {
        return SdkPreferences.getCustomerServiceInfo(UserDataManager.getGameId());
    }
}
