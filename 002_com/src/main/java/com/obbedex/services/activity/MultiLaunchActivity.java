/*
 * Hosts standalone web, verification, upgrade and notice pages, each in one fragment. Starters
 * write a numeric type under the key type, not launch_type, along with a URL or data, and
 * handleIntent maps the type to a fragment. A type that lacks its needed extra, and any unknown
 * type, falls through to closeActivity. Type 5 is started for a result under the caller's request
 * code, and the others start plainly from any Context.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.login.web.BrowserFragment;
import com.obbedex.services.login.web.H5Fragment;
import com.obbedex.services.login.web.PopupWebFragment;
import com.obbedex.services.notice.NoticeFragment;
import com.obbedex.services.upgrade.UpgradeFragment;

import java.io.Serializable;

public class MultiLaunchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base onCreate already sees it as true.
        entered = true;
        super.onCreate(savedInstanceState);
    }

    public static void startUrlDialog(Context context, @NonNull String url, boolean cancelable) {
        // An empty or null URL starts nothing. The same check guards startUrl and
        // startUrlForResult.
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("url", url);
        intent.putExtra("cancelable", cancelable);
        context.startActivity(intent);
    }

    public static void startUrl(Context context, @NonNull String url) {
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startUpgrade(Context context, @NonNull UpgradeEnvelope info) {
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", 3);
        // The envelope travels as a Serializable extra, which handleIntent reads back and
        // type-checks.
        intent.putExtra("data", info);
        context.startActivity(intent);
    }

    public static void startNotice(Context context, String announcementId, boolean cancelable) {
        Intent intent = new Intent(context, MultiLaunchActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("data", announcementId);
        // The flag is stored inverted and handleIntent inverts it again, so NoticeFragment gets
        // the original value. For example, cancelable true stores false and the fragment gets
        // true. An intent with no cancelable extra defaults to true and so gives false.
        intent.putExtra("cancelable", !cancelable);
        context.startActivity(intent);
    }

    public static void startUrlForResult(Activity from, @NonNull String url, int requestCode) {
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(from, MultiLaunchActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("url", url);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing type counts as 0, the plain H5 page.
        int type = intent.getIntExtra("type", 0);
        String url = intent.getStringExtra("url");

        switch (type) {
            case 5:
                // Each URL case returns after showing its fragment. An empty URL breaks out of the
                // switch and reaches closeActivity.
                if (!TextUtils.isEmpty(url)) {
                    showFragment(BrowserFragment.newInstance(url));
                    return;
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(url)) {
                    // A missing cancelable extra counts as true.
                    showFragment(WebVerifyFragment.newInstance(url, intent.getBooleanExtra("cancelable", true)));
                    return;
                }
                break;
            case 0:
                if (!TextUtils.isEmpty(url)) {
                    showFragment(H5Fragment.newInstance(url));
                    return;
                }
                break;
            case 2:
                // No starter in this class sets type 2. It needs a non-empty data string, while id
                // may be null.
                String json = intent.getStringExtra("data");
                String messageId = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(json)) {
                    showFragment(PopupWebFragment.newInstance(json, messageId));
                    return;
                }
                break;
            case 3:
                Serializable data = intent.getSerializableExtra("data");
                // instanceof also rejects a missing extra, since null is never an instance.
                if (data instanceof UpgradeEnvelope) {
                    showFragment(UpgradeFragment.newInstance(((UpgradeEnvelope) data)));
                    return;
                }
                break;
            case 4:
                // Type 4 never closes the activity. A missing data string is passed on as null.
                showFragment(NoticeFragment.newInstance(
                        intent.getStringExtra("data")
                        ,
                        intent.getBooleanExtra("cancelable", true)
                                ? false : true
                ));
                return;
        }
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
