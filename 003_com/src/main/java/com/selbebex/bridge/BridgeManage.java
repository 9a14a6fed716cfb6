/*
 * Routes commands sent from the game script layer to the host activity and device services, and
 * sends replies back by evaluating a script call on the GL thread. JavaBridgeManage parses a JSON
 * command and matches its cmd string against the codes in BridgeManageConfig. It then calls into
 * the activity, forwards data to SDKTaptapLand, or answers through JavaBridgeCallLua. All state is
 * static: setCurrentActivity stores the activity, start time and system services, and must run
 * before the methods that dereference them.
 */
package com.selbebex.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.selbebex.hanghai2.tt.BuildConfig;
import com.selbebex.sdk.taptap.SDKTaptapLand;
import com.platform.fix.AppActivity;


import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeManage {
    /**
     * Set only by setCurrentActivity and null until then; every reply and many commands go through
     * it.
     */
    private static AppActivity mCurrActivity;

    private static Boolean JoinQQGroup = false;
    private static Long launchTime = 0l;

    //通信
    public static void  JavaBridgeCallLua(String cmd,String data){

        Log.d("BridgeManage","通信回调测试"+data);
        // Packs cmd and data into one string separated by '|', e.g. cmd "sdk300" and data "wifi"
        // give G.bridge.normalCallBack("sdk300|wifi");.
        String jsCallStr = String.format("G.bridge.normalCallBack(\"%s\");",cmd + "|" + data);

        // Evaluation is posted to the GL thread, where the script engine runs, so this method
        // returns before the script call executes.
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("BridgeManage","runOnGLThread:jsCallStr=" + jsCallStr);
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }
    /**
     * Posts an already built script string to the GL thread unchanged, for callers that need a
     * call other than normalCallBack.
     */
    public static void JavaBridgeCallLuaSingle(String jsCall) {
        mCurrActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCall);
            }
        });
    }

    public static void JavaBridgeManage(String cmdStringJson){
        String cmd = "";
        String param = "";
        int LuaCall = 0;
        JSONObject temp = null;
        // Keys are read in the order cmd, callBackFunc, param, and a JSONException is only logged.
        // A missing cmd therefore leaves cmd empty so nothing below matches, and a missing
        // callBackFunc leaves param empty even when param is present.
        try {
            temp = new JSONObject(cmdStringJson);
            cmd = temp.get("cmd").toString();
            LuaCall = (Integer) temp.get("callBackFunc");
            param = temp.get("param").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("BridgeManage",cmd + "  " + "BridgeManage JavaBridgeManage  " + param);

        // Each command is handled by the first matching check, which then returns; replies go back
        // under the same code so the script side can pair them with the request.
        if(cmd.equals(BridgeManageConfig.TestMark)){
            Log.d("BridgeManage","通信测试"+ param );
            JavaBridgeCallLua(BridgeManageConfig.TestMark,"this is test");
            return;
        }



        // The init command is only logged; no SDK call is made here.
        if(cmd.equals(BridgeManageConfig.QUCIK_INIT)){
            Log.d("BridgeManage","sdk初始化");
            return;
        }
        if(cmd.equals(BridgeManageConfig.QUCIK_LOGIN)){
            Log.d("BridgeManage","sdk登录");
            mCurrActivity.login2();
            return;
        }

        // Role creation passes true to setRoleInfo; login and level-up below pass false, so they
        // differ from creation only by that flag.
        if(cmd.equals(BridgeManageConfig.SDKCreateRole)){
            Log.d("BridgeManage","角色创建");
            mCurrActivity.setRoleInfo(param, true);
            return;
        }

        if(cmd.equals(BridgeManageConfig.SDKLoginRole)){
            Log.d("BridgeManage","角色登录");
            mCurrActivity.setRoleInfo(param, false);
            return;
        }
        if(cmd.equals(BridgeManageConfig.SDKLevelUpRole)){
            Log.d("BridgeManage","角色升级");
            mCurrActivity.setRoleInfo(param, false);
            return;
        }

        // The customer-service command hands the raw param to the activity's reportRoleInfo.
        if(cmd.equals(BridgeManageConfig.QUCIK_CUSTOMER)){
            Log.d("BridgeManage","客服");
            mCurrActivity.reportRoleInfo(param);
            return;
        }

        if(cmd.equals(BridgeManageConfig.quickPayMark)){
            Log.d("BridgeManage","开始支付");
            mCurrActivity.startPayment(param);
            return;
        }

        if(cmd.equals(BridgeManageConfig.QUCIK_LOGIN_OUT)){
            Log.d("BridgeManage","QUICK登出");
            mCurrActivity.logout3();
            return;
        }

        if(cmd.equals(BridgeManageConfig.QUCIK_LOGIN_EXIT)){
            Log.d("BridgeManage","QUICK退出");
            mCurrActivity.exitGame();
            return;
        }

        if(cmd.equals(BridgeManageConfig.TALKING_DATA_INIT)){
            Log.d("BridgeManage","td初始化");
            return;
        }

        // Forwards the param string as is to SDKTaptapLand, which parses its own inner cmd.
        if(cmd.equals(BridgeManageConfig.TalkingDataMark)){
            Log.d("BridgeManage","TalkingData统计 " + param );
            SDKTaptapLand.getInstance().setDBParam(param);
            return;
        }

        // Sets the activity's pendingSceneLoad flag before replying with the build's APK_TYPE
        // string.
        if(cmd.equals(BridgeManageConfig.ChannelIDMark)){
            Log.d("BridgeManage","渠道标识  " + BuildConfig.APK_TYPE);
            mCurrActivity.pendingSceneLoad = true;
            JavaBridgeCallLua(BridgeManageConfig.ChannelIDMark, BuildConfig.APK_TYPE);
            return;
        }

        // Replies with SDKInitSuccess only if the activity already reports sdkInitialized;
        // otherwise this request gets no reply.
        if(cmd.equals(BridgeManageConfig.QUCIK_INIT_OVER)){
            Log.d("BridgeManage","QUCIK_INIT_OVER");
            if(mCurrActivity.sdkInitialized)
                JavaBridgeCallLua(BridgeManageConfig.SDKInitSuccess,"");
            return;
        }

        if(cmd.equals(BridgeManageConfig.ACTION_GET_IMEI)){
            return;
        }

        // System queries not matched above land here; any other cmd, including an empty one, ends
        // with no action and no reply.
        switch (cmd){
            case BridgeManageConfig.LaunchTime:
                // Milliseconds since setCurrentActivity ran, e.g. set at 1000 and queried at 4500
                // gives "3500".
                JavaBridgeCallLua(BridgeManageConfig.LaunchTime,String.valueOf(System.currentTimeMillis() - launchTime));
                break;
            case BridgeManageConfig.PACKAGE_VERSION:
                // pi stays null if the package lookup in setCurrentActivity failed, and then no
                // reply is sent.
                if(pi != null){
                    JavaBridgeCallLua(BridgeManageConfig.PACKAGE_VERSION, pi.versionName + "|" + pi.versionCode);
                    Log.d("PACKAGE_VERSION", pi.versionName + "|" + pi.versionCode);
                }
                break;
            case BridgeManageConfig.SYSTEM_NETTYPE:
                // Wi-Fi maps to "wifi", while mobile and no active network both map to "mobile";
                // any other network type sends no reply.
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if(networkInfo != null){
                    if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        JavaBridgeCallLua(BridgeManageConfig.SYSTEM_NETTYPE, "wifi");
                    }else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                        JavaBridgeCallLua(BridgeManageConfig.SYSTEM_NETTYPE, "mobile");
                    }
                }else{
                    JavaBridgeCallLua(BridgeManageConfig.SYSTEM_NETTYPE, "mobile");
                }
                break;
            case BridgeManageConfig.SYSTEM_BATTERY:
                int battery = 0;

                // Together the two checks require API 21 or higher; on older devices the reply is
                // "0".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

                JavaBridgeCallLua(BridgeManageConfig.SYSTEM_BATTERY, String.valueOf(battery));
                break;
        }
    }

    //返回事件回调
    public static void PressBackKey(){
        Log.d("BridgeManger","PressBackKey");
        // Tells the script side that back was pressed; the empty data makes the call argument
        // "sdk1003|".
        JavaBridgeCallLua(BridgeManageConfig.SDKBackKey,"");
    }

    /**
     * Joins the device's ANDROID_ID with productid, e.g. "abc" and "p1" give "abcp1".
     */
    public static String getCurOrderId(String productid){

        String playerID = Settings.Secure.getString(mCurrActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
        return  playerID + productid;
    }

    public static AppActivity getCurrentActivity(){
        return mCurrActivity;
    }
    private static ConnectivityManager connManager;
    private static BatteryManager batteryManager;
    private static PackageInfo pi;
    /**
     * Must be called before commands are dispatched. It also resets the start time used by the
     * LaunchTime reply, so calling it again restarts that count.
     */
    public static void setCurrentActivity(AppActivity activity){
        BridgeManage.mCurrActivity = activity;
        launchTime = System.currentTimeMillis();
        connManager = (ConnectivityManager) mCurrActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        batteryManager = (BatteryManager)mCurrActivity.getSystemService(Context.BATTERY_SERVICE);
        try {
            // Flags 0 asks for basic package info, which is enough for versionName and
            // versionCode.
            pi = mCurrActivity.getPackageManager().getPackageInfo(mCurrActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
