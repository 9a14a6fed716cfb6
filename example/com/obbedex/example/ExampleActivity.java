/*
 * Shows the order a game follows: splash, then init, then a login that starts only from init's
 * success callback. logout and quit are called from the game's own controls, and back press goes
 * through the SDK's quit dialog instead of closing the Activity directly.
 */
package com.obbedex.example;

import android.app.Activity;
import android.os.Bundle;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuQuitCallback;

/**
 * The example game's Activity: shows the SDK's splash, starts the SDK, logs in once it is ready,
 * offers logout, and asks the SDK before quitting on back. Each callback is printed.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before init, so the splash can be on screen while the SDK starts.
        MuMuApi.getInstance().splash(this);
        MuMuApi.getInstance().init(this, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                ExampleApplication.print("init onSuccess");
                // Login runs only from here, which keeps it from starting before the SDK is ready;
                // after a failed init no login is attempted.
                login();
            }

            @Override
            public void onFailed() {
                ExampleApplication.print("init onFailed");
            }
        });
    }

    public void login() {
        MuMuApi.getInstance().login(this, new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                // Concatenation prints any missing field as "null", so a partial result still
                // appears in full.
                ExampleApplication.print("login onEvent code=" + info.getCode() + " uid=" + info.getUid()
                        + " nickName=" + info.getNickName() + " token=" + info.getGameUserToken());
            }
        });
    }

    /** The game's "switch account" button. */
    public void logout() {
        MuMuApi.getInstance().logout(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone never closes the Activity; only the
        // dialog's confirm does.
        MuMuApi.getInstance().quit(this, new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                ExampleApplication.print("quit onConfirm");
                // The SDK is shut down before finish, while the Activity still exists.
                MuMuApi.getInstance().exit();
                finish();
            }

            @Override
            public void onCancel() {
                // Cancel leaves the game running with nothing to undo.
                ExampleApplication.print("quit onCancel");
            }
        });
    }
}
