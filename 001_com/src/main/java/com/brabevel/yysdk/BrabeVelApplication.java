/*
 * An Application subclass. It gives the base context to YYSDK. At creation it starts the JLibrary
 * entry and chains a crash handler in front of the existing default handler. It then loads
 * SdkConfig and passes its app id, key, channel and pay key to YYSDK.
 */
package com.brabevel.yysdk;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.brabevel.CrashReportHandler;
import com.brabevel.SdkConfig;
import com.brabevel.sdk.YYSDK;

/**
 * SDK中继Application
 */

public class BrabeVelApplication extends Application {
    /**
     * 将base context交给YYSDK处理
     *
     * @param base 父类调用
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        YYSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure here is only printed, so startup carries on without it.
        try {
            JLibrary.InitEntry(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this,Thread.getDefaultUncaughtExceptionHandler()));
        // Must run before the getters on the next line, which read from the loaded config.
        SdkConfig.getInstance().init(getApplicationContext());
        YYSDK.getInstance().onApplicationInit(this, SdkConfig.getInstance().getAppId(), SdkConfig.getInstance().getAppKey(),
                SdkConfig.getInstance().getChannel(), SdkConfig.getInstance().getPayKey());
    }
}
