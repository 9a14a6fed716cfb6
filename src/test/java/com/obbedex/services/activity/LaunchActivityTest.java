/*
 * Checks which first screen LaunchActivity shows for each launch type and starter. Each start call
 * only records an intent on the game activity; firstScreen() builds LaunchActivity from that
 * intent, reads the fragment under the SDK's tag, then destroys the activity so the next start
 * gets a fresh one. The user-center checks run with a saved signed-in account and choose the page
 * through the launch_action extra.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.obbedex.services.SdkState;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.login.PrivacyDialogFragment;
import com.obbedex.services.login.QuickLoginFragment;
import com.obbedex.services.quit.QuitFragment;
import com.obbedex.services.usercenter.GiftFragment;
import com.obbedex.services.usercenter.MessageFragment;
import com.obbedex.services.usercenter.UserCenterFragment;
import com.obbedex.services.usercenter.UserCenterMenuFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** LaunchActivity's launch types: the first screen each shows, started as the code's starters start it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends SdkState.GameTest {

    /** Starts the LaunchActivity the game's last start asked for and returns its first screen. */
    private Fragment firstScreen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        // One idle lets the first screen's transaction commit before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = c.get().getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
        // The page is torn down after its screen is read, so each call inspects only its own
        // start.
        c.pause().stop().destroy();
        return f;
    }

    private static Bundle action(String action) {
        Bundle b = new Bundle();
        // launch_action is the extra that type 3 reads to choose a user-center page, as the test
        // below shows.
        b.putString("launch_action", action);
        return b;
    }

    @Test
    public void eachLaunchTypeShowsItsScreen() {
        // Type 1 opens the quick-login screen, 5 the user-center menu, 6 the messages screen.
        LaunchActivity.startWithType(game, 1);
        assertTrue(firstScreen() instanceof QuickLoginFragment);
        LaunchActivity.startExitDialog(game);
        assertTrue(firstScreen() instanceof QuitFragment);
        LaunchActivity.startWithType(game, 5);
        assertTrue(firstScreen() instanceof UserCenterMenuFragment);
        LaunchActivity.startWithType(game, 6);
        assertTrue(firstScreen() instanceof MessageFragment);
        LaunchActivity.startPrivacyDialog(game, "terms");
        Fragment privacy = firstScreen();
        assertTrue(privacy instanceof PrivacyDialogFragment);
        // The text given to startPrivacyDialog reaches the dialog as its privacy_content argument.
        assertEquals("terms", privacy.getArguments().getString("privacy_content"));
    }

    @Test
    public void userCenterShowsThePageItsActionNames() {
        LoginInfo info = new LoginInfo();
        info.setUid(7);
        info.setUsername("user7");
        info.setToken("token7");
        info.setLogin(true);
        // Saved first so the user-center pages open with a signed-in account.
        UserDataManager.getInstance().saveLoginInfo(info);
        LaunchActivity.startWithTypeAndBundle(game, 3, action("user_center"));
        assertTrue(firstScreen() instanceof UserCenterFragment);
        LaunchActivity.startWithTypeAndBundle(game, 3, action("gift"));
        assertTrue(firstScreen() instanceof GiftFragment);
        LaunchActivity.startWithTypeAndBundle(game, 3, action("wallet"));
        assertTrue(firstScreen() instanceof WalletFragment);
        LaunchActivity.startWithTypeAndBundle(game, 3, action("nothing"));
        // An action no page answers to leaves no tagged screen, so the lookup returns null.
        assertNull(firstScreen());
    }
}
