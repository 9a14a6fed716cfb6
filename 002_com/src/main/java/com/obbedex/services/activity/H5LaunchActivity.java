/*
 * Opens a web page in a full-screen fragment, either for a URL the caller gives or for one of
 * several pages whose URLs come from SdkPreferences. The static starters write launch_type 0 (URL)
 * or 3 (named action) plus their data into the intent. handleIntent reads them back to pick the
 * fragment, and closes the activity on an empty URL or an unknown type. Pages opened by action
 * show the floating window again when the activity finishes.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.data.prefs.SdkPreferences;
import com.obbedex.services.login.web.H5FullWebFragment;
import com.obbedex.services.view.MuMuFloatingManager;

public class H5LaunchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees it as true during its own
        // onCreate.
        entered = true;
        super.onCreate(savedInstanceState);
    }

    public static void startUrl(Context context, @NonNull String url) {
        // An empty or null URL starts nothing, and the caller is not told.
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(context, H5LaunchActivity.class);
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startAction(Activity activity, String action) {
        Intent intent = new Intent(activity, H5LaunchActivity.class);
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", action);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void handleIntent(Intent intent) {
        int type = intent.getIntExtra("launch_type", 0);
        String url = intent.getStringExtra("url");
        // startUrl never sets cancelable, so it defaults to true here and the one-argument
        // newInstance is used. Only an intent that carries cancelable false gets the two-argument
        // form.
        boolean cancelable = intent.getBooleanExtra("cancelable", true);
        switch (type) {
            case 0:
                if (TextUtils.isEmpty(url)) {
                    closeActivity();
                    return;
                }
                if(!cancelable){
                    showFragment(H5FullWebFragment.newInstance(url,cancelable));
                }
                else {
                    showFragment(H5FullWebFragment.newInstance(url));
                }
                break;
            case 3:
                handleAction(intent);
                break;
            default:
                closeActivity();
        }
    }

    private void handleAction(Intent intent) {
        String action = intent.getStringExtra("launch_action");
        // wallet and coin_recharge both load getWalletUrl. Any other action, null included, shows
        // no fragment here.
        if ("user_center".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(SdkPreferences.getEntryUrl()));
        } else if ("coupon".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(SdkPreferences.getCouponUrl()));
        } else if ("gift".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(SdkPreferences.getGiftUrl()));
        } else if ("wallet".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(SdkPreferences.getWalletUrl()));
        } else if ("coin_recharge".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(SdkPreferences.getWalletUrl()));
        }

        // Registered for every action, even one that showed nothing, so the floating window comes
        // back when the activity finishes.
        addFinishCallback(new Runnable() {
            @Override
            public void run() {
                MuMuFloatingManager.getInstance().show(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
