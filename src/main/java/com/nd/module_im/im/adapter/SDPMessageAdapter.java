package com.nd.module_im.im.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.messageDisplay.ContentSupplierFactory;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.util.PhotoViewExtraDownloader;
import com.nd.module_im.im.widget.chat_listitem.ChatItemView_Audio;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.TextItemPresenter;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatItemHeadLongClick;
import com.nd.module_im.viewInterface.chat.longClick.MessageLongClickMenuFactory;

import java.util.Date;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.conversation.ConversationSettings;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

import rx.Subscription;

/**
 * The chat list: position 0 is the "loading earlier messages" row (while there may be more), then one row per
 * message with its time divider, time label, sender, content and send or read state.
 */
public class SDPMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MORE = 0;
    private static final int TYPE_MESSAGE = 1;

    protected final FragmentActivity mActivity;
    protected final List<ISDPMessage> mMessages;
    protected final Conversation mConversation;
    private boolean mShowMore = true;
    private boolean mMultiCheck;
    private boolean mIsOnZoom;
    private ChatMultiCheckCallback mMultiCheckCallback;
    private ChatItemView_Audio.OnAudioClick mOnAudioClick;
    private IChatItemHeadLongClick mHeadLongClick;
    private PhotoViewExtraDownloader mDownloader;
    private MaterialDialog mLongClickDialog;
    private ISDPMessage mLongClickMessage;

    public SDPMessageAdapter(FragmentActivity activity, RecyclerView recyclerView, List<ISDPMessage> messages,
                             Conversation conversation) {
        mActivity = activity;
        mMessages = messages;
        mConversation = conversation;
    }

    @Override
    public int getItemCount() {
        return mMessages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_MORE : TYPE_MESSAGE;
    }

    public ISDPMessage getMessage(int position) {
        return mMessages.get(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MORE) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.im_chat_loading_indicator, parent, false)) {
            };
        }
        return new MessageHolder(inflater.inflate(R.layout.im_chat_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            holder.itemView.setVisibility(mShowMore && !mMessages.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        ((MessageHolder) holder).bind(getMessage(position));
    }

    /** Takes away the "loading earlier" row when there is nothing more to load (or puts it back). */
    public void removeMoreProgressBar(boolean remove) {
        mShowMore = !remove;
        notifyItemChanged(0);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public boolean getMultiCheck() {
        return mMultiCheck;
    }

    public void setMultiCheck(boolean multiCheck) {
        mMultiCheck = multiCheck;
    }

    public void setMultiCheckCallback(ChatMultiCheckCallback callback) {
        mMultiCheckCallback = callback;
    }

    public void setOnAudioClick(ChatItemView_Audio.OnAudioClick onAudioClick) {
        mOnAudioClick = onAudioClick;
    }

    public void setChatItemHeadLongClick(IChatItemHeadLongClick headLongClick) {
        mHeadLongClick = headLongClick;
    }

    public void setPhotoViewExtraDownloader(PhotoViewExtraDownloader downloader) {
        mDownloader = downloader;
    }

    /** While the list is pinched no item takes a click or long click. */
    public void setIsOnZoom(boolean isOnZoom) {
        mIsOnZoom = isOnZoom;
    }

    /** Closes the long-click menu when it is open for this message (the message went or changed). */
    public void clearLongClickDialog(ISDPMessage message) {
        if (mLongClickDialog != null && message != null && message.equals(mLongClickMessage)) {
            mLongClickDialog.dismiss();
            mLongClickDialog = null;
            mLongClickMessage = null;
        }
    }

    /** The state under a message: sending, failed, or for a sent message whether the peers read it. */
    protected String getStateText(ISDPMessage message) {
        Context context = mActivity;
        if (message.getStatus() == MessageStatus.SEND_SENDING) {
            return context.getString(R.string.im_chat_state_sending);
        }
        if (message.getStatus() == MessageStatus.SEND_FAIL || message.getStatus() == MessageStatus.SEND_FORBIDDEN) {
            return context.getString(R.string.im_chat_state_failed);
        }
        if (!message.isFromSelf()) {
            return null;
        }
        String read = message.getExtraValue("messageRead");
        if (!TextUtils.isEmpty(read)) {
            return context.getString("unread".equals(read) ? R.string.im_chat_state_unread : R.string.im_chat_state_read);
        }
        String receipt = message.getExtraValue("receipt");
        if (!TextUtils.isEmpty(receipt)) {
            return "0".equals(receipt) ? context.getString(R.string.im_chat_state_all_read)
                    : context.getString(R.string.im_chat_state_unread_count, receipt);
        }
        return null;
    }

    class MessageHolder extends RecyclerView.ViewHolder implements TextItemPresenter.View {
        final TextView divider;
        final TextView time;
        final TextView name;
        final FrameLayout content;
        final TextView state;
        final CheckBox check;
        TextView text;
        TextItemPresenter presenter;
        Subscription nameSub;
        Subscription contentSub;

        MessageHolder(View itemView) {
            super(itemView);
            divider = (TextView) itemView.findViewById(R.id.tvTimeDivider);
            time = (TextView) itemView.findViewById(R.id.tvTime);
            name = (TextView) itemView.findViewById(R.id.tvName);
            content = (FrameLayout) itemView.findViewById(R.id.flContent);
            state = (TextView) itemView.findViewById(R.id.tvState);
            check = (CheckBox) itemView.findViewById(R.id.cbCheck);
        }

        void bind(final ISDPMessage message) {
            setText(divider, message.getExtraValue("timeDivider"));
            String seconds = message.getExtraValue("time");
            setText(time, TextUtils.isEmpty(seconds) ? null
                    : DateFormat.format("MM-dd HH:mm", new Date(Long.parseLong(seconds) * 1000)).toString());
            bindName(message);
            bindContent(message);
            setText(state, getStateText(message));
            if (message.isBurn() && !message.isFromSelf() && mConversation instanceof ConversationSession) {
                // a received burn-after-reading message shown is read: its burner counts it down and deletes it
                ConversationSettings burner = ((ConversationSession) mConversation).getSettings();
                if (!burner.hasFlag(message.getLocalMsgID())) {
                    burner.setFlag(message.getLocalMsgID());
                }
            }
            check.setVisibility(mMultiCheck ? View.VISIBLE : View.GONE);
            check.setOnCheckedChangeListener(null);
            check.setChecked("true".equals(message.getExtraValue("checked")));
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    message.addExtValue("checked", "true", false);
                    if (mMultiCheckCallback != null) {
                        mMultiCheckCallback.check(message);
                    }
                } else {
                    message.removeExtraValue("checked", false);
                    if (mMultiCheckCallback != null) {
                        mMultiCheckCallback.unCheck(message);
                    }
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (mIsOnZoom || mMultiCheck) {
                    return false;
                }
                mLongClickMessage = message;
                mLongClickDialog = MessageLongClickMenuFactory.getInstance().show(mActivity, message,
                        mMultiCheckCallback);
                return true;
            });
        }

        private void bindName(final ISDPMessage message) {
            if (nameSub != null) {
                nameSub.unsubscribe();
            }
            if (message.isFromSelf()) {
                setText(name, null);
                return;
            }
            setText(name, message.getSender());
            name.setOnLongClickListener(v -> {
                if (mHeadLongClick != null) {
                    mHeadLongClick.onChatItemHeadLongClick(message.getSender());
                }
                return mHeadLongClick != null;
            });
            nameSub = ContactCacheManager.getInstance().getDisplayName(ContactCacheType.USER, message.getSender())
                    .subscribe(n -> {
                        if (!TextUtils.isEmpty(n)) {
                            name.setText(n);
                        }
                    }, e -> { });
        }

        private void bindContent(ISDPMessage message) {
            if (contentSub != null) {
                contentSub.unsubscribe();
            }
            if (presenter != null) {
                presenter.close();
                presenter = null;
            }
            content.removeAllViews();
            if (message instanceof IAudioMessage && !MessageUtils.isRecalledMessage(message)) {
                ChatItemView_Audio audio = new ChatItemView_Audio(mActivity);
                audio.setData((IAudioMessage) message, mOnAudioClick);
                content.addView(audio);
                return;
            }
            text = new TextView(mActivity);
            content.addView(text);
            if (message instanceof ITextMessage && !MessageUtils.isRecalledMessage(message)) {
                presenter = new TextItemPresenter(this, message.isFromSelf());
                presenter.setData(mActivity, message);
            } else {
                contentSub = ContentSupplierFactory.INSTANCE.getContentSupplier(message)
                        .getContentForChatObservable(mActivity, message)
                        .subscribe(c -> text.setText(c), e -> { });
            }
        }

        @Override
        public void setMessageText(String msgText) {
            text.setText(msgText);
        }

        @Override
        public void setTextSpan(SpannableString span, int linkColor) {
            text.setText(span);
            text.setLinkTextColor(mActivity.getResources().getColor(linkColor));
        }
    }

    static void setText(TextView view, CharSequence value) {
        view.setText(value);
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
