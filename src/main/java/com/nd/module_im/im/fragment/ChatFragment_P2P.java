/*
 * Drives a one-to-one chat screen on top of the shared ChatFragment base. It resolves the peer
 * conversation and then subscribes to two streams: online status, which fills a subtitle, and read
 * receipts, which tag each loaded message with a "messageRead" extension. Peer typing control
 * messages switch the title to a writing hint, and a single-thread scheduler restores it after
 * five seconds. Opening the options menu requests the peer's phone number, and a matching
 * event-bus reply adds a call item. Receivers, subscriptions and the scheduler are created during
 * setup and released in onDestroy.
 */
package com.nd.module_im.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.nd.android.commons.bus.EventBus;
import com.nd.android.commons.bus.EventReceiver;
import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.contactCache.BusinessNickNameCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.activity.FriendDetailActivity;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.util.PrivilegeManager;
import com.nd.module_im.im.util.ThemeUtils;
import com.nd.module_im.viewInterface.burn.BurnBottomFactory;
import com.nd.module_im.viewInterface.chat.bottom.BottomMenuBuilder;
import com.nd.module_im.viewInterface.chat.bottomMenu.DynamicPersonTypeClickListener;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;
import com.nd.module_im.viewInterface.chat.topMenu.ChatTopMenuManager;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.sdp.android.ucx.BusinessNickNameHelper;
import com.nd.sdp.core.aidl.IMOnlineInfo;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.conversation.ConversationTimestamps;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatFragment_P2P extends ChatFragment {

    /**
     * Read-receipt stream from afterInitConversation; each emission recomputes the read marks and
     * is unsubscribed in onDestroy.
     */
    private Subscription mReadStatusSubscription;
    private Subscription mOnlineStatusSubscription;
    private MenuItem mDetailMenu;
    private BroadcastReceiver mBroadcastReceiver;
    private TextView mTvSubTitle;
    /**
     * Created in initConversation and shut down in onDestroy; runs the delayed task that clears
     * the typing hint.
     */
    private ScheduledExecutorService mExecutorService;
    /**
     * At most one pending typing reset; each new typing signal or peer message cancels the
     * previous one first.
     */
    private ScheduledFuture<?> mScheduledFuture;

    private MenuItem mCallMenu;
    /**
     * Kept from onCreateOptionsMenu so the event receiver can add the call item later; it must be
     * set before a phone event is handled.
     */
    private Menu mMenu;

    private EventReceiver<MapScriptable<String, Object>> mErpMobilePhoneEventReceiver = new EventReceiver<MapScriptable<String, Object>>() {
        @Override
        public void onEvent(String s, MapScriptable<String, Object> stringObjectMapScriptable) {
            handleErpMobilePhone(s, stringObjectMapScriptable);
        }

        // Runs only with phone privilege, and adds the call item only when the event name matches,
        // the mobile is non-empty and workId equals mContactId.
        public void handleErpMobilePhone(String s, final MapScriptable<String, Object> data) {
            if(!PrivilegeManager.getInstance().hasPhonePrivilege()){
                return;
            }

            // The mCallMenu null check means repeated phone events add at most one call item.
            if(s.equals("event_bus_receive_erpmobile_phone") && !TextUtils.isEmpty((String) data.get("mobile")) && mContactId.equals(data.get("workId")) && mCallMenu == null) {
                mCallMenu = mMenu.add(0, 0, 0, R.string.im_chat_quick_phone);
                ThemeUtils.setMenuIconFromSkin(mCallMenu, ThemeUtils.getAttrResourceId(getActivity(), R.attr.im_chat_top_icon_phone));
                mCallMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mCallMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Dials the mobile captured from the event that created the item;
                        // returning false leaves the click unconsumed.
                        CommonUtils.callPhoneNumber(getContext(), (String) data.get("mobile"));
                        return false;
                    }
                });
            }
        }
    };


    @Override
    protected void initView() {
        super.initView();
        // Posting defers the change to the view's message queue, so it runs after the base
        // initView has finished.
        mBottomView.post(new Runnable() {
            @Override
            public void run() {
                mBottomView.setVisibility(View.VISIBLE);
            }
        });

        if(IMComConfig.isActRedenvelope()){
            mTvRedEnvelope.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ViewStub can be inflated only once; the resulting TextView is reused by the
        // online-status and multi-check code.
        mTvSubTitle = (TextView) ((ViewStub) view.findViewById(R.id.tvSubTitle)).inflate();

        // Paired with unregisterReceiver in onDestroy.
        EventBus.registerReceiver(mErpMobilePhoneEventReceiver, "event_bus_receive_erpmobile_phone");

    }

    @Override
    protected int getGotoDetailIconRes() {
        return ThemeUtils.getAttrResourceId(getContext(), R.attr.im_chat_menu_detail);
    }

    @Override
    protected void initConversation(String cid) {
        // Falls back to a PERSON conversation built from mContactId when no conversation is found
        // or the session has a null title. If no contact id was given, it is taken from the
        // conversation id instead.
        mConversation = _IMManager.instance.getConversation(cid);
        // Created on every call; onDestroy shuts down only the latest instance.
        mExecutorService = Executors.newSingleThreadScheduledExecutor();
        View mIMComFlowerView = null;
        if (!TextUtils.isEmpty(mContactId)) {
            // Long.parseLong needs a numeric contact id here and throws NumberFormatException
            // otherwise.
            mIMComFlowerView = IMComponent.triggerEventGetFlowerCircleView(getActivity(), Long.parseLong(mContactId), true,
                    true);
            if (mConversation == null) {
                mConversation = MessageEntity.PERSON.getConversation(mContactId);
            } else {
                if (mConversation instanceof ConversationSession) {
                    ConversationSession cs = (ConversationSession) mConversation;
                    if (cs.getTitle() == null) {
                        mConversation = MessageEntity.PERSON.getConversation(mContactId);
                    }
                }
            }
        } else {
            if(mConversation != null){
                mContactId = mConversation.getConversationId();
            }
        }

        // A null flower view hides the send-flower button; otherwise the view is attached and the
        // top-right button is flagged as shown.
        if (mIMComFlowerView == null) {
            mBtnSendFlower.setVisibility(View.GONE);
        } else {
            mBtnSendFlower.addView(mIMComFlowerView);
            mShowRightTopSendFlowerBtn = true;
            mBtnSendFlower.setVisibility(View.VISIBLE);
        }

        // Must run last, because its subscriptions read the mConversation chosen above.
        afterInitConversation();
    }

    @Override
    protected ContactCacheType getContactCacheType() {
        return ContactCacheType.USER;
    }

    /**
     * Gates the online-status subscription in afterInitConversation.
     */
    protected boolean showOnlineStatus() {
        return true;
    }

    @Override
    protected List<IChatTopMenu> getTopMenus() {
        return ChatTopMenuManager.getInstance().buildChatTopMenu(MessageEntity.PERSON);
    }

    @Override
    protected void initActivityEvent() {
        super.initActivityEvent();
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The detail item is shown when the broadcast names this contact;
                // refreshDetailMenu then re-applies the title rule and may hide it again.
                if (intent != null) {
                    String contactId = intent.getStringExtra("RESULT_CONTACT_ID");
                    if (mContactId.equals(contactId) && mDetailMenu != null) {
                        mDetailMenu.setVisible(true);
                    }

                    String cid = intent.getStringExtra("RESULT_CONVERSATION_ID");
                    // The global current id is overwritten even when the extra is missing, but the
                    // no-disturb reset runs only for a non-empty id.
                    IMGlobalVariable.setCurrChatConversationId(cid);
                    refreshDetailMenu();

                    if(!TextUtils.isEmpty(cid)) {
                        resetNoDisturb();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GET_CONVERSATION_ID");
        // Registered on the host activity and unregistered in onDestroy.
        getActivity().registerReceiver(mBroadcastReceiver, filter);

        mTvRedEnvelope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goRedEvenlope();
            }
        });
    }

    private void goRedEvenlope() {
        String urlGroup = "cmp://com.nd.social.redenvelope/redenvelope_single_page?peerUid=" + mContactId;
        AppFactory.instance().goPage(getContext(), urlGroup);
    }

    @Override
    protected void afterInitConversation() {

        if (showOnlineStatus()) {
            // Only a ConversationSession exposes online changes. Work is subscribed on the io
            // scheduler and delivered on the main thread, and empty status text hides the
            // subtitle.
            if (mConversation != null && mConversation instanceof ConversationSession) {
                Observable<IMOnlineInfo> onLineChangeObservable = ((ConversationSession) mConversation).observeChanges();
                mOnlineStatusSubscription = onLineChangeObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Action1<IMOnlineInfo>() {
                            @Override
                            public void call(IMOnlineInfo imOnlineInfo) {
                                handleOnlineInfo(imOnlineInfo);
                            }

                            public void handleOnlineInfo(IMOnlineInfo imOnlineInfo) {
                                String text = MessageUtils.getOnlineStatusDesc(getActivity(), imOnlineInfo);
                                mTvSubTitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                                mTvSubTitle.setText(text);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                printError(throwable);
                            }

                            public void printError(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
            }
        }

        // The base setup runs after the online subscription exists.
        super.afterInitConversation();
        initSendFlowerThkLang();

        // The name is fetched only when no display name was supplied.
        if (TextUtils.isEmpty(toChatUsername)) {
            getChatName();
        }

        if (mConversation != null) {
        // Unlike the block above, this cast needs mConversation to be a ConversationSession. Every
        // timestamps emission re-marks mSdpMessages on the main thread and refreshes the list.
        mReadStatusSubscription = ((ConversationSession) mConversation).observeItems().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Action1<ConversationTimestamps>() {
                    @Override
                    public void call(ConversationTimestamps ext) {
                        handleReceipt(ext);
                    }

                    public void handleReceipt(ConversationTimestamps receiptExt) {
                        setMessageReadExt(mSdpMessages, receiptExt);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        printError(throwable);
                    }

                    public void printError(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        }
    }

    @Override
    protected IChatBottomFactory getBottomMenusFactory() {
        // In burn mode the burn factory replaces the whole menu set.
        boolean isBurn = mBurnModeManager.isBurn();
        if (isBurn) {
            return new BurnBottomFactory(mBottomView, mBurnModeManager);
        }

        // The builder fixes the menu order, and the burn toggle appears only while isBurnEnabled
        // returns true.
        return new IChatBottomFactory() {
            @NonNull
            @Override
            public List<IBottomFunction> getMenus(@NonNull Conversation conversation) {
                BottomMenuBuilder builder = new BottomMenuBuilder().enableSmallVideo().enableCamera(mBottomView.getCameraAction()).enablePhoto();
                if (isBurnEnabled()) {
                    builder.enableBurn(mBurnModeManager.switchBurn(), mBurnModeManager.isBurn());
                }
                builder.enableFile().enableWriting().enableScrawl().enableShake(mBottomView.getShakeAction()).enableNetDisk(conversation)
                        .enableCollection().enableAssignMent(conversation)
                        .enableDynamic(DynamicPersonTypeClickListener.PERSON_TYPE, conversation, new DynamicPersonTypeClickListener());
                return builder.build();
            }
        };
    }

    protected boolean isBurnEnabled() {
        return true;
    }

    /**
     * Builds quick "thanks for the flower" choices from the fragment arguments. The custom entry,
     * with the default title when none is given, comes first, but only when it has voice or text.
     * Example: custom {"text":"thx"} and system ["a","","b"] give [default title, "a", "b"] with
     * voice "" and text "thx".
     */
    private void initSendFlowerThkLang() {
        Bundle arg = getArguments();
        if (arg != null) {
            String customStr = arg.getString("custom");
            String[] systems = arg.getStringArray("system");
            String title = "";
            String voice = "";
            String text = "";
            List<String> systemList = new ArrayList<>();
            if (!TextUtils.isEmpty(customStr)) {
                try {
                    JSONObject custom = new JSONObject(customStr);
                    title = custom.optString("title");
                    voice = custom.optString("voice");
                    text = custom.optString("text");
                } catch (Exception e) {
                    // Only the JSONObject constructor can throw here, so after a failure title,
                    // voice and text all stay empty and no custom entry is added.
                    Logger.w("initSendFlowerThkLang", "initSendFlowerThkLang custom to json error, custom = " + customStr);
                }

                if (!TextUtils.isEmpty(voice) || !TextUtils.isEmpty(text)) {
                    if (TextUtils.isEmpty(title)) {
                        title = getString(R.string.im_chat_thx_flower_default_title);
                    }
                    systemList.add(title);
                }
            }

            if (systems != null && systems.length > 0) {
                for (String item : systems) {
                    if (!TextUtils.isEmpty(item)) {
                        systemList.add(item);
                    }
                }
            }

            if (!systemList.isEmpty()) {
                // Final copies are captured by the delayed runnable.
                final String[] finalSystems = systemList.toArray(new String[systemList.size()]);
                final String finalVoice = voice;
                final String finalText = text;
                mBottomView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the popup if the fragment was removed during the 200 ms delay.
                        if (ChatFragment_P2P.this.isAdded()) {
                            mBottomView.showPopQuickForSendFlower(finalSystems, finalVoice, finalText);
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void showForbiddenString() {
        ToastUtils.display(getActivity(), R.string.im_chat_forbidden_p2p);
    }

    /**
     * After the base update, read marks are recomputed from the conversation's current timestamps
     * extension.
     */
    @Override
    protected void onMessagesChange(@NonNull Conversation conversation, @NonNull List<ISDPMessage> messages) {
        super.onMessagesChange(conversation, messages);
        ConversationTimestamps receipt = conversation.getExtension(ConversationTimestamps.class);
        setMessageReadExt(mSdpMessages, receipt);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void gotoDetail() {
        // Shows a toast when no conversation could be resolved; otherwise opens the friend detail
        // screen with the conversation's getDraft value, the contact id and the current name.
        if (mConversation == null) {
            ToastUtils.display(getActivity(), R.string.im_chat_conversation_init_id_fail);
        } else {
            Intent detailIntent = new Intent(getActivity(), FriendDetailActivity.class);
            detailIntent.putExtra("CONVERSATION_ID", mConversation.getDraft());
            detailIntent.putExtra("FRIEND_ID", mContactId);
            detailIntent.putExtra("CONVERSATION_NAME", toChatUsername);
            startActivity(detailIntent);
        }
    }

    @Override
    protected boolean isSupportLift() {
        return true;
    }

    @Override
    protected boolean specialProcess(ISDPMessage msg) {
        // Non-control messages always return false; an incoming one also cancels any pending
        // typing reset and restores the title at once.
        boolean result = false;
        if (msg instanceof IControlMessage) {
            result = processControlMessage((IControlMessage) msg);
        } else {
            // 收到对方发过来消息时，停止正在对方正在输入这个动作
            if (!msg.isFromSelf()) {
                if (mScheduledFuture != null) {
                    mScheduledFuture.cancel(true);
                    mScheduledFuture = null;
                    changeTypingStatus(false);
                }
            }
        }
        return result;
    }

    @Override
    protected CharSequence getChatNameString() {
        // Shows the raw contact id until a name is known. The text size is rounded, so for example
        // 42.6 becomes 43.
        return TextUtils.isEmpty(toChatUsername) ? mContactId
                : BusinessNickNameHelper.getBusinessNickNameSpannableString(getContext(), toChatUsername, 10, Math.round(mTvTitle.getTextSize() * 1.0f));
    }

    @Override
    protected void getChatName() {
        // The non-null guard allows only one lookup. onError clears it so a later call can retry
        // and shows the fallback title; completion keeps it, so later calls do nothing.
        if (mGetNameSub == null) {
            mGetNameSub = BusinessNickNameCacheManager.getInstance().getNameWithBusinessNameObservable(mContactId).subscribe(new Subscriber<CharSequence>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    mGetNameSub = null;
                    mTvTitle.setText(getChatNameString());
                }

                @Override
                public void onNext(CharSequence charSequence) {
                    setChatName(charSequence);
                }

                public void setChatName(CharSequence charSequence) {
                    // The stored name feeds getChatNameString and also stops afterInitConversation
                    // from fetching again.
                    toChatUsername = charSequence.toString();
                    mTvTitle.setText(getChatNameString());
                }
            });
        }

    }

    private boolean processControlMessage(IControlMessage pControlMessage) {
        // Shake messages return false, and every other control message returns true, including
        // typing sent by this user.
        boolean result = true;
        // 是否是震屏消息
        if (MessageUtils.isShakeMessage(pControlMessage)) {
            result = false;
        } else if (ControlType.TYPING.equals(pControlMessage.getControlType())) {
            if (!pControlMessage.isFromSelf()) {
                // Only the peer's typing shows the hint.
                changeTypingStatus(true);
                if (mScheduledFuture != null) {
                    mScheduledFuture.cancel(true);
                    mScheduledFuture = null;
                }
                // Each signal restarts the five-second window, so signals at 0 s and 3 s clear the
                // hint at 8 s. This needs mExecutorService from initConversation, which onDestroy
                // sets to null.
                mScheduledFuture = mExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        changeTypingStatus(false);
                    }
                }, 5, TimeUnit.SECONDS);
            }
        }
        return result;
    }

    private void changeTypingStatus(final boolean showTyping) {
        final Activity act = getActivity();
        // May be called from the scheduler thread, so the title change is posted to the UI thread.
        // It is skipped without an activity or during multi-check so the selection title stays.
        if (isDetached() || null == act) {
            return;
        }
        // 多选删除状态下不进行标题的修改
        if (mAdapter != null && mAdapter.getMultiCheck()) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the posted runnable runs later, when the fragment may have
                // been detached.
                if (!isDetached()) {
                    try {
                        if (showTyping) {
                            setActivityTitle(getString(R.string.im_chat_sender_writing));
                        } else {
                            setActivityTitle(getChatNameString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The future is cancelled explicitly below because shutdown alone still lets
        // already-delayed tasks run by default.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
        if (mBroadcastReceiver != null) {
            // Needs the activity to still be attached at this point.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        if (mReadStatusSubscription != null) {
            mReadStatusSubscription.unsubscribe();
        }
        if (mOnlineStatusSubscription != null) {
            mOnlineStatusSubscription.unsubscribe();
        }

        EventBus.unregisterReceiver(mErpMobilePhoneEventReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The detail item starts hidden or shown by the conversation title, and the phone request
        // is sent for the call item.
        mMenu = menu;
        mDetailMenu = mMenu.findItem(R.id.chat_menu_detail);
        refreshDetailMenu();
        getQuickPhone();
    }

    private void refreshDetailMenu() {
        if (mDetailMenu != null) {
            // Visible only when a conversation exists and its session title is non-empty; the cast
            // requires a ConversationSession.
            if (mConversation == null || TextUtils.isEmpty(((ConversationSession) mConversation).getTitle())) {
                mDetailMenu.setVisible(false);
            } else {
                mDetailMenu.setVisible(true);
            }
        }
    }

    private void getQuickPhone() {
        // Sends workId = mContactId; the event receiver accepts a reply only when its workId
        // matches.
        if(PrivilegeManager.getInstance().hasPhonePrivilege()){
            MapScriptable ms = new MapScriptable();
            ms.put("workId", mContactId);
            AppFactory.instance().triggerEvent(getContext(), "com.nd.social.ERP/getUserPhoneNubmerEvent", ms);
        }
    }

    /**
     * Message ids are compared directly with the receipt's lastReadTime, and lastSendTime is
     * written at the boundary message. Example: ids 100, 200, 300 with lastReadTime 200 and
     * lastSendTime 250 mark 100 "read", 200 "250" and 300 "unread". The file assistant, self-chat,
     * an empty list or no conversation leave the marks untouched.
     */
    private void setMessageReadExt(List<ISDPMessage> sdpMessages, ConversationTimestamps receiptExt) {
        if (sdpMessages == null || sdpMessages.isEmpty() || mConversation == null
                || mConversation.getConversationId().equals(MessageEntity.FILE_ASSISTANT_URI)
                || mConversation.getConversationId().equals(SdkContext.getUidString())) {
            return;
        }
        int setIndex = -1;
        int lastIndex = sdpMessages.size() - 1;
        ISDPMessage lastMessage = sdpMessages.get(lastIndex);

        // When the newest message is not older than the read time, the list is scanned from the
        // start to find the boundary.
        if (lastMessage.getMsgId() >= receiptExt.getLastReadTime()) {
            for (int i = 0; i < sdpMessages.size(); i++) {
                // 回执中的两个时间都没有被设置时，全部标记未读
                if (receiptExt.getLastReadTime() == 0 && receiptExt.getLastSendTime() == 0) {
                    setAllUnread(sdpMessages);
                    break;
                }
                ISDPMessage sdpMessage = sdpMessages.get(i);
                // 统一将扩展删除
                sdpMessage.removeExtraValue("messageRead", false);
                // 发送失败的消息不改状态
                if (sdpMessage.getStatus() != MessageStatus.SEND_FAIL) {
                    // 第一个已读的消息
                    if (sdpMessage.getMsgId() == receiptExt.getLastReadTime()) {
                        setIndex = i;
                        // 撤回消息不打已读标志：如果已读时间对应消息已撤回，回溯找到一条未撤回消息并打标志
                        if (MessageUtils.isUnEnableReadMessage(sdpMessage)) {
                            setIndex = selectNoRecall(sdpMessages, i);
                            if (setIndex == -1) {
                                setAllUnread(sdpMessages);
                            }
                        }
                        break;
                    } else if (sdpMessage.getMsgId() > receiptExt.getLastReadTime()) {
                        setIndex = selectNoRecall(sdpMessages, i);
                        if (setIndex == -1) {
                            setAllUnread(sdpMessages);
                        }
                        break;
                    } else {
                        // 未读消息标记为已读
                        sdpMessage.addExtValue("messageRead", "read", false);
                    }
                }
            }
        } else {
            // 最后一条消息如果被撤回，需要往上找正常的消息去标记已读
            if (MessageUtils.isUnEnableReadMessage(lastMessage)) {
                setIndex = selectNoRecall(sdpMessages, lastIndex);
            } else {
                setIndex = lastIndex;
            }

        }

        // If the scan ends without a boundary, for example when only send-failed messages reach
        // the read time, no boundary or unread marks are written.
        if (setIndex != -1) {
            ISDPMessage setMessage = sdpMessages.get(setIndex);
            // 已读位置的消息标记回执中的时间
            setMessage.addExtValue("messageRead", String.valueOf(receiptExt.getLastSendTime()), false);

            // 从第一个未读消息位置起始的信息标记未读
            for (int i = setIndex + 1; i < sdpMessages.size(); i++) {
                sdpMessages.get(i).addExtValue("messageRead", "unread", false);
            }
        }
    }

    private void setAllUnread(List<ISDPMessage> sdpMessages) {
        // Unlike the scan, this does not remove the previous extension first.
        for (int i = 0; i < sdpMessages.size(); i++) {
            sdpMessages.get(i).addExtValue("messageRead", "unread", false);
        }
    }

    /**
     * Returns the nearest index below curIndex whose message can carry a read mark, or -1 for none
     * or curIndex <= 0. Example: curIndex 3 with message 2 recalled and message 1 normal gives 1.
     * Recursion depth grows with the number of consecutive skipped messages.
     */
    private int selectNoRecall(List<ISDPMessage> sdpMessages, int curIndex) {
        int setIndex = -1;
        if (curIndex <= 0) {
            return setIndex;
        }
        setIndex = curIndex - 1;
        if (MessageUtils.isUnEnableReadMessage(sdpMessages.get(setIndex))) {
            return selectNoRecall(sdpMessages, setIndex);
        }
        return setIndex;
    }

    /**
     * Saved in openMultiCheck and restored in cancelMultiCheck; its default 0 equals View.VISIBLE.
     */
    private int mSubTitleVisibility;

    /**
     * P2P聊天页面，点击多选删除按钮后，顶部状态的处理逻辑
     */
    @Override
    public void openMultiCheck() {
        // Records the subtitle state before hiding it, so cancelMultiCheck can restore whatever
        // the online status showed.
        super.openMultiCheck();

        mSubTitleVisibility = mTvSubTitle.getVisibility();
        mTvSubTitle.setVisibility(View.GONE);
    }

    @Override
    public boolean cancelMultiCheck() {
        // Restores only when multi-check is active, so a cancel without a prior open does not
        // apply a stale saved value.
        if (mAdapter != null && mAdapter.getMultiCheck()) {
            mTvSubTitle.setVisibility(mSubTitleVisibility);
        }
        return super.cancelMultiCheck();
    }
}
