/*
 * Stand-in for the QuickSDK framework's extended-function adapter interface (outside code, not
 * served by a registry): the members the project's ExtendAdapter implements.
 */
package com.quicksdk.apiadapter;

import android.app.Activity;

import com.quicksdk.BaseCallBack;

public interface IExtendAdapter {
    String callFunction(Activity activity, int funcCode);

    void callFunctionWithParams(Activity activity, int funcCode, Object... params);

    void callFunctionWithParamsCallBack(Activity activity, int funcCode, BaseCallBack callBack, Object... params);

    boolean isFunctionSupported(int funcCode);
}
