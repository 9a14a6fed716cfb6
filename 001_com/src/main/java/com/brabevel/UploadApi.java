/*
 * Declares the upload and user info calls. Each reports to the UploadListener passed as its last
 * argument.
 */
package com.brabevel;

import com.brabevel.yysdk.bean.ErrorDataBean;
import com.brabevel.yysdk.bean.LevelDataBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Log, role and user info uploads.
 */
public interface UploadApi {
    void uploadLog(String code, HashMap<String, String> map, UploadListener uploadListener);

    void loadDeviceLog(UploadListener uploadListener);

    /**
     * Sends one role: its token, ids, names and level.
     */
    void uploadRole(String token, String roleId, String roleName, String serverId, String serverName, int level, UploadListener uploadListener);

    /**
     * type is passed as a plain int alongside the level list.
     */
    void uploadLevels(ArrayList<LevelDataBean> levelList, int type, UploadListener uploadListener);

    void uploadErrors(ArrayList<ErrorDataBean> errors, UploadListener uploadListener);

    void queryUserInfo(String key, UploadListener uploadListener);
}
