/*
 * Opens a chat-file selection screen for the conversation named by the conversationId page
 * parameter, choosing the group or personal variant by conversation type. It needs an Activity
 * context, which it unwraps to an activity and moves up to that activity's parent if one exists.
 * It then starts the selection activity from there with a fixed value. A missing id or an unknown
 * conversation stops the call, and the unknown case also shows a no-permission toast.
 */
package com.nd.module_im.appFactoryComponent.comppage.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_SelGroupFile;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_SelPsnFile;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 进入选择资源页面
 */
public class CompPage_SelChatFile extends CompPage_Base {

    private static final String PAGE_SEL_CHAT_FILE = "selChatFile";

    private static final String PARAM_KEY_CONV_ID = "conversationId";

    @Override
    public String getPageName() {
        return PAGE_SEL_CHAT_FILE;
    }

    @Override
    public void goPage(final Context context, PageUri pageUri) {

        if (context == null || pageUri == null){
            Logger.e("CompPage_SelChatFile", "context or pageUri is null");
            return ;
        }

        // The check is made on the raw context, so a context that is not an Activity stops here
        // before any unwrapping.
        if(!(context instanceof Activity)){
            Logger.e("CompPage_SelChatFile", "context is not a activity");
            return ;
        }

        Map<String, String> param = pageUri.getParam();
        String convId = null;

        // A missing key leaves convId null, which the empty check below rejects just like an empty
        // value.
        if(param.containsKey(PARAM_KEY_CONV_ID)) {
            convId = param.get(PARAM_KEY_CONV_ID);
        }

        if(TextUtils.isEmpty(convId)){
            Logger.e("CompPage_SelChatFile", "conversationId is empty");
            return ;
        }

        Activity activity = StyleUtils.contextThemeWrapperToActivity(context);
        // When the activity is embedded in a parent, the selection activity is started from the
        // parent instead.
        if(activity.getParent()!=null){
            activity = activity.getParent();
        }

        Conversation conversation = _IMManager.instance.getConversation(convId);
        if(conversation == null){
            ToastUtils.display(context, R.string.im_chat_no_permission);
            Logger.e("CompPage_SelChatFile", "conversation is empty");
            return ;
        }

        boolean isGp = ConversationUtils.isGroupConversation(conversation);
        // The conversation id string is parsed to a long once, and both start calls use it
        // together with the same fixed value.
        long lConvId = Long.valueOf(conversation.getConversationId());

        if(isGp) {
            ChatFileListActivity_SelGroupFile.
                    startSelGroupChatFileListActivity(activity, lConvId, 1004);
        }else{
            ChatFileListActivity_SelPsnFile.
                    startSelPersonChatFileListActivity(activity, lConvId, 1004);
        }
    }
}
