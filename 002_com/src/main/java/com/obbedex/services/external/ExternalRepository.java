/*
 * Stores one switch, whether the pre-release service is used, as a boolean in its own private
 * preferences file, separate from the SDK's main store. Reading and writing go through static
 * methods that open the file each time, and the lazily built singleton carries no state.
 */
package com.obbedex.services.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.Logger;

/**
 * 管理外部的设置
 */
@SuppressWarnings("WeakerAccess")
public class ExternalRepository {
    private static final String SETTING_FILE = "mumu_sdk_setting";
    private static final String SETTING_PRE_RELEASE_SERVICE = "setting_pre_release_service";

    /**
     * volatile lets the unlocked first null check in getInstances see a fully built instance; the
     * second check inside the lock stops two threads from each creating one.
     */
    private static volatile ExternalRepository repository;

    private ExternalRepository() {
    }

    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }
        return repository;
    }

    /**
     * @return 是否使用预发布环境
     */
    public static boolean isUsingPreReleaseService(Context context) {
        // Defaults to false, which is also what is returned when reading throws, for example when
        // no application is available for a null context.
        boolean flag = false;
        try {
            SharedPreferences sharedPreferences = null;
            if (context == null) {
                Logger.d("isUsingPreReleaseService :context == null");
                sharedPreferences = MuMuApiImpl.getApplication().getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            } else {
                Logger.d("isUsingPreReleaseService :context != null");
                sharedPreferences = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            }
            flag = sharedPreferences.getBoolean(SETTING_PRE_RELEASE_SERVICE, false);
            Logger.d("isUsingPreReleaseService return :" + flag);
        } catch (Exception e) {
            Logger.error("isUsingPreReleaseService:" + e.getMessage());
        }
        return flag;
    }

    /**
     * 设置是否开启预发布环境
     *
     * @param flag    flag 为 true 表示使用预发布环境
     */
    public static void setPreReleaseServiceEnable(Context context, boolean flag) {
        // Any exception, including one from a null context, is logged and the stored value is left
        // unchanged.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            Logger.d("setPreReleaseServiceEnable:  flag = " + flag);
        } catch (Exception e) {
            Logger.error("setPreReleaseServiceEnable:" + e.getMessage());
        }
    }
}
