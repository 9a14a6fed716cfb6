/*
 * Exchanges a channel user's uid and token for a hub user id through a POST, and records the
 * results on the shared ApiInfo. registerUser writes the channel uid and token to ApiInfo before
 * sending. On success it overwrites both ApiInfo's hub uid and the caller's UserInfo uid with the
 * server's id. StatusCallback is the code-and-message callback that the other hub classes use for
 * their checks.
 */
package com.netease.yofun.hub;

import android.support.annotation.NonNull;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import java.util.HashMap;

/**
 * 渠道用户信息注册:向服务端注册渠道用户，获取hub用户id
 */

public final class UserRegistrar {
    /**
     * 用户注册的回调
     */
    public interface UserCallback {
        void onResult(int code, String msg, UserInfo info);
    }

    static void registerUser(final UserInfo userInfo, final UserCallback callback) {
        final ApiInfo api = Api.getInstance().getInfo();
        // The channel credentials are stored on ApiInfo even if registration later fails.
        api.setChannelUid(userInfo.getUid());
        api.setChannelToken(userInfo.getToken());
        // The request body is a raw HashMap of exactly these two fields.
        final HashMap content = new HashMap<>(2);
        content.put("channel_uid", userInfo.getUid());
        content.put("channel_token", userInfo.getToken());
        new Post<UserResponse>("https://hub-api.example/api/v1/reg_user") {{
            mContent = content;
            mSuccess = new Success() {
                public void handleSuccess(@NonNull UserResponse res) {
                    String hubUid = res.getUid();
                    Api.getInstance().getInfo().setHubUid(hubUid);
                    // The same UserInfo object is changed and handed back, so its uid switches
                    // from the channel uid to the hub uid.
                    userInfo.setUid(hubUid);
                    if (callback != null) {
                        callback.onResult(0, "", userInfo);
                    }
                }

                @Override
                public void onSuccess(@NonNull Object o) {
                    handleSuccess((UserResponse) o);
                }
            };
            mFail = new Fail() {
                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        // On failure the UserInfo is returned unchanged and still holds the
                        // channel uid.
                        callback.onResult(code, msg, userInfo);
                    }
                }
            };
        }}.send();
    }

    /**
     * 校验状态的通用回调
     */
    public interface StatusCallback {
        void onResult(int code, String msg);
    }
}
