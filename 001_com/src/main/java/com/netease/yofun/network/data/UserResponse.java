package com.netease.yofun.network.data;

/**
 * Answer of reg_user: the hub uid of the channel user.
 */
public class UserResponse {

    private String uid = "";

    public String getUid() {
        return uid;
    }
}
