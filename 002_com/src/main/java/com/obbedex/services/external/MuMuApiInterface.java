package com.obbedex.services.external;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface MuMuApiInterface {

	void init(Activity activity, boolean debug, @NonNull MuMuInitCallback callback);

	void pay(Activity activity, String orderId, String extGame, String productId, String productName, String productDesc,
             String payAmount, String extraInfo, String extraData, @NonNull MuMuPayCallback callback);

	void login(Activity activity, @NonNull MuMuLoginCallback callback);

	void quit(Activity activity, @NonNull MuMuQuitCallback callback);

	void logout(Activity activity);

	void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback);

	void exit();

	void uploadGameEvent(Activity activity, MuMuGameEventType type,String param1,String param2,String param3,String param4,String param5);
}
