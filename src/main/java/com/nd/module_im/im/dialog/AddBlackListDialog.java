/*
 * Blacklist dialog whose confirmed action passes this user's ID to FriendService.isMuted and
 * reports the boolean it returns. BlackListDialog runs this off the main thread and handles the
 * result.
 */
package com.nd.module_im.im.dialog;

import android.content.Context;
import android.os.Handler;

import com.nd.module_im.R;

import nd.sdp.android.im.sdk.friend.FriendService;

/**
 * Confirms and puts a user on the blacklist.
 */
public class AddBlackListDialog extends BlackListDialog {
    public AddBlackListDialog(Context context, String uid, String name, Handler handler) {
        super(context, uid, name, handler, R.string.im_chat_add_blacklist);
    }

    /**
     * Runs on an I/O thread; a thrown exception is turned into the failure toast by the parent.
     */
    @Override
    protected boolean change(FriendService friends) throws Exception {
        // FriendService's name for adding to the blacklist
        return friends.isMuted(mUid);
    }
}
