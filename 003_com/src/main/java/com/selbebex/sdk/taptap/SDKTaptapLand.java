/*
 * Feeds player data from the game into TapDB analytics and initializes TapDB with a channel name.
 * A single lazily created instance is shared. init stores the activity in a static field and must
 * run before showMessage, which needs that activity. setDBParam takes the param string forwarded
 * by BridgeManage, reads an inner cmd, and maps each known code to TapDB user, profile or event
 * calls.
 */
package com.selbebex.sdk.taptap;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTaptapLand {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SDKTaptapLand curInstance = null;
    private final static  String TAG = "QuickHaitu";
    private static final String CLIENT_ID = "YOUR_TAPDB_CLIENT_ID";
    public static final String CHANNEL_ID = "quick_release";
    /**
     * Static, so it is shared by all callers; set by init and null before it.
     */
    private static Activity mCurrActivity;

    /**
     * Unknown inner cmd values are ignored. A missing key throws JSONException, which is logged
     * and stops the branch at that point, so calls already made in it stay in effect.
     */
    public void setDBParam(String rawParam) {
        try {
            JSONObject temp = new JSONObject(rawParam);
            String cmd = temp.getString("cmd");
            // For 1001 and 1005, TapDB.setUser runs before level is parsed, so a non-numeric level
            // throws NumberFormatException after the user is already set; that exception is not
            // caught here.
            if(cmd.equals("1001")){
                String playerId = temp.getString("playerId");
                //基本信息
                String playerName = temp.getString("playerName");
                String gender = temp.getString("gender");
                String level = temp.getString("level");
                String loginChannel = temp.getString("loginChannel");
                String serverName = temp.getString("serverName");
                JSONObject properties = new JSONObject();
                properties.put("loginChannel", loginChannel);
                TapDB.setUser(playerId, properties);
                int levelInt = Integer.parseInt(level);
                TapDB.setName(playerName);
                TapDB.setLevel(levelInt);
                TapDB.setServer(serverName);
                Log.d(TAG,"onEvent:" + cmd);
            }else if(cmd.equals("1005")) {
                String playerId = temp.getString("playerId");
                String playerName = temp.getString("playerName");
                String gender = temp.getString("gender");
                String level = temp.getString("level");

                String loginChannel = temp.getString("loginChannel");
                String serverName = temp.getString("serverName");
                JSONObject properties = new JSONObject();
                properties.put("loginChannel", loginChannel);
                TapDB.setUser(playerId, properties);
                //基本信息
                TapDB.setName(playerName);
                int levelInt = Integer.parseInt(level);
                TapDB.setLevel(levelInt);
                TapDB.setServer(serverName);
                Log.d(TAG,"onEvent:" + cmd);
            }else if(cmd.equals("1006")){
                String playerName = temp.getString("playerName");
                String gender = temp.getString("gender");
                String level = temp.getString("level");

                Log.d(TAG,"onEvent:" + cmd);
                //基本信息
                TapDB.setName(playerName);
                int levelInt = Integer.parseInt(level);
                TapDB.setLevel(levelInt);
            }else if(cmd.equals("1007")){
                // 1007 records a "#task" event whose properties carry the task and player ids
                // under '#'-prefixed keys.
                String taskID = temp.getString("taskID");
                String playerId = temp.getString("playerId");
                Log.d(TAG,"onTaskComplete: " + taskID);
                JSONObject properties = new JSONObject();
                properties.put("#taskID", taskID);
                properties.put("#playerId", playerId);
                TapDB.trackEvent("#task", properties);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static SDKTaptapLand getInstance(){
        if(curInstance == null){
            curInstance = new SDKTaptapLand();
        }
        return curInstance;
    }
    private SDKTaptapLand(){

    }
    /**
     * Builds the channel name from the channel type that Extend reports: a few known ids get fixed
     * names, and any other id becomes "quick_" plus the number, e.g. 5 gives "quick_5".
     */
    private void initTaptapLand(){
        int channelID = Extend.getInstance().getChannelType();
        String channelName = "quick_" + channelID;
        if (channelID == 24) {
            channelName = "huawei";
        } else if (channelID == 23) {
            channelName = "oppo";
        } else if (channelID == 17) {
            channelName = "vivo";
        } else if (channelID == 27) {
            channelName = "4399";
        } else if (channelID == 9) {
            channelName = "UC九游";
        } else if (channelID == 114) {
            channelName = "B站";
        } else if (channelID == 15) {
            channelName = "xiaomi";
        }

        // Uses the activity saved by init, so it must run after mCurrActivity is set.
        TapDB.init(mCurrActivity, CLIENT_ID, channelName,"", true);

    }

    /**
     * Stores the activity first, since initTaptapLand reads it.
     */
    public void init(Activity activity,String appKey){
        mCurrActivity = activity;
        initTaptapLand();
    }
    public void showMessage(final String message) {
        // A Toast must be shown on the UI thread, so the message is posted there.
        mCurrActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mCurrActivity, message,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
