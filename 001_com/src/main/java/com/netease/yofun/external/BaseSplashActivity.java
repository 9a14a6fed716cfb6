/*
 * Base splash screen: shows the layout named netease_yofun_splash_activity_layout, registers a
 * listener with Api and asks Api to run the splash for this activity. When onSplash arrives, the
 * subclass's onSplashEnd runs and the activity finishes. onDestroy unregisters the listener.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.core.AbstractHubAction;

public abstract class BaseSplashActivity extends Activity {

    private HubAction mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved by name at runtime; getIdentifier returns 0 when the host app has no such
        // layout.
        int layout = this.getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", this.getPackageName());
        this.setContentView(layout);

        mAction = new AbstractHubAction() {
            @Override
            public void onSplash() {
                onSplashEnd();
                BaseSplashActivity.this.finish();
            }
        };
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(this);
    }

    public abstract void onSplashEnd();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
    }
}
