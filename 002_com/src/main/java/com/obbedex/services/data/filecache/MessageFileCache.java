package com.obbedex.services.data.filecache;

import android.content.Context;

import com.obbedex.services.data.bean.MessageInfo;

/**
 * The cached message lists of this app, one MessageInfo per uid.
 */
public class MessageFileCache extends UidFileCache<MessageInfo> {

    public MessageFileCache(Context context, String cacheId) {
        super(context, "mumu_sdk_message_" + cacheId);
    }

    @Override
    protected int uidOf(MessageInfo item) {
        return item.getUid();
    }
}
