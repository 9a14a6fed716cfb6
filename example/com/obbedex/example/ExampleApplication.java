package com.obbedex.example;

import android.app.Application;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;

/**
 * The example game's Application: it hears the SDK's global events for the whole game (a logout
 * from the game or from the SDK's own pages) and prints each callback.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout() {
                print("onLogout");
            }
        });
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
