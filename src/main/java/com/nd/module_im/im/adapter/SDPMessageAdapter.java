/*
 * Feeds a RecyclerView with a conversation's messages: row 0 is the loading indicator, and every
 * later row binds mMessages at position minus one through MessageHolder. Each bind fills the
 * divider, time, sender, content, state and check views, choosing the content view by message kind
 * and first tearing down whatever the holder's previous message left. The setters only store flags
 * and callbacks that later binds and click handlers read, so the multi-check checkbox shows or
 * hides only after a rebind. Long clicks keep the open menu and its message so
 * clearLongClickDialog can close it, and picture taps collect every picture and video of the list
 * into the photo viewer.
 */
package com.nd.module_im.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.android.sdp.common.photoviewpager.PhotoViewOptions;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.pojo.Info;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.common.photoviewpager.pojo.VideoInfo;
import com.nd.android.sdp.photoviewpager.longclick.PluginPictureLongClickListener;
import com.nd.android.sdp.photoviewpager.longclick.pojo.QRDetectClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.SaveClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.SystemShareClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.ViewInBrowseClickItem;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.im.activity.MultiForwardMsgActivity;
import com.nd.module_im.im.messageDisplay.BaseMessageContentSupplier;
import com.nd.module_im.im.messageDisplay.ContentSupplierFactory;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.util.PhotoViewExtraDownloader;
import com.nd.module_im.im.util.PictureKeyMessageUtil;
import com.nd.module_im.im.widget.chat_listitem.ChatItemView_Audio;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.MultiLanguageItemPresenter;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.RichItemPresenter;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.SmileyItemPresenter;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.impl.TextItemPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatItemHeadLongClick;
import com.nd.module_im.viewInterface.chat.longClick.MessageLongClickMenuFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.conversation.ConversationSettings;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.IAudioMessage;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.IRichMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ISmileyMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import nd.sdp.android.im.sdk.im.message.IVideoMessage;

import rx.Subscription;

/**
 * The chat list: position 0 is the "loading earlier messages" row (while there may be more), then one row per
 * message with its time divider, time label, sender, content and send or read state.
 */
public class SDPMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the indicator row at position 0.
     */
    private static final int TYPE_MORE = 0;
    /**
     * View type of every message row; MessageHistoryAdapter returns this value as a literal 1.
     */
    private static final int TYPE_MESSAGE = 1;

    protected final FragmentActivity mActivity;
    /**
     * Kept by reference, not copied: the owner changes this list and must notify the adapter
     * itself.
     */
    protected final List<ISDPMessage> mMessages;
    /**
     * May be null; the burn-after-reading step in bind only runs when this is a
     * ConversationSession.
     */
    protected final Conversation mConversation;
    /**
     * Whether the indicator row may show. It is still hidden while mMessages is empty.
     */
    private boolean mShowMore = true;
    /**
     * Read on every bind for checkbox visibility, and at click time to block long clicks and
     * picture taps.
     */
    private boolean mMultiCheck;
    /**
     * Read only when a click happens, so a change takes effect without a rebind.
     */
    private boolean mIsOnZoom;
    private ChatMultiCheckCallback mMultiCheckCallback;
    private ChatItemView_Audio.OnAudioClick mOnAudioClick;
    private IChatItemHeadLongClick mHeadLongClick;
    private PhotoViewExtraDownloader mDownloader;
    /**
     * The long-click menu currently open, kept with its message so clearLongClickDialog can close
     * it. Null when none is tracked.
     */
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
        // One extra for the indicator row: five messages give a count of 6.
        return mMessages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_MORE : TYPE_MESSAGE;
    }

    public ISDPMessage getMessage(int position) {
        // Undoes the indicator row's offset: position 1 is mMessages.get(0). Position 0 would ask
        // for index -1 and throw, so callers must only pass message positions.
        return mMessages.get(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_MORE) {
            // A bare holder around the indicator layout; it has no state, and binding only toggles
            // its visibility.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.im_chat_loading_indicator, parent, false)) {
            };
        }
        return new MessageHolder(inflater.inflate(R.layout.im_chat_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // An empty list never shows the indicator, even while more may be loadable.
            holder.itemView.setVisibility(mShowMore && !mMessages.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        ((MessageHolder) holder).bind(getMessage(position));
    }

    /** Takes away the "loading earlier" row when there is nothing more to load (or puts it back). */
    public void removeMoreProgressBar(boolean remove) {
        mShowMore = !remove;
        // Rebinds only row 0, which rereads mShowMore; message rows are left alone.
        notifyItemChanged(0);
    }

    public void refresh() {
        // Rebinds every row, for example after setMultiCheck, whose flag is only read during bind.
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
        // Matches by equals, so a copy equal to the long-clicked message also closes the menu. A
        // menu for a different message is left open.
        if (mLongClickDialog != null && message != null && message.equals(mLongClickMessage)) {
            mLongClickDialog.dismiss();
            mLongClickDialog = null;
            mLongClickMessage = null;
        }
    }

    /** The state under a message: sending, failed, or for a sent message whether the peers read it. */
    protected String getStateText(ISDPMessage message) {
        Context context = mActivity;
        // Sending and failure are checked first, so they win over any read information, including
        // for received messages.
        if (message.getStatus() == MessageStatus.SEND_SENDING) {
            return context.getString(R.string.im_chat_state_sending);
        }
        if (message.getStatus() == MessageStatus.SEND_FAIL || message.getStatus() == MessageStatus.SEND_FORBIDDEN) {
            return context.getString(R.string.im_chat_state_failed);
        }
        // A received message that isn't sending or failed has no state line; null makes setText
        // hide the view.
        if (!message.isFromSelf()) {
            return null;
        }
        // A non-empty "messageRead" extra decides before "receipt": exactly "unread" gives the
        // unread text, and any other value gives read.
        String read = message.getExtraValue("messageRead");
        if (!TextUtils.isEmpty(read)) {
            return context.getString("unread".equals(read) ? R.string.im_chat_state_unread : R.string.im_chat_state_read);
        }
        String receipt = message.getExtraValue("receipt");
        if (!TextUtils.isEmpty(receipt)) {
            // A receipt of "0" means none unread; any other value, such as "3", is passed as the
            // format argument of the unread-count string.
            return "0".equals(receipt) ? context.getString(R.string.im_chat_state_all_read)
                    : context.getString(R.string.im_chat_state_unread_count, receipt);
        }
        // A sent message with neither extra shows no state line.
        return null;
    }

    /** The photo viewer's item of a picture or video message (addresses as the picture grid makes them), else null. */
    static Info getPhotoInfo(ISDPMessage message) {
        if (message instanceof IPictureMessage) {
            // Every picture message gives a PicInfo. The original-size address is only set when
            // the picture was sent as a full image; otherwise origUrl stays null.
            IPictureFile picture = ((IPictureMessage) message).getOriPicture();
            return PicInfo.newBuilder().previewUrl(PictureKeyMessageUtil.getPicThumbPath(picture))
                    .url(PictureKeyMessageUtil.getPicBigPath(picture))
                    .origUrl(picture.isFullImage() ? PictureKeyMessageUtil.getPicOriginalPath(picture) : null)
                    .size(picture.getFilesize()).md5(picture.getMd5()).build();
        }
        IVideoMessage video = message instanceof IVideoMessage ? (IVideoMessage) message : null;
        // A video without a thumbnail or without a file gets no viewer item, so bindContent shows
        // it as text instead.
        if (video != null && video.getThumb() != null && video.getVideoFile() != null) {
            // The full video address comes from IMStringUtils.getFullImageUrl on the file's url
            // with 0 as its second argument.
            return VideoInfo.newBuilder().videoUrl(IMStringUtils.getFullImageUrl(video.getVideoFile().getUrl(), 0))
                    .bigthumb(PictureKeyMessageUtil.getPicBigPath(video.getThumb()))
                    .thumb(PictureKeyMessageUtil.getPicThumbPath(video.getThumb()))
                    .size(video.getVideoFile().getFilesize()).md5(video.getVideoFile().getMd5()).build();
        }
        return null;
    }

    /** Opens the photo viewer on the pictures and videos of the list, at the one tapped. */
    void openPhotoViewer(ISDPMessage tapped, ImageView from) {
        ArrayList<Info> infos = new ArrayList<>();
        // Stays 0 when the tapped message gives no item, so the viewer then opens on the first
        // picture.
        int position = 0;
        for (ISDPMessage message : mMessages) {
            // Recalled messages give no item, so the viewer's list matches the rows that show an
            // image.
            Info info = MessageUtils.isRecalledMessage(message) ? null : getPhotoInfo(message);
            if (info != null) {
                // Compared by identity. Example: rows [text, picture A, recalled picture, picture
                // B] with B tapped give infos [A, B] and position 1.
                position = message == tapped ? infos.size() : position;
                infos.add(info);
            }
        }
        // The long-press menu in the viewer offers browse, save, share and QR detection, in that
        // order.
        PluginPictureLongClickListener longClick = new PluginPictureLongClickListener.Builder()
                .addLongClickItem(new ViewInBrowseClickItem()).addLongClickItem(new SaveClickItem())
                .addLongClickItem(new SystemShareClickItem()).addLongClickItem(new QRDetectClickItem()).build();
        // mDownloader may be null if setPhotoViewExtraDownloader was never called; it is passed on
        // as it is.
        PhotoViewPagerManager.startView(mActivity, infos, new PhotoViewOptions.Builder().imageView(from)
                .defaultPosition(position).onPictureLongClick(longClick).extraDownloader(mDownloader).build());
    }

    /**
     * Binds one message row and acts as the View for the text, rich and smiley presenters. The
     * text and image fields point at the content views made by the latest bind, so the presenter
     * callbacks always write into the current views.
     */
    class MessageHolder extends RecyclerView.ViewHolder implements TextItemPresenter.View, RichItemPresenter.View,
            SmileyItemPresenter.View {
        final TextView divider;
        final TextView time;
        final TextView name;
        final FrameLayout content;
        final TextView state;
        final CheckBox check;
        /**
         * Replaced on each bind that shows text. A callback from an older presenter that reaches
         * this field writes into the current view.
         */
        TextView text;
        ImageView image;
        /**
         * Kept so the next bind can close it before the row is reused for another message.
         */
        TextItemPresenter presenter;
        RichItemPresenter richPresenter;
        /**
         * Pending display-name lookup, unsubscribed on rebind so a late name can't land on a
         * recycled row.
         */
        Subscription nameSub;
        /**
         * Pending content-text lookup for the fallback branch of bindContent, unsubscribed on
         * rebind for the same reason.
         */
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
            // Empty or missing extras hide the divider and time views through setText.
            setText(divider, message.getExtraValue("timeDivider"));
            // The "time" extra holds seconds: it is multiplied by 1000 for Date's milliseconds and
            // shown as month-day hour:minute. A value that isn't a number makes Long.parseLong
            // throw.
            String seconds = message.getExtraValue("time");
            setText(time, TextUtils.isEmpty(seconds) ? null
                    : DateFormat.format("MM-dd HH:mm", new Date(Long.parseLong(seconds) * 1000)).toString());
            bindName(message);
            bindContent(message);
            setText(state, getStateText(message));
            if (message.isBurn() && !message.isFromSelf() && mConversation instanceof ConversationSession) {
                // a received burn-after-reading message shown is read: its burner counts it down and deletes it
                ConversationSettings burner = ((ConversationSession) mConversation).getSettings();
                // The hasFlag check sets the flag only once per local message ID, even though
                // rebinding happens on every scroll.
                if (!burner.hasFlag(message.getLocalMsgID())) {
                    burner.setFlag(message.getLocalMsgID());
                }
            }
            check.setVisibility(mMultiCheck ? View.VISIBLE : View.GONE);
            // Cleared before setChecked so the listener left from this holder's previous message
            // doesn't fire and change that message's "checked" extra.
            check.setOnCheckedChangeListener(null);
            // The checked state lives in the message's "checked" extra, not in the holder, so it
            // survives recycling.
            check.setChecked("true".equals(message.getExtraValue("checked")));
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    // Both changes pass false as their last argument. The callback, when set, is
                    // told about the message itself.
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
                // Returns false, leaving the event unconsumed, while the list is pinched or
                // multi-check is on.
                if (mIsOnZoom || mMultiCheck) {
                    return false;
                }
                // Overwrites any earlier record; only the latest menu can later be closed by
                // clearLongClickDialog.
                mLongClickMessage = message;
                mLongClickDialog = MessageLongClickMenuFactory.getInstance().show(mActivity, message,
                        mMultiCheckCallback);
                return true;
            });
        }

        private void bindName(final ISDPMessage message) {
            if (nameSub != null) {
                // Stops a lookup still running for the message this row showed before.
                nameSub.unsubscribe();
            }
            if (message.isFromSelf()) {
                // Own messages show no sender line.
                setText(name, null);
                return;
            }
            // The raw sender ID shows at once and is replaced if the cache returns a non-empty
            // display name.
            setText(name, message.getSender());
            name.setOnLongClickListener(v -> {
                if (mHeadLongClick != null) {
                    mHeadLongClick.onChatItemHeadLongClick(message.getSender());
                }
                // Consumes the long click only when a handler is set.
                return mHeadLongClick != null;
            });
            nameSub = ContactCacheManager.getInstance()
                    .getDisplayName(BaseMessageContentSupplier.getContactCacheType(message), message.getSender())
                    .subscribe(n -> {
                        if (!TextUtils.isEmpty(n)) {
                            name.setText(n);
                        }
                    }, e -> { });
        }

        private void bindContent(final ISDPMessage message) {
            // Everything the previous message set up (subscription, presenters, child views) is
            // released before the new content is built.
            if (contentSub != null) {
                contentSub.unsubscribe();
            }
            if (presenter != null) {
                presenter.close();
                presenter = null;
            }
            if (richPresenter != null) {
                richPresenter.cancel();
                richPresenter = null;
            }
            content.removeAllViews();
            boolean recalled = MessageUtils.isRecalledMessage(message);
            // Each branch checks the recalled flag, so a recalled message of any kind falls
            // through to the content supplier in the last branch.
            if (message instanceof IAudioMessage && !recalled) {
                ChatItemView_Audio audio = new ChatItemView_Audio(mActivity);
                audio.setData((IAudioMessage) message, mOnAudioClick);
                content.addView(audio);
                return;
            }
            Info photo = recalled ? null : getPhotoInfo(message);
            // A picture or video with a viewer item and a non-recalled smiley both get a plain
            // ImageView. The smiley presenter fills it through the image callbacks below.
            if (photo != null || (message instanceof ISmileyMessage && !recalled)) {
                image = new ImageView(mActivity);
                content.addView(image);
                if (photo == null) {
                    new SmileyItemPresenter(mActivity, this).showSmiley(message);
                    return;
                }
                // A placeholder shows until the image loader fills in the preview address.
                image.setImageResource(R.drawable.general_picture_normal);
                displayImage(photo.getPreviewUrl());
                image.setOnClickListener(v -> {
                    // Checked at tap time, so a pinch or multi-check started after binding still
                    // blocks the viewer.
                    if (!mIsOnZoom && !mMultiCheck) {
                        openPhotoViewer(message, (ImageView) v);
                    }
                });
                return;
            }
            text = new TextView(mActivity);
            content.addView(text);
            if (message instanceof ITextMessage && !recalled) {
                // Built before the multi-language replacement, which then sets the TextView text
                // again through text::setText.
                presenter = new TextItemPresenter(this, message.isFromSelf());
                presenter.setData(mActivity, message);
                // a multi-language text shows in the user's language once its template and resources are known
                new MultiLanguageItemPresenter(text::setText)
                        .replaceRawMessage(message, ((ITextMessage) message).getText());
            } else if (message instanceof IRichMessage && !recalled) {
                // Without a movement method, the links in the rich span couldn't be tapped.
                text.setMovementMethod(LinkMovementMethod.getInstance());
                richPresenter = new RichItemPresenter(mActivity, this, message.isFromSelf());
                richPresenter.setText(message);
            } else {
                // Also handles recalled messages and any kind without its own branch; the text
                // arrives asynchronously and errors leave the view empty.
                contentSub = ContentSupplierFactory.INSTANCE.getContentSupplier(message)
                        .getContentForChatObservable(mActivity, message)
                        .subscribe(c -> text.setText(c), e -> { });
                if (message instanceof IAssociateMessage && !recalled) {
                    // Only non-recalled associate messages open the merged-forward screen with
                    // their title.
                    text.setOnClickListener(v -> MultiForwardMsgActivity.start(mActivity,
                            ((IAssociateMessage) message).getTitle(), (IAssociateMessage) message));
                }
            }
        }

        @Override
        public void setMessageText(String msgText) {
            // Presenter callbacks write into text, so they are only valid after bindContent has
            // chosen a text branch.
            text.setText(msgText);
        }

        @Override
        public void setTextSpan(SpannableString span, int linkColor) {
            text.setText(span);
            // linkColor is a colour resource ID, resolved through the activity's resources.
            text.setLinkTextColor(mActivity.getResources().getColor(linkColor));
        }

        @Override
        public void setMessage(Spanned msg) {
            text.setText(msg);
        }

        /** Called also from the rich presenter's loading thread: the colour is set on the main thread. */
        @Override
        public void setTextLinkColor(Spanned msg, int color) {
            // The current view is captured first, so a later rebind that replaces text does not
            // redirect the posted change.
            final TextView view = text;
            view.post(() -> view.setLinkTextColor(color));
        }

        @Override
        public void invalidateDrawable(Drawable drawable) {
            // Redraws the TextView whenever a drawable inside its text changes, such as an
            // animated image.
            text.invalidate();
        }

        @Override
        public void scheduleDrawable(Drawable drawable, Runnable what, long when) {
            // The drawable gives an absolute uptime; subtracting now gives the delay, so a time
            // 100 ms ahead posts after 100 ms.
            text.postDelayed(what, when - SystemClock.uptimeMillis());
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable what) {
            // Cancels a frame posted by scheduleDrawable.
            text.removeCallbacks(what);
        }

        @Override
        public CharSequence getMessageText() {
            return text.getText();
        }

        @Override
        public void setImageParam(ViewGroup.LayoutParams layoutParams) {
            // The image callbacks assume bindContent created image for this row; before any image
            // bind it is null.
            image.setLayoutParams(layoutParams);
        }

        @Override
        public ViewGroup.LayoutParams getImageViewLayoutParams() {
            return image.getLayoutParams();
        }

        @Override
        public void displayImage(String url) {
            // Loads into whichever ImageView image points to at the moment of the call.
            ImageLoader.getInstance().displayImage(url, image);
        }
    }

    /**
     * Both null and empty values hide the view, so callers pass null for "no line" instead of
     * managing visibility themselves.
     */
    static void setText(TextView view, CharSequence value) {
        view.setText(value);
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }
}
