/*
 * Opens a merged-forward message view from two page URI params: a URI-encoded message content and
 * a source id. The content is decoded and parsed into an associate message. Its title, the message
 * itself and the source id are then passed to the activity start call.
 */
package com.nd.module_im.appFactoryComponent.comppage.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.module_im.im.activity.MultiForwardMsgActivity;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/**
 * 合并转发消息
 */
public class CompPage_MultiForwardMsg extends CompPage_Base {

    public static final String PAGE_MULTI_FORWARD_MSG = "multiforwardmsg";
    public static final String KEY_PARAM_CONTENT = "content";
    public static final String KEY_PARAM_COLLECT_SOURCE_ID = "sourceId";

    public CompPage_MultiForwardMsg() {
    }

    @Override
    public String getPageName() {
        return PAGE_MULTI_FORWARD_MSG;
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        Map<String, String> param = pageUri.getParam();
        String contentStr = param.get(KEY_PARAM_CONTENT);
        String sourceId = param.get(KEY_PARAM_COLLECT_SOURCE_ID);
        // Both params are required. If either is null or empty, the call logs both values and
        // returns without opening anything.
        if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(contentStr)) {
            Logger.e("CompPage_MultiForwardMsg", "param error " + sourceId + "\n" + contentStr);
            return;
        }
        // Decoding, parsing and the cast to IAssociateMessage all sit inside this try, so any
        // exception they throw is printed and no page opens.
        try {
            String decodeContent = Uri.decode(contentStr);
            ISDPMessage msg = SDPMessageFactory.decodeAssociateMessage(decodeContent);
            IAssociateMessage msgAss = (IAssociateMessage) msg;
            MultiForwardMsgActivity.start(context, msgAss.getTitle(), msgAss, sourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
