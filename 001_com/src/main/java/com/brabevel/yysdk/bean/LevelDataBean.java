package com.brabevel.yysdk.bean;

/**
 * One level record of the level log; records sort by time.
 */
public class LevelDataBean implements Comparable<LevelDataBean> {
    private String role_id;
    private String token;
    private String server_id;
    private String extra;
    private int level;
    private long time;

    public LevelDataBean(String roleId, String token, String serverId, String extra, int level) {
        this.role_id = roleId;
        this.token = token;
        this.server_id = serverId;
        this.extra = extra;
        this.level = level;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int compareTo(LevelDataBean other) {
        return Long.compare(time, other.time);
    }
}
