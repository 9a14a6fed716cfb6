/*
 * Robolectric tests that start from an already signed-in game and drive the account menu,
 * saved-account switching, feedback, gifts, messages and the password screens. Each test launches
 * a LaunchActivity from `game` with a launch type, and for type 3 a `launch_action` extra. It
 * reaches the new screen through `follow`, taps views, runs `idle` so queued work finishes, and
 * then checks the server's records, `UserDataManager`'s saved login and the intents that were
 * started. Callbacks registered on `MuMuApi` append to `events`, so a test can check both how many
 * calls arrived and in what order.
 */
package com.obbedex.services.usercenter;

import static com.obbedex.services.usercenter.H5UserCenterTest.follow;
import static com.obbedex.services.usercenter.H5UserCenterTest.idle;
import static com.obbedex.services.usercenter.H5UserCenterTest.signIn;
import static com.obbedex.services.usercenter.H5UserCenterTest.signInWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.login.web.H5Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The native user-center screens a signed-in player reaches: the account menu and its entries, gifts. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest extends H5UserCenterTest.SignedIn {
    /**
     * JUnit 4 creates a new instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    /** The account menu (LA 5, which the H5 page's "setting" opens). */
    private LaunchActivity accountMenu() throws InterruptedException {
        // Type 5 opens the account menu; the activity that `follow` returns is the one whose rows
        // the tests tap.
        LaunchActivity.startWithType(game, 5);
        return follow(game, LaunchActivity.class).get();
    }

    private static Fragment screen(LaunchActivity host) {
        // Returns null when no fragment carries this tag, so the `instanceof` checks that use it
        // fail rather than throw.
        return host.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    private static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        // There is no real row view here (null), but the adapter's own item id is passed so the
        // listener gets the same id as from a real tap; `idle` then lets the replies land before
        // the test asserts.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    @Test
    public void menuLogoutAsksFirstThenSignsOutAndReopensLoginPresetToThatAccount() throws Exception {
        // The id is read before signing out because logout empties the saved logins (checked
        // below), after which it could no longer be compared with `prefer_id`.
        int uid = UserDataManager.getInstance().getCurrentUserId();
        // Tapping row 3 must leave this list empty (checked next), which shows that sign-out waits
        // for the dialog.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(() -> events.add("logout"));
        LaunchActivity menu = accountMenu();
        tapItem(menu.findViewById(R.id.mumu_sdk_uc_message_list), 3);
        assertTrue(events.isEmpty());
        DialogFragment ask = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("AlertDialog2");
        // Button 2 of the `AlertDialog2` dialog is the confirm choice that finally signs out.
        ask.getDialog().findViewById(R.id.mumu_sdk_input_button_2).performClick();
        idle();

        assertEquals("[logout]", events.toString());
        assertTrue(UserDataManager.getInstance().getLoginInfos().isEmpty());
        // The shadow records the intent the menu started; a launch type of 1 reopens the login
        // screen.
        Intent login = shadowOf(menu).getNextStartedActivity();
        assertEquals(1, login.getIntExtra("launch_type", -1));
        // Preset by its mobile where the saved login marks it bound, else by its id.
        assertTrue("13800000000".equals(login.getStringExtra("prefer_mobile")) || login.getIntExtra("prefer_id", 0) == uid);
    }

    @Test
    public void switchAccountSignsTheChosenSavedAccountInAgain() throws Exception {
        int first = UserDataManager.getInstance().getCurrentUserId();
        // Opens the user center once for the first account and tears it down, so the check further
        // on proves the screen shows the account signed in later, not a stale one.
        userCenter("user_center").pause().stop().destroy();
        MuMuApi.getInstance().logout(game);
        // This callback stays registered through the later switch, so it fires once here and once
        // on switching, which gives two `login 0` entries.
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        ActivityController<LaunchActivity> login = follow(game, LaunchActivity.class);
        // Signing in with a different mobile creates a second saved account, so the switch list
        // below has two rows.
        signInWith(login.get(), "13900000000");
        login.pause().stop().destroy();
        int second = UserDataManager.getInstance().getCurrentUserId();
        assertTrue(second != first);
        // The native user center shows the account now signed in, not the one it showed before.
        ActivityController<LaunchActivity> center = userCenter("user_center");
        assertEquals(center.get().getString(R.string.mumu_user_center_id, String.valueOf(second)),
                ((TextView) center.get().findViewById(R.id.mumu_sdk_uc_id)).getText().toString());
        center.pause().stop().destroy();

        LaunchActivity menu = accountMenu();
        // Row 0 replaces the menu list, under the same view id, with the saved-accounts list, so
        // the view is looked up again.
        tapItem(menu.findViewById(R.id.mumu_sdk_uc_message_list), 0);
        AdapterView<?> accounts = menu.findViewById(R.id.mumu_sdk_uc_message_list);
        assertEquals(2, accounts.getAdapter().getCount());
        // The saved accounts are not assumed to come in a fixed order, so the row is picked by
        // uid: if row 0 holds `first` tap 0, else tap 1.
        int position = ((LoginInfo) accounts.getAdapter().getItem(0)).getUid() == first ? 0 : 1;
        tapItem(accounts, position);
        LoginInfo now = UserDataManager.getInstance().getLoginInfo();
        assertEquals(first, now.getUid());
        assertTrue(now.isLogin());
        assertEquals("[login 0, login 0]", events.toString());
    }

    @Test
    public void feedbackFromTheMenuReachesTheServer() throws Exception {
        LaunchActivity menu = accountMenu();
        tapItem(menu.findViewById(R.id.mumu_sdk_uc_message_list), 2);
        assertTrue(screen(menu) instanceof FeedbackFragment);
        View commit = menu.findViewById(R.id.mumu_uc_feedback_commit);
        // The first commit, with both fields empty, must record no feedback on the server.
        commit.performClick();
        idle();
        assertTrue(server.getFeedbacks().isEmpty());

        ((TextView) menu.findViewById(R.id.mumu_uc_feedback_text)).setText("the ball hides my map");
        ((TextView) menu.findViewById(R.id.mumu_uc_feedback_contact)).setText("13800000000");
        commit.performClick();
        idle();
        // The server records each entry as "uid: text / contact", e.g. "[1001: the ball hides my
        // map / 13800000000]".
        assertEquals("[" + UserDataManager.getInstance().getCurrentUserId() + ": the ball hides my map / 13800000000]",
                server.getFeedbacks().toString());
    }

    @Test
    public void giftsListTheirCodesAndCopyOneThatIsStillValid() throws Exception {
        // The gift added with `true` is the one whose row must hide its copy button (row 1); rows
        // follow the order the gifts were added.
        server.addGift("Starter", "SN-NEW", false);
        server.addGift("Launch", "SN-OLD", true);
        Bundle gift = new Bundle();
        gift.putString("launch_action", "gift");
        LaunchActivity.startWithTypeAndBundle(game, 3, gift);
        LaunchActivity host = follow(game, LaunchActivity.class).get();
        AdapterView<?> list = host.findViewById(R.id.mumu_sdk_gift_list);
        ListAdapter rows = (ListAdapter) list.getAdapter();
        assertEquals(2, rows.getCount());

        // `getView` with a null convertView builds a fresh row that is not attached to the list;
        // its copy button's listener still runs on click.
        View valid = rows.getView(0, null, list);
        assertTrue(((TextView) valid.findViewById(R.id.mumu_sdk_gift_item_code)).getText().toString().contains("SN-NEW"));
        valid.findViewById(R.id.mumu_sdk_gift_item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SN-NEW", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        View expired = rows.getView(1, null, list);
        assertEquals(View.GONE, expired.findViewById(R.id.mumu_sdk_gift_item_copy).getVisibility());
    }

    @Test
    public void messagesListTheServersNewestFirstAndOpenOneAsAPage() throws Exception {
        // The messages are added as "Welcome" then "Maintenance tonight", and row 0 must show the
        // second, so the list is in reverse of the order they were added.
        server.addMessage("Welcome");
        server.addMessage("Maintenance tonight");
        LaunchActivity.startWithType(game, 6);
        LaunchActivity host = follow(game, LaunchActivity.class).get();
        AdapterView<?> list = host.findViewById(R.id.mumu_sdk_uc_message_list);
        ListAdapter rows = (ListAdapter) list.getAdapter();
        assertEquals(2, rows.getCount());
        View top = rows.getView(0, null, list);
        assertEquals("Maintenance tonight", ((TextView) top.findViewById(R.id.mumu_uc_message_title)).getText().toString());

        tapItem(list, 0);
        Fragment page = screen(host);
        assertTrue(page instanceof H5Fragment);
        String url = shadowOf((WebView) page.getView().findViewById(R.id.mumu_sdk_webverify_webview)).getLastLoadedUrl();
        // Row 0 is the second message added, so the page URL carries id 2 and the current user's
        // token as query parameters.
        assertTrue(url, url.contains("/api/v1/user/messages/2?"));
        assertTrue(url, url.contains("user_token=" + UserDataManager.getInstance().getLoginInfo().getToken()));
    }

    /**
     * Returns the controller, not the activity, so tests can drive pause, stop and destroy
     * themselves.
     */
    private ActivityController<LaunchActivity> userCenter(String action) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putString("launch_action", action);
        LaunchActivity.startWithTypeAndBundle(game, 3, extras);
        return follow(game, LaunchActivity.class);
    }

    @Test
    public void setAPasswordThenChangeItOnlyWithTheRightOldOne() throws Exception {
        // Saving the new password must finish the activity; the controller is then destroyed
        // before `change_psw` opens a new one.
        ActivityController<LaunchActivity> screen = userCenter("set_psw");
        LaunchActivity set = screen.get();
        ((TextView) set.findViewById(R.id.mumu_uc_password_setting)).setText("first-pass1");
        set.findViewById(R.id.mumu_uc_password_setting_button).performClick();
        idle();
        assertTrue(set.isFinishing());
        screen.pause().stop().destroy();

        LaunchActivity change = userCenter("change_psw").get();
        TextView old = change.findViewById(R.id.mumu_uc_modify_pw_old);
        ((TextView) change.findViewById(R.id.mumu_uc_modify_pw_new)).setText("second-pass2");
        View submit = change.findViewById(R.id.mumu_modify_password_button);
        // A wrong old password must keep the submit button visible and the screen open; only the
        // first password entered ("first-pass1") finishes it.
        old.setText("wrong-pass");
        submit.performClick();
        idle();
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertFalse(change.isFinishing());
        old.setText("first-pass1");
        submit.performClick();
        idle();
        assertTrue(change.isFinishing());
    }
}
