/*
 * Handles the extension calls for function code 105 by reporting the current user's real-name and
 * age status. setAdultChannel and setAgeChannel store the values, and each of the three
 * callFunction variants with code 105 calls reportUserInfo. That method builds a JSON report,
 * hands it to the callback when one is given, writes the flags into the user info, and passes that
 * user info to Extend's plugin call. Other codes are only logged, and nothing is reported while
 * getUserInfo returns null.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.apiadapter.IExtendAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAdapter implements IExtendAdapter {
    private static final boolean debugEnabled = true;
    /**
     * Copied from ActivityAdapter.channelTag when the singleton is built, so it keeps the tag as
     * it was at that moment.
     */
    private String logTag = ActivityAdapter.channelTag;
    /**
     * Both fields keep their defaults (false and 0) until their setters are called, and
     * reportUserInfo sends whatever they hold.
     */
    private boolean adultChannel;
    private int ageChannel;

    /**
     * Example: adultChannel true and ageChannel 20 give JSON with age 20 and realName true. The
     * user info then gets realName "1" and age "18".
     */
    private void reportUserInfo(Activity activity, BaseCallBack mcallback) {
        Log.d(logTag, "UserAdapter.getInstance().getUserInfo(activity)========="
                + UserAdapter.getInstance().getUserInfo(activity));
        if (UserAdapter.getInstance().getUserInfo(activity) != null) {
            JSONObject jo = new JSONObject();
            boolean isAdultChannel = adultChannel;
            int age = ageChannel;
            try {
                jo.put("uid",
                        UserAdapter.getInstance().getUserInfo(activity).getUID());
                jo.put("age", age);
                jo.put("realName", isAdultChannel);
                jo.put("resumeGame", true);
                jo.put("other", "");
            } catch (JSONException e) {

            }

            String info = jo.toString();
            Log.d(logTag, info);
            if (mcallback != null) {
                mcallback.onSuccess(jo);
            }
            // The stored flags are strings: realName "1" or "0", and the age is collapsed to "18"
            // for 18 and over, else "0". For example, ageChannel 16 stores "0".
            UserAdapter.getInstance().getUserInfo(activity)
                    .setRealName(isAdultChannel ? "1" : "0");
            UserAdapter.getInstance().getUserInfo(activity)
                    .setAge(age >= 18 ? "18" : "0");
            // The plugin receives the user info only after the two setters above have run, so it
            // sees the collapsed flags.
            Extend.getInstance().callPlugin(activity,
                    10086,
                    UserAdapter.getInstance().getUserInfo(activity));
        }
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.instance;
    }

    @Override
    public String callFunction(Activity activity, int funcCode) {
        Log.d(logTag, "callFunction&&&&&&&&&&&&&&&&you use funcType==="
                + funcCode);
        if (funcCode == 105) {
            reportUserInfo(activity, null);
        }
        // Returns "" for every code, supported or not.
        return "";
    }

    @Override
    public void callFunctionWithParams(Activity activity, int funcCode,
            Object... params) {
        Log.d(logTag,
                "callFunctionWithParams&&&&&&&&&&&&&&&&you use funcType==="
                        + funcCode);
        if (funcCode == 105) {
            reportUserInfo(activity, null);
        }
    }

    @Override
    public void callFunctionWithParamsCallBack(Activity activity, int funcCode,
            BaseCallBack mcallback, Object... params) {
        Log.d(logTag,
                "callFunctionWithParamsCallBack&&&&&&&&&&&&&&&&you use funcType==="
                        + funcCode);
        if (funcCode == 105) {
            reportUserInfo(activity, mcallback);
        }

    }

    @Override
    public boolean isFunctionSupported(int funcCode) {
        // Only 105 is supported, matching the code the three callFunction methods act on.
        if (funcCode == 105) {
            return true;
        } else {
            return false;
        }
    }

    public void setAdultChannel(boolean isAdultChannel) {
        this.adultChannel = isAdultChannel;
        Log.d(logTag, "adultChannel=======" + isAdultChannel);
    }

    public void setAgeChannel(int age) {
        this.ageChannel = age;
        Log.d(logTag, "ageChannel=======" + age);
    }

    private static class AdapterHolder {
        static ExtendAdapter instance = new ExtendAdapter();
    }

}
