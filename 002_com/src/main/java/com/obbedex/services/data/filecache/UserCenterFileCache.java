package com.obbedex.services.data.filecache;

import android.content.Context;

import com.obbedex.services.data.bean.UserCenterInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The cached user center data of this app, one UserCenterInfo per uid; typeFlag is the uid.
 */
public class UserCenterFileCache extends FileCache<UserCenterInfo> {
    private final String path;

    public UserCenterFileCache(Context context, String cacheId) {
        super(context);
        path = context.getFilesDir() + File.separator + "mumu_sdk_user_center_" + cacheId;
    }

    @Override
    protected UserCenterInfo find(String typeFlag, ArrayList<UserCenterInfo> items) {
        for (UserCenterInfo item : items) {
            if (String.valueOf(item.getUid()).equals(typeFlag)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void clear() {
        new File(path).delete();
    }

    @Override
    protected String getFilePath() {
        return path;
    }

    @Override
    protected boolean containsItem(UserCenterInfo itemA, ArrayList<UserCenterInfo> items) {
        return find(String.valueOf(itemA.getUid()), items) != null;
    }

    @Override
    protected boolean replaceItem(UserCenterInfo itemA, ArrayList<UserCenterInfo> items) {
        UserCenterInfo old = find(String.valueOf(itemA.getUid()), items);
        if (old == null) {
            return false;
        }
        items.set(items.indexOf(old), itemA);
        return true;
    }
}
