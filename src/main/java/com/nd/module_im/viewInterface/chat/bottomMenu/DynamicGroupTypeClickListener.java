/*
 * Click handler for dynamic menu entries in group chats. It looks up the current user's name in
 * the user cache and the group's name in the group cache, then collects both results into one
 * list. AppMenuUtil.replaceGroupParam fills the entry's url with the ids, names and the
 * conversation draft, and CommonUtils opens the result as a cmp or http link. Observable.concat
 * puts the user lookup's output ahead of the group lookup's.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.AppMenuUtil;

import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

import rx.Observable;
import rx.functions.Action1;

public class DynamicGroupTypeClickListener implements BottomFunction_DynChatInput.TypeClickListener {
    public static final int GROUP_TYPE = 2;

    @Override
    public void onClick(final Context context, String url, final Conversation conversation) {
        final String selfUid = IMGlobalVariable.getCurrentUri();
        final String id = conversation.getConversationId();

        // toList waits until both lookups complete, so the url is built once, from both names
        // together.
        Observable.concat(ContactCacheManager.getInstance().getDisplayNameExceptKey(ContactCacheType.USER, selfUid),
                ContactCacheManager.getInstance().getDisplayNameExceptKey(ContactCacheType.GROUP, id))
                .toList()
                .subscribe(new Action1<List<CharSequence>>() {
                    @Override
                    public void call(List<CharSequence> names) {
                        handleNames(names);

                    }

                    public void handleNames(List<CharSequence> names){
                        // Indices 0 and 1 are read below, so a list shorter than two ends the tap
                        // without opening anything.
                        if(names==null || names.size()<2){
                            return;
                        }

                        // Each name falls back to its raw id when the cache gives null or empty
                        // text. For example, an unnamed group g1 is passed as g1 for both id and
                        // name.
                        String selfName = selfUid;
                        if (!TextUtils.isEmpty(names.get(0))) {
                            selfName = names.get(0).toString();
                        }

                        String conversationName = id;
                        if(!TextUtils.isEmpty(names.get(1))){
                            conversationName = names.get(1).toString();
                        }


                        //把url的 转换为选中的值后，以http或cmp方式运行
                        String tempUrl = AppMenuUtil.replaceGroupParam(url, selfUid, selfName, id, conversationName,conversation.getDraft());
                        CommonUtils.handleUrlEventCMPAndHttp(context,tempUrl);
                    }
                });
    }
}
