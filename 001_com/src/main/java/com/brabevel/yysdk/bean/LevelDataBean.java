/*
 * Holds one role's level on one server; token and time are not constructor arguments and stay null
 * and 0 until their setters run.
 */
package com.brabevel.yysdk.bean;

/**
 * One level record of the level log; records sort by time.
 */
public class LevelDataBean implements Comparable<LevelDataBean> {
    private String server_id;
    private String server_name;
    private String role_id;
    private String role_name;
    private String token;
    private int level;
    private long time;

    public LevelDataBean(String serverId, String serverName, String roleId, String roleName, int level) {
        this.server_id = serverId;
        this.server_name = serverName;
        this.role_id = roleId;
        this.role_name = roleName;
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

    /**
     * Orders by time alone, ascending: records with equal times compare as 0 whatever their roles,
     * and a record whose time was never set (0) sorts first.
     */
    @Override
    public int compareTo(LevelDataBean other) {
        return Long.compare(time, other.time);
    }
}
