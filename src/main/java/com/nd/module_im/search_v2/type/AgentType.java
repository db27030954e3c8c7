/*
 * Provides the agent-conversation category of the search screen. It supplies the title and section
 * strings, and lazily builds one recent-conversation provider over all agent conversations. It
 * also runs a fresh keyword search over those conversations and handles a result click by creating
 * a handler from the class given to the constructor. The provider list is built once and cached,
 * while searchRecentList reads the agent conversation list again on every call.
 */
package com.nd.module_im.search_v2.type;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.pojo.AgentResult;
import com.nd.module_im.search_v2.provider.RecentSearchProvider;
import com.nd.module_im.search_v2.provider.SearchProvider;
import com.nd.module_im.search_v2.recent.AgentRecentTypeSearcher;
import com.nd.module_im.search_v2.recent.RecentSearcher;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

public class AgentType implements ISearchType<AgentResult> {

	private ArrayList<SearchProvider<AgentResult>> mSearchProvider;
	private final Class<SearchTypeGenerator.OnSendMsgAgentClick> mOnSendMsgAgentClickClass;

	public AgentType(Class<SearchTypeGenerator.OnSendMsgAgentClick> onSendMsgAgentClickClass) {
		mOnSendMsgAgentClickClass = onSendMsgAgentClickClass;
	}

	@Override
	public int getSubtypeResID() {
		return R.string.im_chat_search_agent;
	}

	@Override
	public boolean canSearchMoreInSectionSearch() {
		return false;
	}

	@Override
	public ArrayList<SearchProvider<AgentResult>> getSearchProvider() {
		// The list is built on the first call and then reused, so this provider keeps the agent
		// conversations read at that moment; searchRecentList, by contrast, fetches them anew each
		// time.
		if (mSearchProvider == null) {

			mSearchProvider = new ArrayList<SearchProvider<AgentResult>>();
			List<Conversation> allAgentConversations = ConversationUtils.getAllAgentConversations();
			mSearchProvider.add(new RecentSearchProvider<AgentResult>(new AgentRecentTypeSearcher(), allAgentConversations));
		}
		return mSearchProvider;
	}

	@Override
	public boolean onClick(View v, AgentResult searchResult, Bundle arguments) {
		try {
			// A new handler is created by reflection on each click, so the class needs an
			// accessible no-argument constructor. If creation throws InstantiationException or
			// IllegalAccessException, the trace is printed and false is returned instead of true.
			OnSearchResultClick<AgentResult> resultClick = mOnSendMsgAgentClickClass.newInstance();
            resultClick.onClick(v, searchResult, arguments);
			return true;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int getSectionCount() {
		return 3;
	}

	@Override
	public List<AgentResult> searchRecentList(Context context, final String keyword, boolean moreInfo) {
		final List<Conversation> allAgentConversations = ConversationUtils.getAllAgentConversations();

		RecentSearcher<AgentResult> recentSearcher = new RecentSearcher<AgentResult>(new AgentRecentTypeSearcher(), allAgentConversations);
		// moreInfo is passed straight through to the searcher together with the keyword.
		return recentSearcher.search(keyword, moreInfo);
	}

	@Override
	public int getRecentSectionName() {
		return R.string.im_chat_recent_contact;
	}

	@Override
	public int getSectionName() {
		return R.string.im_chat_search_agent;
	}


}
