/*
 * Robolectric tests that drive the SDK's public entry points the way a game would, and check what
 * the game sees: init callbacks, screens the game starts, dialogs, the floating ball's window
 * position, and the logout callback. Each test begins with SdkState.reset and a fresh StubServer
 * that writes into sms, and tearDown stops that server. Callbacks append short strings to events,
 * and most assertions compare events.toString() with an expected list, so one assertion checks
 * both which callbacks fired and their order. After each asynchronous call, idle() runs before
 * anything is asserted.
 */
package com.obbedex.services.external;

import static com.obbedex.services.SdkState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.UserDataManager;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start, driven through MuMuApi as a game calls it, against the stand-in backend: init
 * (privacy consent, upgrade check), splash, logout, the floating ball, kill and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class MuMuApiJobsTest {
    /**
     * The stub server writes into this buffer through an autoflushing PrintStream, so anything it
     * prints with println is in the buffer at once. signIn passes the buffer, together with the
     * login screen, to SdkState.signInByMobile.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    /**
     * An ordered record of callbacks. Its toString form, for example "[init ok, login 0, logout]",
     * is the value the tests assert against.
     */
    private final List<String> events = new ArrayList<>();
    private StubServer server;
    private Activity game;

    /**
     * One callback is shared by all tests. Because a failure would record "init failed", asserting
     * exactly "[init ok]" also proves that onFailed did not run.
     */
    private final MuMuInitCallback init = new MuMuInitCallback() {
        @Override
        public void onSuccess() {
            events.add("init ok");
        }

        @Override
        public void onFailed() {
            events.add("init failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        // The server is started for each test and stopped in tearDown, so no test sees backend
        // state left by another.
        server = SdkState.serve(new PrintStream(sms, true));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        SdkState.stop(server);
    }

    /**
     * Returns a controller for the activity of the given type that the SDK started from this
     * test's game activity.
     */
    private <T extends Activity> ActivityController<T> follow(Class<T> type) throws InterruptedException {
        return SdkState.follow(game, type);
    }

    /**
     * This assertion holds only when events is empty on entry, which is why
     * initAfterKillStartsTheSdkAgain clears the list before calling this a second time.
     */
    private void initOk() throws InterruptedException {
        MuMuApi.getInstance().init(game, init);
        idle();
        assertEquals("[init ok]", events.toString());
    }

    /** The player signs in on the SDK's login screen with a mobile number and the SMS code. */
    private void signIn() throws InterruptedException {
        // The code in the login callback is 0 after a successful sign-in. Tests that follow this
        // helper expect "login 0" in events.
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        ActivityController<LaunchActivity> screen = follow(LaunchActivity.class);
        SdkState.signInByMobile(screen.get(), sms);
        // After sign-in the screen is taken through pause, stop and destroy, so no login screen
        // stays alive into the steps that follow.
        screen.pause().stop().destroy();
    }

    @Test
    public void initAsksPrivacyConsentThenChecksUpgradeAndSucceeds() throws Exception {
        // The privacy text is given as HTML. The tips view shows only "terms", so the markup is
        // rendered and not shown raw.
        server.setPrivacy(1000L, "https://webapp.example/privacy", "<b>terms</b>");
        server.offerUpgrade(2, "2.0", "faster", "http://127.0.0.1:1/game.apk");
        MuMuApi.getInstance().init(game, init);
        idle();
        // Nothing is reported yet: init waits on the consent screen before calling onSuccess.
        assertTrue(events.isEmpty());

        LaunchActivity privacy = follow(LaunchActivity.class).get();
        assertEquals("terms", ((TextView) privacy.findViewById(R.id.mumu_sdk_tips)).getText().toString());
        privacy.findViewById(R.id.mumu_sdk_confirm).performClick();
        idle();
        assertTrue(privacy.isFinishing());
        assertEquals("[init ok]", events.toString());

        // The upgrade screen opens after consent is given, and its title carries the offered
        // version name, "2.0".
        MultiLaunchActivity upgrade = follow(MultiLaunchActivity.class).get();
        String title = ((TextView) upgrade.findViewById(R.id.mumu_sdk_upgrade_title)).getText().toString();
        assertTrue(title, title.contains("2.0"));

        // Accepted once: the next init goes straight on.
        events.clear();
        MuMuApi.getInstance().init(game, init);
        idle();
        assertEquals("[init ok]", events.toString());
    }

    @Test
    public void declinedPrivacyEndsTheGameActivityWithoutACallback() throws Exception {
        server.setPrivacy(1000L, "https://webapp.example/privacy", "terms");
        MuMuApi.getInstance().init(game, init);
        idle();
        LaunchActivity privacy = follow(LaunchActivity.class).get();
        privacy.findViewById(R.id.mumu_sdk_cancel).performClick();
        // Cancelling asks for confirmation in a dialog. Confirming it finishes the consent screen
        // and the game itself, with neither callback called and no further activity started.
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.mumu_sdk_dialog_confirm).performClick();
        idle();
        assertTrue(privacy.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(events.isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void initWithoutAppIdInTheManifestThrows() {
        // With the app id key removed from the application meta-data, init throws at once with
        // this exact message, before any callback runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData.remove("mumu.sdk.app_id");
        RuntimeException e = assertThrows(RuntimeException.class, () -> MuMuApi.getInstance().init(game, init));
        assertEquals("Please Config the meta-data: mumu.sdk.app_id in AndroidManifest.xml", e.getMessage());
        assertTrue(events.isEmpty());
    }

    @Test
    public void splashShowsThenClosesItself() {
        MuMuApi.getInstance().splash(game);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // Still showing at 2900 ms and gone by 3100 ms, so the splash closes itself between 2.9 s
        // and 3.1 s after it appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
    }

    @Test
    public void logoutTellsTheGameAndKeepsTheAccountLoggedOut() throws Exception {
        initOk();
        // The global event callback records "logout", which the test expects after the init and
        // login entries.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(() -> events.add("logout"));
        signIn();
        assertTrue(UserDataManager.getInstance().getLoginInfo().isLogin());

        MuMuApi.getInstance().logout(game);
        idle();
        assertEquals("[init ok, login 0, logout]", events.toString());
        assertFalse(UserDataManager.getInstance().getLoginInfo().isLogin());
    }

    @Test
    public void floatingBallShowsAfterLoginSnapsDragsOpensUserCenterAndHidesOnLogout() throws Exception {
        initOk();
        signIn();
        MuMuFloatingManager.MuMuFloating floating = MuMuFloatingManager.getInstance().getFloating();
        assertNotNull(floating);
        View ball = floating.getView();
        assertTrue(ball.isAttachedToWindow());
        // Example: on a 1080 px wide display with a 150 px ball, the drag ends at x = 910. After
        // the snap the window x must be 930, flush with the right edge, and y must be 100.
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        int size = floating.getFloatingView().getViewWidth();

        // Dragged towards the right, it snaps to the right edge once let go.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, width - size - 20, 200);
        touch(ball, MotionEvent.ACTION_UP, width - size - 20, 200);
        // 400 ms is enough time for the snap animation to finish before the layout params are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(width - size, at.x);
        assertEquals(100, at.y);

        // A tap opens the user center page.
        shadowOf(game).getNextStartedActivity();
        // A down and an up at the same point, with no move between them, count as a tap. The page
        // opened is H5LaunchActivity with launch_type 0 and a non-null url.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 300);
        touch(ball, MotionEvent.ACTION_UP, 300, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(H5LaunchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("launch_type", -1));
        assertNotNull(page.getStringExtra("url"));

        MuMuApi.getInstance().logout(game);
        shadowOf(Looper.getMainLooper()).idle();
        // On logout the ball's view is taken out of the window.
        assertFalse(ball.isAttachedToWindow());
    }

    /**
     * Builds an event with downTime, eventTime and metaState all 0, and dispatches it straight to
     * the view. The event is recycled afterwards, because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void exitLeavesTheSdkUpAndKillReleasesIt() throws Exception {
        initOk();
        MuMuApi.getInstance().setMuMuGlobalEventCallback(() -> events.add("logout"));
        // After exit, logout still reaches the global callback and the Application is still
        // available, so exit does not tear the SDK down.
        MuMuApi.getInstance().exit();
        MuMuApi.getInstance().logout(game);
        assertEquals("[init ok, logout]", events.toString());
        assertTrue(MuMuApiImpl.getApplication() instanceof Application);

        // After kill the implementation reports that it is released and getApplication throws
        // IllegalAccessError. A later logout reaches no callback, so events stays unchanged.
        MuMuApi.getInstance().kill();
        assertTrue(MuMuApiImpl.getInstance().isReleased());
        assertThrows(IllegalAccessError.class, MuMuApiImpl::getApplication);
        MuMuApi.getInstance().logout(game);
        assertEquals("[init ok, logout]", events.toString());
    }

    @Test
    public void initAfterKillStartsTheSdkAgain() throws Exception {
        // After kill, a second init reports success exactly once, the same as the first.
        initOk();
        MuMuApi.getInstance().kill();
        events.clear();
        initOk();
    }

    @Test
    public void aBallLetGoJustBeforeLogoutOrTheGameEndingStopsSnapping() throws Exception {
        initOk();
        signIn();
        View ball = MuMuFloatingManager.getInstance().getFloating().getView();
        // A short drag from x 10 to 60 starts the snap.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 100);
        touch(ball, MotionEvent.ACTION_UP, 60, 100);
        MuMuApi.getInstance().logout(game); // within the 300 ms snap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The test passes if the snap, still running after the ball has been removed, throws
        // nothing.
        assertFalse(ball.isAttachedToWindow());

        // Second case: the ball is shown on another activity, dragged, and that activity is
        // destroyed during the snap. There is no assertion, so the test only checks that nothing
        // throws while the looper runs.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        MuMuFloatingManager.getInstance().show(other.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ball = MuMuFloatingManager.getInstance().getFloating().getView();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 100);
        touch(ball, MotionEvent.ACTION_UP, 60, 100);
        other.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
