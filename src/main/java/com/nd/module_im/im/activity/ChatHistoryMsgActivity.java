/*
 * Shows a conversation's history and a keyword search over it, with a layout built in code: a
 * SearchView, a results list that is hidden until results arrive, and a container for the history
 * fragment. A submitted query goes to the presenter, which answers through IView. mFound holds the
 * found messages in the same order as the adapter's rows, so a tapped row maps to its message. The
 * container's fragment is then replaced by one opened at that message.
 */
package com.nd.module_im.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.im.fragment.ChatFragment_History;
import com.nd.module_im.im.presenter.IChatHistoryMsgSearchPresenter;
import com.nd.module_im.im.presenter.impl.ChatHistroyMsgSearchPresenter;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

/**
 * The server history of a conversation (ChatFragment_History), with a search of its messages by
 * keyword; a found message opens the history at it.
 */
public class ChatHistoryMsgActivity extends BaseIMCompatActivity implements IChatHistoryMsgSearchPresenter.IView {
    /**
     * Used both as the intent extra and as the fragment argument key, so the fragment reads the id
     * under the same name.
     */
    private static final String EXTRA_CONVERSATION_ID = "CONVERSATION_ID";
    /**
     * Each search asks for at most 20 messages from offset 0; no further page is requested.
     */
    private static final int SEARCH_COUNT = 20;
    /**
     * Formatted with Locale.US so the digits stay ASCII whatever the device locale.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String mConversationId;
    private IChatHistoryMsgSearchPresenter mSearchPresenter;
    private final List<ISDPMessage> mFound = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mResults;

    public static void start(Activity activity, String conversationId) {
        activity.startActivity(new Intent(activity, ChatHistoryMsgActivity.class)
                .putExtra(EXTRA_CONVERSATION_ID, conversationId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConversationId = getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        SearchView search = new SearchView(this);
        search.setId(R.id.search_view);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Any search still running is cancelled, so each submit replaces the one before.
                mSearchPresenter.cancel();
                // the whole history: from the start of the epoch to now
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(TIME_FORMAT, java.util.Locale.US);
                // Date(0) is formatted in the device's time zone, e.g. as 1970-01-01 08:00:00 at
                // UTC+8.
                mSearchPresenter.searchHistoryMsg(query, 0, SEARCH_COUNT, format.format(new java.util.Date(0)),
                        format.format(new java.util.Date()));
                // Returning true tells the SearchView the submit was handled, so its default
                // action does not run.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the query only hides the list; the old rows and mFound stay until the
                // next result.
                if (newText.isEmpty()) {
                    mResults.setVisibility(View.GONE);
                }
                return false;
            }
        });
        root.addView(search);
        mResults = new ListView(this);
        mResults.setId(R.id.lv_message_history);
        mResults.setVisibility(View.GONE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mResults.setAdapter(mAdapter);
        mResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mResults.setVisibility(View.GONE);
                // position indexes mFound because onSearchSuccess adds the rows in mFound's order.
                showHistory(mFound.get(position).getMsgId());
            }
        });
        root.addView(mResults);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        root.addView(container);
        setContentView(root);
        mSearchPresenter = new ChatHistroyMsgSearchPresenter(this);
        // After a recreation the fragment manager restores the history fragment, so only a first
        // start opens one, with message id 0.
        if (savedInstanceState == null) {
            showHistory(0);
        }
    }

    private void showHistory(long msgId) {
        ChatFragment_History fragment = new ChatFragment_History();
        Bundle args = new Bundle();
        args.putString(EXTRA_CONVERSATION_ID, mConversationId);
        args.putLong(ChatFragment_History.KEY_MSG_ID, msgId);
        fragment.setArguments(args);
        // replace swaps out any earlier history fragment; commit runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        mSearchPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSearchSuccess(List<ISDPMessage> result) {
        // mFound and the adapter are rebuilt together, so row positions keep matching message
        // positions.
        mFound.clear();
        mFound.addAll(result);
        mAdapter.clear();
        for (ISDPMessage message : result) {
            // Messages that are not text are listed by their content type.
            mAdapter.add(message instanceof ITextMessage ? ((ITextMessage) message).getText() : message.getContentType());
        }
        mResults.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchFail() {
        Toast.makeText(this, R.string.im_chat_search_history_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Conversation getConversation() {
        // The id is read from the intent on each call rather than from mConversationId.
        return _IMManager.instance.getConversation(getIntent().getStringExtra(EXTRA_CONVERSATION_ID));
    }
}
