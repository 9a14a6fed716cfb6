package com.netease.yofun.network.request;

import com.netease.yofun.network.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * A hub request. The answer is {code, msg, ...}: code 0 fills a new T from the other keys (a field
 * fooBar reads the key foo_bar) and calls mSuccess; any other code calls mFail.
 */
public abstract class Request<T> {

    protected boolean mSign = false;
    protected Map<String, ?> mContent;
    protected Success<T> mSuccess;
    protected Fail mFail;

    private final String url;
    private final boolean post;

    Request(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    public void send() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final Class<?> answer = (Class<?>) type;
        String body = post ? (mContent == null ? new JSONObject() : new JSONObject(mContent)).toString() : null;
        HttpClient.getInstance().send(url, body, mSign, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject json) {
                int code = json.optInt("code", HttpClient.NETWORK_ERROR);
                if (code != 0) {
                    onError(code, json.optString("msg"));
                    return;
                }
                T response;
                try {
                    response = (T) read(json, answer);
                } catch (Exception e) {
                    onError(HttpClient.NETWORK_ERROR, String.valueOf(e));
                    return;
                }
                if (mSuccess != null) {
                    mSuccess.onSuccess(response);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (mFail != null) {
                    mFail.onFail(code, message);
                }
            }
        });
    }

    private static Object read(JSONObject json, Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object result = constructor.newInstance();
        for (Field field : type.getDeclaredFields()) {
            String key = field.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
            if (Modifier.isStatic(field.getModifiers()) || json.isNull(key)) {
                continue;
            }
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            if (fieldType == String.class) {
                field.set(result, json.getString(key));
            } else if (fieldType == int.class) {
                field.setInt(result, json.getInt(key));
            } else if (fieldType == long.class) {
                field.setLong(result, json.getLong(key));
            } else if (fieldType == boolean.class) {
                field.setBoolean(result, json.getBoolean(key));
            } else if (fieldType == String[].class) {
                JSONArray array = json.getJSONArray(key);
                String[] values = new String[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.getString(i);
                }
                field.set(result, values);
            } else {
                field.set(result, read(json.getJSONObject(key), fieldType));
            }
        }
        return result;
    }
}
