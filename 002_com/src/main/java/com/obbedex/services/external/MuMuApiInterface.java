/*
 * Contract for the SDK's public entry points: initialisation, login and logout, payment, quitting,
 * event upload and splash. Results are delivered through the callback objects passed in.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obbedex.services.core.CallbackDispatcher;

public interface MuMuApiInterface {

	/**
	 * Sets the debug flag before delegating, so implementations see the mode already applied when
	 * the two-argument init runs.
	 */
	default void init(Activity activity, boolean debug, @NonNull MuMuInitCallback callback) {
		setDebugMode(debug);
		init(activity, callback);
	}

	void init(Activity activity, @NonNull MuMuInitCallback callback);

	void init(Activity activity, String appId, String appKey, boolean isDebug, @NonNull MuMuInitCallback callback);

	void setDebugMode(boolean isDebug);

	void pay(Activity activity, String orderId, String extGame, String productId, String productName, String productDesc,
             String payAmount, String extraInfo, String extraData, @NonNull MuMuPayCallback callback);

	void login(Activity activity, @NonNull MuMuLoginCallback callback);

	void registerLoginCallback();

	void quit(Activity activity, @NonNull MuMuQuitCallback callback);

	void logout(Activity activity);

	void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback);

	void exit();

	void kill();

	void uploadGameEvent(Activity activity, MuMuGameEventType type,String param1,String param2,String param3,String param4,String param5);

	void splash(@NonNull Activity activity);

	CallbackDispatcher getHandler();
}
