/*
 * Drives LaunchActivity as the SDK opens it from a game activity and checks its BaseActivity
 * behaviour: named back-stack pops, back-key routing, and how login and pay results are handed on.
 * Each test asks MuMuApiImpl or a LaunchActivity starter for a screen. launched() then builds the
 * activity from the intent the game was last asked to start. idle() advances the main looper and
 * tears down a finishing activity, which is when results held back until the page closes get
 * delivered. The shown field is shared by these two helpers and holds the page still open.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obbedex.services.SdkState;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.pay.GoodsInfoPayFragment;
import com.obbedex.services.quit.QuitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BaseActivity's back stack, back key and result dispatch, on LaunchActivity as the SDK starts it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends SdkState.GameTest {
    /**
     * Callback invocations in call order; tests compare its toString, such as "[cancel]".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Controller of the LaunchActivity now showing; idle() destroys it and sets this to null once
     * it is finishing.
     */
    private ActivityController<LaunchActivity> shown;

    /** The LaunchActivity the game's last call started, shown. */
    private LaunchActivity launched() {
        // getNextStartedActivity consumes the intent, so each call picks up the start made since
        // the previous one.
        Intent intent = shadowOf(game).getNextStartedActivity();
        shown = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        LaunchActivity la = shown.get();
        idle();
        return la;
    }

    /** Runs the main looper past the close animation; a closed page is then gone, as its window would be. */
    private void idle() {
        // Advancing a second of looper time lets posted and delayed work, such as close
        // animations, run before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finishing pages are paused, stopped and destroyed as the system would; the login and pay
        // tests rely on results arriving only at this point.
        if (shown != null && shown.get().isFinishing()) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    private static Fragment current(LaunchActivity la) {
        // Transactions commit asynchronously, so pending ones run first or the lookup would still
        // see the previous screen.
        la.getSupportFragmentManager().executePendingTransactions();
        return la.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    @Test
    public void backStackAndBackKey() {
        // Quit starts LaunchActivity on the quit screen; the callback records confirm or cancel
        // for the back-key check below.
        MuMuApiImpl.getInstance().quit(game, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                events.add("confirm");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        LaunchActivity la = launched();
        FragmentManager fm = la.getSupportFragmentManager();
        Fragment quit = current(la);
        assertTrue(quit instanceof QuitFragment);

        Fragment a = new Fragment();
        Fragment b = new Fragment();
        // Three screens named a, b and c go on the back stack above the quit screen, three entries
        // in all.
        la.showFragmentAnimatedNamed(a, true, "a");
        la.showFragmentAnimatedNamed(b, true, "b");
        la.showFragmentAnimatedNamed(new Fragment(), true, "c");
        current(la);
        // Popping to b removes only what lies above it, c, leaving a and b: two entries with b
        // current.
        la.popBackStackTo("b");
        assertSame(b, current(la));
        assertEquals(2, fm.getBackStackEntryCount());
        // The inclusive pop removes a and everything above it, emptying the stack and bringing the
        // quit screen back.
        la.popBackStackInclusive("a");
        assertSame(quit, current(la));
        assertEquals(0, fm.getBackStackEntryCount());

        Fragment pushed = new Fragment();
        // pushFragment replaces the screen without a back-stack entry, so the count stays zero.
        la.pushFragment(pushed);
        assertSame(pushed, current(la));
        assertEquals(0, fm.getBackStackEntryCount());
        // With no entries to pop, a null target leaves the pushed screen in place.
        la.popBackStackTo(null);
        assertSame(pushed, current(la));

        // A screen that is no BackPressHandler lets the key pop the back stack.
        la.slideToFragment(quit = QuitFragment.newInstance(), false);
        // A plain, unnamed screen on the back stack above the new quit screen gives the key one
        // entry to pop.
        la.showFragmentAnimatedNamed(new Fragment(), true, null);
        current(la);
        la.onBackPressed();
        assertSame(quit, current(la));
        assertFalse(la.isFinishing());
        // The quit screen takes the key as its cancel button.
        la.onBackPressed();
        // The cancel reaches the game only after idle() has run the looper and closed the page.
        idle();
        assertEquals("[cancel]", events.toString());
        assertTrue(la.isFinishing());

        LaunchActivity.startPrivacyDialog(game, "terms");
        LaunchActivity privacy = launched();
        // On the privacy dialog's page the back key does not finish the activity.
        privacy.onBackPressed();
        idle();
        assertFalse(privacy.isFinishing());
    }

    @Test
    public void loginResultsReachTheGameOnceThePageHasClosed() {
        // This local callback named game hides the activity field, hence this.game in the login
        // calls.
        MuMuLoginCallback game = new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                events.add(info.getCode() + " " + info.getMsg() + " " + info.getUid());
            }
        };
        MuMuApiImpl.getInstance().login(this.game, game);
        LaunchActivity la = launched();
        la.finishWithLoginError("cancelled");
        // The error is held while the page is open: nothing is recorded until idle() closes it.
        assertTrue(events.isEmpty());
        idle();
        // Traced: code 1 for the error, msg "cancelled", and a null uid since no account was
        // given.
        assertEquals("[1 cancelled null]", events.toString());
        assertTrue(la.isFinishing());

        MuMuApiImpl.getInstance().login(this.game, game);
        la = launched();
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setUid("g7");
        info.setMsg("ok");
        la.finishWithLoginInfo(info);
        idle();
        // The second result comes with code 0 and the msg and uid set on info, appended after the
        // first.
        assertEquals("[1 cancelled null, 0 ok g7]", events.toString());
    }

    @Test
    public void payResultsReachTheGameUnlessThePayCameFromAWebPage() {
        MuMuPayCallback callback = new MuMuPayCallback() {
            @Override
            public void onFinished(int code) {
                events.add("pay " + code);
            }
        };
        // No signed-in account: the pay is cancelled at once.
        MuMuApiImpl.getInstance().pay(game, "o1", "p1", "gem", "6.00", "http://cb", "", "s1", "r1", callback);
        // Without a saved signed-in account the page finishes straight away and the callback gets
        // code 1.
        LaunchActivity la = launched();
        assertTrue(la.isFinishing());
        assertEquals("[pay 1]", events.toString());

        LoginInfo info = new LoginInfo();
        info.setUid(7);
        info.setToken("token7");
        info.setLogin(true);
        // Saving a signed-in LoginInfo lets the next pay open the goods screen.
        UserDataManager.getInstance().saveLoginInfo(info);
        MuMuApiImpl.getInstance().pay(game, "o2", "p1", "gem", "6.00", "http://cb", "", "s1", "r1", callback);
        la = launched();
        assertTrue(current(la) instanceof GoodsInfoPayFragment);
        // Const.PayResult.SUCCESS reaches the game's callback as code 0, appended after the
        // earlier cancel.
        la.dispatchPayResult(Const.PayResult.SUCCESS, true);
        idle();
        assertEquals("[pay 1, pay 0]", events.toString());

        // A pay started from a web page answers the page through the activity result instead.
        UserDataManager.getInstance().saveLoginInfo(info); // the stand-in had refused the made-up token
        // The seventh argument, "from_web", marks this pay as started from a web page.
        MuMuApiImpl.getInstance().pay(game, "o3", "p1", "gem", "6.00", "http://cb", "from_web", "s1", "r1", callback);
        la = launched();
        la.dispatchPayResult(Const.PayResult.SUCCESS, true);
        idle();
        // No new callback entry: the activity result carries RESULT_CODE_PAY, the order id o3 and
        // PayResult 0 instead.
        assertEquals("[pay 1, pay 0]", events.toString());
        assertEquals(BaseActivity.RESULT_CODE_PAY, shadowOf(la).getResultCode());
        assertEquals("o3", shadowOf(la).getResultIntent().getStringExtra("app_order_id"));
        assertEquals(0, shadowOf(la).getResultIntent().getIntExtra("PayResult", -1));
    }
}
