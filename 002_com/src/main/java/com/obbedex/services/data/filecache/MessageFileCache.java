package com.obbedex.services.data.filecache;

import android.content.Context;

import com.obbedex.services.data.bean.MessageInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The cached message lists of this app, one MessageInfo per uid; typeFlag is the uid.
 */
public class MessageFileCache extends FileCache<MessageInfo> {
    private final String path;

    public MessageFileCache(Context context, String cacheId) {
        super(context);
        path = context.getFilesDir() + File.separator + "mumu_sdk_message_" + cacheId;
    }

    @Override
    protected MessageInfo find(String typeFlag, ArrayList<MessageInfo> items) {
        for (MessageInfo item : items) {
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
    protected boolean containsItem(MessageInfo itemA, ArrayList<MessageInfo> items) {
        return find(String.valueOf(itemA.getUid()), items) != null;
    }

    @Override
    protected boolean replaceItem(MessageInfo itemA, ArrayList<MessageInfo> items) {
        MessageInfo old = find(String.valueOf(itemA.getUid()), items);
        if (old == null) {
            return false;
        }
        items.set(items.indexOf(old), itemA);
        return true;
    }
}
