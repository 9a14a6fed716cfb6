/*
 * Tests the SDK's background work in a Robolectric app against the stub backend, using the server
 * and game fields that SdkState.GameTest provides. The upgrade tests have init offer a package,
 * tap the upgrade button, then check the byte ranges the server saw, the cache file and the
 * installer intent. The play-time test signs a player in, advances the clock five minutes and
 * checks the reports and the forced logout. The analytics test waits for the init event. The last
 * test drives the web verify page through its JS alert bridge. events holds the callbacks each
 * test asserts on.
 */
package com.obbedex.services.upgrade;

import static com.obbedex.services.SdkState.await;
import static com.obbedex.services.SdkState.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuInitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's background jobs: the game's upgrade download, anti-addiction time reports, analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends SdkState.GameTest {
    /**
     * Callback log; each test asserts its exact content.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The test app, used for its cache folder, strings, content resolver and the activities it
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package bytes the server serves; the tests compare the downloaded file against them byte
     * for byte.
     */
    private final byte[] apk = "PK-the-new-game-package-0123456789".getBytes();

    private void init() throws InterruptedException {
        // Both outcomes are logged so a test can assert which one happened.
        MuMuApi.getInstance().init(game, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init ok");
            }

            @Override
            public void onFailed() {
                events.add("init failed");
            }
        });
        // Runs init's posted work, including showing the upgrade screen when one is offered.
        idle();
    }

    /** Init offers the upgrade: its screen, and the file it downloads to. */
    private MultiLaunchActivity upgradeScreen(String md5) throws Exception {
        // Offers version code 2, named "2.0", with the given MD5; with null the test expects the
        // install to go ahead.
        server.offerPackage(2, "2.0", apk, md5);
        init();
        // The offer makes the game start MultiLaunchActivity, which follow creates.
        return SdkState.follow(game, MultiLaunchActivity.class).get();
    }

    private File part() {
        // The download target in the cache folder, named by the offered version name; the tests
        // write it in advance or check it was removed.
        return new File(app.getCacheDir(), "mumu_upgrade_2.0.apk");
    }

    @Test
    public void upgradeResumesThePartDownloadedChecksItAndOpensTheInstaller() throws Exception {
        MultiLaunchActivity screen = upgradeScreen(null);
        // Writes the first 10 bytes as a part download already on disk.
        try (FileOutputStream out = new FileOutputStream(part())) {
            out.write(apk, 0, 10);
        }
        // FileProvider keeps the folders of the first app it served; each test has an app of its own
        java.lang.reflect.Field served = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        served.setAccessible(true);
        ((java.util.Map<?, ?>) served.get(null)).clear();
        // Starts the download.
        screen.findViewById(R.id.mumu_sdk_upgrade_button).performClick();
        // await waits until the app starts an activity, the installer.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file holds the whole package: the 10 bytes already on disk plus the rest fetched.
        assertArrayEquals(apk, Files.readAllBytes(part().toPath()));
        // the installer, another app, reads the package through a content URI
        assertEquals("content", install.getData().getScheme());
        // Querying the content URI yields a row whose size column equals the package length.
        try (android.database.Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.length, file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
        // Exactly one request, for the range from byte 10 on, so the first 10 bytes were not
        // fetched again.
        assertEquals(Arrays.asList("bytes=10-"), server.getRanges());
        // After a finished download the button reads install.
        assertEquals(app.getString(R.string.mumu_sdk_upgrade_install),
                ((TextView) screen.findViewById(R.id.mumu_sdk_upgrade_button)).getText().toString());
    }

    @Test
    public void aPackageWhoseMd5DiffersIsDroppedAndRetryDownloadsItWhole() throws Exception {
        // The download here fails the MD5 check, as the assertions below show.
        MultiLaunchActivity screen = upgradeScreen("00000000000000000000000000000000");
        TextView button = screen.findViewById(R.id.mumu_sdk_upgrade_button);
        String retry = app.getString(R.string.mumu_sdk_upgrade_retry);
        button.performClick();
        // On failure the button switches to the retry text.
        await(() -> retry.equals(button.getText().toString()));
        // The failed file is deleted, so a retry cannot resume from it.
        assertFalse(part().exists());
        button.performClick();
        // The retry makes a second request.
        await(() -> server.getRanges().size() == 2);
        idle();
        // Both recorded requests are alike, so the retry fetched the file from the start as the
        // first request did.
        assertEquals(Arrays.asList("", ""), server.getRanges());
        // The second download fails too: its file is deleted and no installer is started.
        assertFalse(part().exists());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void playTimeIsReportedEveryFiveMinutesAndARefusalLogsThePlayerOut() throws Exception {
        init();
        // The global event callback is how the SDK tells the game of a forced logout.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(() -> events.add("logout"));
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        server.stop(); // the same backend, its SMS now readable here
        server = SdkState.serve(new PrintStream(sms, true));
        // login opens the login screen, where the player signs in with the code printed to sms.
        MuMuApi.getInstance().login(game, info -> events.add("login " + info.getCode()));
        ActivityController<LaunchActivity> login = SdkState.follow(game, LaunchActivity.class);
        SdkState.signInByMobile(login.get(), sms);
        // Destroys the login screen so only the game activity stays.
        login.pause().stop().destroy();
        assertEquals("[init ok, login 0]", events.toString());
        int before = server.getScreenTimes().size(); // an earlier test's session may end here

        // The next report gets a refusal carrying this message.
        server.refuseScreenTime("time is up for today");
        // Five minutes of looper time bring on the periodic report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> ShadowDialog.getLatestDialog() != null);
        // One report was made, with a played time above zero.
        assertEquals(before + 1, server.getScreenTimes().size());
        assertTrue(server.getScreenTimes().get(before) > 0);
        assertEquals("time is up for today",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_alert_text)).getText().toString());
        idle(); // a second more of play
        // Confirming the refusal alert logs the player out, which reaches the callback set above.
        ShadowDialog.getLatestDialog().findViewById(R.id.mumu_sdk_alert_confirm).performClick();
        idle();
        assertEquals("[init ok, login 0, logout]", events.toString());
        assertEquals(before + 2, server.getScreenTimes().size()); // and once more as play stops
    }

    @Test
    public void initsEventsReachTheAnalyticsHost() throws Exception {
        MuMuApi.getInstance().setDebugMode(false); // as a release build does
        init();
        // Analytics are not sent at once, so await polls until the server has one.
        await(() -> !server.getAnalytics().isEmpty());
        String sent = server.getAnalytics().get(0);
        // The body is JSON; the test checks for the init event name and the sdk field.
        assertTrue(sent, sent.contains("\"event\":\"init_sdk\""));
        assertTrue(sent, sent.contains("\"sdk\":\"mumusdk\""));
    }

    @Test
    public void theVerifyPageLoadsItsUrlAndHandsThePagesTicketBack() throws Exception {
        // Records what the verify page hands back through the SDK's handler.
        MuMuApiImpl.getInstance().getHandler().setVerifyCallback(new WebVerifyFragment.WebVerifyNavigation() {
            @Override
            public void onUrlChanged(String url) {
                events.add("verified " + url);
            }

            @Override
            public void onClose() {
                events.add("closed");
            }
        });
        MultiLaunchActivity.startUrlDialog(game, "https://webapp.example/verify?ticket=t1", true); // as LoginResultWaiter does
        MultiLaunchActivity page = SdkState.follow(game, MultiLaunchActivity.class).get();
        WebView web = page.findViewById(R.id.mumu_sdk_webverify_webview);
        // The page loads the URL exactly as given, ticket included.
        assertEquals("https://webapp.example/verify?ticket=t1", shadowOf(web).getLastLoadedUrl());
        // The page calls the SDK through an alert whose message is JSON naming a method and its
        // argument; onVerify passes arg1 to onUrlChanged.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "{\"method\":\"onVerify\",\"arg1\":\"answer\"}",
                new JsResult(r -> { }));
        idle();
        assertEquals("[verified answer]", events.toString());
        // After handing the ticket back the page closes.
        assertTrue(page.isFinishing());
    }

}
