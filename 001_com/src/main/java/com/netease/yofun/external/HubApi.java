/*
 * Declares the SDK's entry points: listener registration, access to the Application and ApiInfo,
 * and application attach and create hooks. It also declares per-activity splash, login, logout,
 * pay and quit requests, which correspond to the HubAction callbacks.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

public interface HubApi {

    void register(HubAction action);

    void unregister(HubAction action);

    Application getApplication();

    void setDebugMode(boolean debug);

    ApiInfo getInfo();

    void applicationAttach(Application app);

    void applicationCreate(Application app);

    void quit(Activity activity);

    void splashCreate(Activity activity);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, PayInfo payInfo);

}
