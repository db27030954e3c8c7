/*
 * Blacklist dialog whose confirmed action passes this user's ID to FriendService.isFriendDeleted
 * and reports the boolean it returns. BlackListDialog runs it off the main thread and handles the
 * result.
 */
package com.nd.module_im.im.dialog;

import android.content.Context;
import android.os.Handler;

import com.nd.module_im.R;

import nd.sdp.android.im.sdk.friend.FriendService;

/**
 * Confirms and takes a user off the blacklist.
 */
public class DelBlackListDialog extends BlackListDialog {
    public DelBlackListDialog(Context context, String uid, String name, Handler handler) {
        super(context, uid, name, handler, R.string.im_chat_del_blacklist);
    }

    /**
     * Runs on an I/O thread; false or an exception leads to the parent's failure toast.
     */
    @Override
    protected boolean change(FriendService friends) throws Exception {
        // FriendService's name for removing from the blacklist
        return friends.isFriendDeleted(mUid);
    }
}
