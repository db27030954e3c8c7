/*
 * Keeps the recent conversations in a SortedList that the presenter fills through getSortedList.
 * The list's callback orders the rows, matches them by conversation id, and forwards every change
 * to the adapter. The presenter also reports the unread total, the IM connection state, network
 * changes and being signed in elsewhere; that last one sets mForcedOffline, which holds the status
 * text until a CONNECT arrives. Each row subscribes to its conversation's name and last-message
 * streams, and drops them when the row is recycled.
 */
package com.nd.module_im.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.utils.TimeUtils;
import com.nd.module_im.im.bean.RecentConversation;
import com.nd.module_im.im.presenter.IRecentContactPresenter;
import com.nd.module_im.im.presenter.impl.RecentContactPresenter;
import com.nd.module_im.im.viewmodel.IRecentConversation;
import com.nd.module_im.viewInterface.recentConversation.longClick.IRecentConversationLongClickMenu;
import com.nd.module_im.viewInterface.recentConversation.longClick.RecentConversationMenu_Up;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.vm.PageUri;

import java.util.Collections;
import java.util.List;

import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The IM main page (the launcher): the recent conversations, pinned ones first, then the latest first, each with
 * its name, last message, time and unread count; a tap opens the chat, a long click the conversation's menu; the
 * title shows the unread total and the connection's state.
 */
public class RecentConversationActivity extends BaseIMCompatActivity implements IRecentContactPresenter.IView {
    private IRecentContactPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private TextView mStatus;
    private View mProgress;
    private Adapter mAdapter;
    /**
     * Sorted by the callback below; the presenter fills it through getSortedList.
     */
    private SortedList<IRecentConversation> mList;
    /** Signed in elsewhere: the status keeps saying so until IM is connected again. */
    private boolean mForcedOffline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_recent_conversation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mStatus = (TextView) findViewById(R.id.tvRecentStatus);
        mProgress = findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.rvRecentConversation);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new Adapter();
        // The callback keeps the list ordered and passes each insert, move or change to the
        // adapter.
        mList = new SortedList<>(IRecentConversation.class, new SortedListAdapterCallback<IRecentConversation>(mAdapter) {
            @Override
            public int compare(IRecentConversation a, IRecentConversation b) {
                RecentConversation x = a.getRecentConversation();
                RecentConversation y = b.getRecentConversation();
                // A higher upTime comes first, so pinned rows (upTime > 0) precede unpinned ones;
                // e.g. upTime 5 against 0 gives Long.compare(0, 5) = -1, and the pinned row sorts
                // first. Equal upTimes fall back to the later time.
                int c = Long.compare(y.getUpTime(), x.getUpTime());
                return c != 0 ? c : Long.compare(y.getTime(), x.getTime());
            }

            @Override
            public boolean areContentsTheSame(IRecentConversation a, IRecentConversation b) {
                // Always false, so every update of an item rebinds its row and shows its new
                // unread count or last message.
                return false;
            }

            @Override
            public boolean areItemsTheSame(IRecentConversation a, IRecentConversation b) {
                // Rows are matched by conversationId, which SortedList uses to update an existing
                // item instead of inserting a second one.
                return a.getRecentConversation().conversationId.equals(b.getRecentConversation().conversationId);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The plain title is shown until the presenter reports a count.
        setUnReadCount(0);

        mPresenter = new RecentContactPresenter(this, this);
        mPresenter.registerImObserver();
        mPresenter.registerNetworkChangeListener();
        mPresenter.getConversations();
    }

    /** Back on the list: its rows are bound again, so a name changed meanwhile (a renamed group) shows. */
    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    @Override
    public SortedList<IRecentConversation> getSortedList() {
        return mList;
    }

    @Override
    public void setUnReadCount(Integer count) {
        String title = getString(R.string.im_chat_recent_title);
        // A null, zero or negative count shows the bare title; 3 shows the title followed by "
        // (3)".
        setTitle(count == null || count <= 0 ? title : title + " (" + count + ")");
    }

    @Override
    public void onIMConnectionStatusChanged(IMConnectionStatus status) {
        // CONNECT clears the forced-offline flag; any other state while forced returns early so
        // the offline text stays.
        if (status == IMConnectionStatus.CONNECT) {
            mForcedOffline = false;
        } else if (mForcedOffline) {
            return;
        }
        int text;
        switch (status) {
            case CONNECT:
                text = R.string.im_chat_connect;
                break;
            case CONNECTING:
                text = R.string.im_chat_connecting;
                break;
            case RECEIVING:
                text = R.string.im_chat_receiving;
                break;
            // Every other status, disconnect included, shows the disconnected text.
            default:
                text = R.string.im_chat_disconnect;
                break;
        }
        mStatus.setText(text);
        mStatus.setVisibility(View.VISIBLE);
    }

    /** Signed in elsewhere: says so, and OK opens the configured sign-out page. */
    @Override
    public void onForceOffLine() {
        // The flag is set first, so later status and network events do not overwrite the offline
        // text.
        mForcedOffline = true;
        mStatus.setText(R.string.im_chat_force_offline);
        mStatus.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this)
                .setMessage(R.string.im_chat_force_offline)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PageUri page = IMComConfig.getForceLogoutPageUri();
                        // With no page configured, OK only closes the dialog.
                        if (page != null) {
                            AppFactory.instance().goPage(RecentConversationActivity.this, page.getPageUrl());
                        }
                    }
                }).show();
    }

    @Override
    public void onNetworkChanged(boolean isConnected) {
        // Only a lost network changes the text here; a reconnect is shown by the next connection
        // status event.
        if (!isConnected && !mForcedOffline) {
            mStatus.setText(R.string.im_chat_disconnect);
            mStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showMenu(final IRecentConversation item, final View view) {
        // The menu holds one entry; the label array is sized from the list so more entries would
        // need no other change.
        final List<IRecentConversationLongClickMenu> menus =
                Collections.<IRecentConversationLongClickMenu>singletonList(new RecentConversationMenu_Up(item));
        String[] labels = new String[menus.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = menus.get(i).getLabel(this);
        }
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menus.get(which).onClick(view);
                // the item's place changed: it is found by identity (indexOf searches by the order)
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i) == item) {
                        // The item moves to its new sorted place, and a full rebind refreshes
                        // every row's background and contents.
                        mList.recalculatePositionOfItemAt(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }).show();
    }

    private static final class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView lastMsg;
        final TextView time;
        final TextView unread;
        /**
         * Kept per holder so a recycled row can drop the streams of the conversation it showed
         * before.
         */
        Subscription nameSub;
        Subscription msgSub;

        Holder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.ivRecentAvatar);
            name = (TextView) v.findViewById(R.id.tvRecentName);
            lastMsg = (TextView) v.findViewById(R.id.tvRecentLastMsg);
            time = (TextView) v.findViewById(R.id.tvRecentTime);
            unread = (TextView) v.findViewById(R.id.tvRecentUnread);
        }
    }

    private final class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemCount() {
            // The adapter exists before mList is assigned, so a count requested in between is 0.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.im_chat_item_recent_conversation, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final IRecentConversation item = mList.get(position);
            RecentConversation recent = item.getRecentConversation();
            // The old subscriptions are dropped first, so a late name or message from the previous
            // conversation cannot land in this recycled row.
            if (holder.nameSub != null) {
                holder.nameSub.unsubscribe();
            }
            if (holder.msgSub != null) {
                holder.msgSub.unsubscribe();
            }
            // The contact id shows until the name stream emits.
            holder.name.setText(recent.getContactId());
            holder.nameSub = recent.getNameObservableForRecent(RecentConversationActivity.this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence name) {
                            holder.name.setText(name);
                        }
                    }, ignore());
            holder.msgSub = recent.getLastMsgObservable(RecentConversationActivity.this, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CharSequence>() {
                        @Override
                        public void call(CharSequence text) {
                            holder.lastMsg.setText(text);
                        }
                    }, ignore());
            // The upper 32 bits are read as seconds, e.g. getTime() = 1500000000L << 32 gives
            // 1500000000 s, then 1500000000000 ms; zero or below shows no time.
            long time = recent.getTime() >> 32;
            holder.time.setText(time > 0 ? TimeUtils.getTimeString(time * 1000) : "");
            int unread = recent.getUnreadCount();
            holder.unread.setText(String.valueOf(unread));
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // Pinned rows get a grey background, and 0 (transparent) clears it when a recycled row
            // is not pinned.
            holder.itemView.setBackgroundColor(recent.getUpTime() > 0 ? 0xFFF0F0F0 : 0);
            recent.showAvatar(holder.avatar);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.getRecentConversation().onClick(v.getContext());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMenu(item, v);
                    // Returning true consumes the long click, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Errors from a row's streams are only logged, so the row keeps the text it had (the contact
     * id, or the last name or message shown).
     */
    private static Action1<Throwable> ignore() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        };
    }
}
