package example;

import static com.obbedex.services.SdkState.follow;
import static com.obbedex.services.SdkState.idle;

import com.obbedex.example.ExampleActivity;
import com.obbedex.example.ExampleApplication;
import com.obbedex.services.R;
import com.obbedex.services.SdkState;
import com.obbedex.services.activity.LaunchActivity;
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

    /** Ends a screen that has finished itself, as the system would. */
    private static void close(ActivityController<LaunchActivity> screen) {
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = SdkState.serve(new PrintStream(sms, true));
        try {
            ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            idle();

            ActivityController<LaunchActivity> screen = follow(game, LaunchActivity.class);
            SdkState.signInByMobile(screen.get(), sms);
            close(screen);

            game.logout();
            idle();

            game.onBackPressed();
            screen = follow(game, LaunchActivity.class);
            screen.get().findViewById(R.id.mumu_sdk_exit_confirm).performClick();
            idle();
            close(screen);
        } finally {
            SdkState.stop(server);
        }
    }
}
