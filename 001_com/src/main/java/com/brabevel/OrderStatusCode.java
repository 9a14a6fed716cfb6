package com.brabevel;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevel.yysdk.bean.AccountDataBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The session token and the accounts signed in on this device, newest last, kept in memory and
 * saved to preferences once a context is known.
 */
public class OrderStatusCode {
    private static String token = "";
    private static final LinkedHashMap<String, AccountDataBean> accounts = new LinkedHashMap<>();
    private static SharedPreferences prefs;

    static synchronized void load(Context context) {
        prefs = context.getSharedPreferences("brabevel_accounts", Context.MODE_PRIVATE);
        token = prefs.getString("token", token);
        try {
            JSONArray list = new JSONArray(prefs.getString("accounts", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                accounts.put(item.getString("name"), new AccountDataBean(item.getString("name"), item.getString("token")));
            }
        } catch (JSONException e) {
            accounts.clear();
        }
    }

    private static void save() {
        if (prefs == null) return;
        JSONArray list = new JSONArray();
        for (AccountDataBean account : accounts.values()) {
            try {
                list.put(new JSONObject().put("name", account.getName()).put("token", account.getToken()));
            } catch (JSONException ignored) {
            }
        }
        prefs.edit().putString("token", token).putString("accounts", list.toString()).apply();
    }

    public static synchronized String getToken() {
        return token == null ? "" : token;
    }

    public static synchronized void setToken(String value) {
        token = value;
        save();
    }

    /** Records the current token under this account name; a name signed in again moves to the end. */
    public static synchronized void setName(String name) {
        if (name == null || name.isEmpty()) return;
        accounts.remove(name);
        accounts.put(name, new AccountDataBean(name, getToken()));
        save();
    }

    public static synchronized LinkedHashMap<String, AccountDataBean> getAccounts() {
        return new LinkedHashMap<>(accounts);
    }

    public static synchronized void removeAccount(String name) {
        accounts.remove(name);
        save();
    }

    /** The token that order queries are made with. */
    public static String pendingCode() {
        return getToken();
    }
}
