/*
 * Holds click classes for search types; the agent click opens the system chat screen for the
 * chosen agent, using its id and conversation id.
 */
package com.nd.module_im.search_v2.type;

import android.os.Bundle;
import android.view.View;

import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.im.fragment.ChatFragment_System;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.AgentResult;

/**
 * Click actions of the search types.
 */
public final class SearchTypeGenerator {
    /**
     * Private, so the holder itself is not instantiated from outside.
     */
    private SearchTypeGenerator() {
    }

    /**
     * Opens the chat with the chosen agent.
     */
    public static class OnSendMsgAgentClick implements OnSearchResultClick<AgentResult> {
        @Override
        public void onClick(View view, AgentResult result, Bundle bundle) {
            // Started from the clicked row's own context.
            view.getContext().startActivity(ActivityUtil.getChatIntent(view.getContext(), result.getId(),
                    result.getConvId(), null, ChatFragment_System.class));
        }
    }
}
