package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obbedex.example.ExampleActivity;
import com.obbedex.example.ExampleApplication;
import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.network.RetrofitClient;
import com.obbedex.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs the example game (example/) under Robolectric against the stand-in backend, doing what a
 * player would: start the game, sign in with a mobile number and the SMS code, switch account
 * (logout), then press back and confirm quitting. The example prints each SDK callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();

    /** Lets the UI and the requests on worker threads run for a while. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens the SDK screen the game was asked to start. */
    private static ActivityController<LaunchActivity> follow(Activity from) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<LaunchActivity> screen = Robolectric.buildActivity(LaunchActivity.class, next).setup();
        idle();
        return screen;
    }

    /** Ends a screen that has finished itself, as the system would. */
    private static void close(ActivityController<LaunchActivity> screen) {
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(0, new PrintStream(sms, true)).start();
        System.setProperty(RetrofitClient.SERVER_HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            idle();

            ActivityController<LaunchActivity> screen = follow(game);
            Activity login = screen.get();
            ((TextView) login.findViewById(R.id.mumu_login_account)).setText("13800000000");
            login.findViewById(R.id.mumu_login_captcha_button).performClick();
            idle();
            String code = sms.toString().replaceAll("(?s).*code is (\\d+).*", "$1");
            ((TextView) login.findViewById(R.id.mumu_login_captcha)).setText(code);
            login.findViewById(R.id.mumu_login_button).performClick();
            idle();
            close(screen);

            game.logout();
            idle();

            game.onBackPressed();
            screen = follow(game);
            screen.get().findViewById(R.id.mumu_sdk_exit_confirm).performClick();
            idle();
            close(screen);
        } finally {
            System.clearProperty(RetrofitClient.SERVER_HOST_PROPERTY);
            server.stop();
        }
    }
}
