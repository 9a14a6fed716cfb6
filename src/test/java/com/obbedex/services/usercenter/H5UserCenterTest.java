/*
 * Tests the H5 user center and holds the static helpers that the package's other user-center tests
 * share: start and stop, signIn, follow, promptResult and the SignedIn base. start resets the
 * shared SMS buffer and starts the SDK. follow creates each screen a test opens and records it in
 * SCREENS, and stop destroys the ones still alive before stopping the SDK. The tests open the page
 * by tapping the floating ball, then feed the page's prompt and alert calls to the web view's
 * clients. They check the screens, results and script the SDK answers with.
 */
package com.obbedex.services.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.view.MuMuFloatingManager;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The H5 user center a signed-in player opens from the floating ball, and the page's calls into the SDK. */
@RunWith(RobolectricTestRunner.class)
public class H5UserCenterTest {
    /**
     * Callback log of the alert tests.
     */
    private final List<String> events = new ArrayList<>();
    /** What the stand-in prints: the SMS codes it sends. */
    static final ByteArrayOutputStream SMS = new ByteArrayOutputStream();
    /** The SDK screens a test opened; closed after it, so none outlives its test in the SDK's activity list. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();
    private StubServer server;
    private Activity game;

    /** A fresh SDK and stand-in whose printed SMS the tests read. */
    static StubServer start() throws Exception {
        // Clears codes printed in an earlier test so signInWith reads only this test's code.
        SMS.reset();
        return SdkState.start(new PrintStream(SMS, true));
    }

    static void stop(StubServer server) throws Exception {
        // Destroys each screen still alive; screens a test destroyed itself are skipped.
        for (ActivityController<?> c : SCREENS) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        // Cleared so the next test's list starts empty; SCREENS is static and shared by every
        // class that uses follow.
        SCREENS.clear();
        SdkState.stop(server);
    }

    @Before
    public void setUp() throws Exception {
        server = start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    /**
     * Lets other tests reach SdkState.idle through this class.
     */
    static void idle() throws InterruptedException {
        SdkState.idle();
    }

    /** Init, then sign in on the SDK's login screen with a mobile number and its SMS code. */
    static void signIn(Activity game) throws InterruptedException {
        MuMuApi.getInstance().init(game, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        });
        idle();
        // The login result is ignored; callers need only the signed-in state.
        MuMuApi.getInstance().login(game, info -> { });
        ActivityController<LaunchActivity> screen = follow(game, LaunchActivity.class);
        signInWith(screen.get(), "13800000000");
        // The login screen is destroyed right away; it is in SCREENS, and stop skips it as already
        // destroyed.
        screen.pause().stop().destroy();
    }

    /** On the login screen: the mobile number, the SMS code the stand-in sent, sign in. */
    static void signInWith(LaunchActivity login, String mobile) throws InterruptedException {
        SdkState.signInByMobile(login, SMS, mobile);
    }

    /** Opens the SDK screen that from last asked to start, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws InterruptedException {
        ActivityController<T> screen = SdkState.follow(from, type);
        // Registered so stop destroys it if the test leaves it open.
        SCREENS.add(screen);
        return screen;
    }

    /** Base of the native user-center tests: a fresh SDK and stand-in, a game activity, a signed-in player. */
    abstract static class SignedIn {
        protected StubServer server;
        protected Activity game;

        @Before
        public void signInFirst() throws Exception {
            server = start();
            game = Robolectric.buildActivity(Activity.class).setup().get();
            // Every subclass test starts with a signed-in player.
            signIn(game);
        }

        @After
        public void stopAfter() throws Exception {
            stop(server);
        }
    }

    /** A prompt answer as the web view would hand it to the page. */
    static JsPromptResult promptResult() {
        // The no-op receiver leaves the answer text in the result for the test to read.
        return new JsPromptResult(r -> { });
    }

    private H5LaunchActivity openByBallTap() throws InterruptedException {
        signIn(game);
        // The floating ball's view is read after sign-in.
        View ball = MuMuFloatingManager.getInstance().getFloating().getView();
        // Drops the game's next started intent so that follow below gets the page the tap opens.
        shadowOf(game).getNextStartedActivity();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and an UP at the same point and time make a tap rather than a drag.
            MotionEvent e = MotionEvent.obtain(0, 0, action, 300, 300, 0);
            ball.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        H5LaunchActivity page = follow(game, H5LaunchActivity.class).get();
        // Drains every intent the page has started for result, so tests that check
        // getNextStartedActivityForResult see only what their own calls start.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            continue;
        }
        return page;
    }

    @Test
    public void ballTapLoadsTheEntryPageWhichGetsItsWebToken() throws Exception {
        H5LaunchActivity page = openByBallTap();
        WebViewEx web = page.findViewById(R.id.mumu_sdk_activity_full_web);
        // The page opens at the web app's entry URL.
        assertEquals("https://webapp.example/", shadowOf(web).getLastLoadedUrl());

        // Once the page is a quarter loaded the SDK injects its bridge, config filled in.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // 30 percent progress passes the point where the SDK loads its bridge as a javascript:
        // URL.
        chrome.onProgressChanged(web, 30);
        String bridge = shadowOf(web).getLastLoadedUrl();
        assertTrue(bridge, bridge.startsWith("javascript:window.mumu_sdk"));
        // The bridge carries the SDK config as JSON: its version, debug mode off and app type
        // game.
        assertTrue(bridge, bridge.contains("{\"version\":\"3.2.18\",\"debug_mode\":false,\"app_type\":\"game\"}"));

        JsPromptResult answer = promptResult();
        // A prompt in the mumu_sdk scheme is handled by the SDK, hence true.
        assertTrue(chrome.onJsPrompt(web, "https://webapp.example/", "mumu_sdk://get_cookies", "", answer));
        idle();
        // The SDK sets a web_token cookie for the app's domain and answers the prompt with it.
        String cookie = CookieManager.getInstance().getCookie("webapp.example");
        assertNotNull(cookie);
        assertTrue(cookie, cookie.startsWith("web_token="));
        assertTrue(answer.getStringResult(), answer.getStringResult().contains(cookie));

        // A failed load offers a retry, which loads the page again with the screen shown.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "https://webapp.example/");
        assertEquals(View.VISIBLE, page.findViewById(R.id.mumu_sdk_full_refresh_container).getVisibility());
        // The refresh button loads the entry URL again and makes the page view visible.
        page.findViewById(R.id.mumu_sdk_full_refresh_btn).performClick();
        assertEquals("https://webapp.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getRootView().getVisibility());
    }

    @Test
    public void pageSettingAndMessageOpenTheAccountMenuAndMessagesOverThePage() throws Exception {
        H5LaunchActivity page = openByBallTap();
        WebViewEx web = page.findViewById(R.id.mumu_sdk_activity_full_web);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each row pairs a prompt URL with the launch_type the native screen is expected to open
        // with.
        String[][] cases = {{"mumu_sdk://setting", "5"}, {"mumu_sdk://message", "6"}};
        for (String[] c : cases) {
            JsPromptResult answer = promptResult();
            assertTrue(chrome.onJsPrompt(web, "https://webapp.example/", c[0], "", answer));
            // The prompt is answered with code 0 as the screen opens.
            assertTrue(answer.getStringResult(), answer.getStringResult().contains("\"code\":0"));
            ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(LaunchActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals(Integer.parseInt(c[1]), opened.intent.getIntExtra("launch_type", -1));
            // The page hides itself while the native screen is up.
            assertEquals(View.GONE, page.getRootView().getVisibility());
            // A cancel result brings the page back into view.
            shadowOf(page).receiveResult(opened.intent, BaseActivity.RESULT_CODE_CANCEL, null);
            assertEquals(View.VISIBLE, page.getRootView().getVisibility());
        }
    }

    @Test
    public void pagePayOpensTheSdkPaymentAndHandsItsResultBackToThePage() throws Exception {
        H5LaunchActivity page = openByBallTap();
        WebViewEx web = page.findViewById(R.id.mumu_sdk_activity_full_web);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Every field a page pay needs; callback_url is percent-encoded in the query.
        String pay = "mumu_sdk://pay?app_order_id=o1&product_id=p1&product_name=Gems&price=6.00"
                + "&callback_url=http%3A%2F%2Fgame.example%2Fpaid&pay_type=1&pay_coin=60&free_coin=5";

        // A request short of a field is refused at once, and nothing opens.
        JsPromptResult refused = promptResult();
        // Removing pay_type leaves a required field missing.
        chrome.onJsPrompt(web, "https://webapp.example/", pay.replace("&pay_type=1", ""), "", refused);
        // A refused request is answered with code -1.
        assertTrue(refused.getStringResult(), refused.getStringResult().contains("\"code\":-1"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        JsPromptResult answer = promptResult();
        chrome.onJsPrompt(web, "https://webapp.example/", pay, "", answer);
        assertTrue(answer.getStringResult(), answer.getStringResult().contains("\"code\":0"));
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        // launch_type 2 opens the pay flow, with custom_data "from_web", which PayJobsTest's web
        // coin test also passes.
        assertEquals(2, opened.getIntExtra("launch_type", -1));
        assertEquals("from_web", opened.getStringExtra("custom_data"));
        assertEquals("Gems", opened.getStringExtra("product_name"));
        // pay_coin arrives as an int parsed from the query.
        assertEquals(60, opened.getIntExtra("pay_coin", -1));

        // A pay result as the pay screen sends one: the order id and PayResult 0.
        Intent paid = new Intent().putExtra("app_order_id", "o1").putExtra("PayResult", 0);
        shadowOf(page).receiveResult(opened, BaseActivity.RESULT_CODE_PAY, paid);
        // The SDK forwards it to the page by evaluating onPayResult with a JSON object naming the
        // order.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:onPayResult({"));
        assertTrue(js, js.contains("o1"));
    }

    @Test
    public void pageAlertsCallTheSdkByMethodName() throws Exception {
        H5LaunchActivity page = openByBallTap();
        WebViewEx web = page.findViewById(R.id.mumu_sdk_activity_full_web);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JsResult.ResultReceiver receiver = r -> { };

        // userCenter with arg1 wallet opens a new H5LaunchActivity with launch_type 3, at the
        // entry URL plus the wallet route.
        chrome.onJsAlert(web, "", "{\"method\":\"userCenter\",\"arg1\":\"wallet\"}", new JsResult(receiver));
        H5LaunchActivity walletPage = follow(page, H5LaunchActivity.class).get();
        assertEquals(3, walletPage.getIntent().getIntExtra("launch_type", -1));
        WebViewEx walletWeb = walletPage.findViewById(R.id.mumu_sdk_activity_full_web);
        assertEquals("https://webapp.example/#/sdk/wallet", shadowOf(walletWeb).getLastLoadedUrl());

        JsResult unknown = new JsResult(receiver);
        chrome.onJsAlert(web, "", "{\"method\":\"noSuchMethod\"}", unknown);
        // An unknown method cancels the alert and leaves the page open.
        assertTrue(shadowOf(unknown).wasCancelled());
        assertFalse(page.isFinishing());
        JsResult close = new JsResult(receiver);
        chrome.onJsAlert(web, "", "{\"method\":\"closeWindow\"}", close);
        idle();
        // closeWindow confirms the alert and finishes the page.
        assertFalse(shadowOf(close).wasCancelled());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageLinkOpensInTheSdkWebScreenWhichRetriesAFailedLoadAndCloses() throws Exception {
        H5LaunchActivity page = openByBallTap();
        WebViewEx web = page.findViewById(R.id.mumu_sdk_activity_full_web);
        String link = "https://webapp.example/#/sdk/news";
        // jumpLink opens the link in MultiLaunchActivity's web view.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "{\"method\":\"jumpLink\",\"arg1\":\"" + link + "\"}",
                new JsResult(r -> { }));
        MultiLaunchActivity screen = follow(page, MultiLaunchActivity.class).get();
        WebViewEx linked = screen.findViewById(R.id.mumu_sdk_webverify_webview);
        assertEquals(link, shadowOf(linked).getLastLoadedUrl());

        shadowOf(linked).getWebViewClient().onReceivedError(linked, -2, "offline", link);
        View retry = screen.findViewById(R.id.mumu_sdk_refresh_container);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Loading another URL first means the check below passes only if retry reloads the link.
        linked.loadUrl("about:blank");
        screen.findViewById(R.id.mumu_sdk_refresh_btn).performClick();
        // Retry loads the failed link again and shows the web view.
        assertEquals(link, shadowOf(linked).getLastLoadedUrl());
        assertEquals(View.VISIBLE, linked.getVisibility());

        // The close button finishes the link screen.
        screen.findViewById(R.id.mumu_sdk_h5_close).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
