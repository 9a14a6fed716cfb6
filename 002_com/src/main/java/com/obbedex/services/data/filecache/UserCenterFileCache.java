package com.obbedex.services.data.filecache;

import android.content.Context;

import com.obbedex.services.data.bean.UserCenterInfo;

/**
 * The cached user center data of this app, one UserCenterInfo per uid.
 */
public class UserCenterFileCache extends UidFileCache<UserCenterInfo> {

    public UserCenterFileCache(Context context, String cacheId) {
        super(context, "mumu_sdk_user_center_" + cacheId);
    }

    @Override
    protected int uidOf(UserCenterInfo item) {
        return item.getUid();
    }
}
