/*
 * Runs a group chat on top of the shared chat fragment. It resolves the group and its conversation
 * from a group id or a conversation id, and falls back to a background fetch when the group is not
 * stored locally. It keeps the department flag and the member grade, which decide whether file
 * messages may be sent. Group and member observers refresh the message list or end the chat.
 * Loaded messages get read receipts and unread counts. An inner tip operator shows and clears
 * @-mention tips as the list scrolls.
 */
package com.nd.module_im.im.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.sdp.im_plugin_sdk.FutureManager;
import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.ContactSdkUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.group.activity.GroupDetailActivity;
import com.nd.module_im.group.activity.GroupMemberAtActivity;
import com.nd.module_im.im.util.ThemeUtils;
import com.nd.module_im.viewInterface.chat.bottom.BottomMenuBuilder;
import com.nd.module_im.viewInterface.chat.bottomMenu.DynamicGroupTypeClickListener;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;
import com.nd.module_im.viewInterface.chat.topMenu.ChatTopMenuManager;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.core.entityGroup.EntityGroup;
import nd.sdp.android.im.core.entityGroup.EntityGroupRepository;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadInfo;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.group.Group;
import nd.sdp.android.im.sdk.group.GroupChangedObserver;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.GroupMemberChangedObserver;
import nd.sdp.android.im.sdk.group.enumConst.GroupMemberRole;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.im.conversation.AtMeConversation;
import nd.sdp.android.im.sdk.im.conversation.AtMeInfo;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationCount;
import nd.sdp.android.im.sdk.im.conversation.ConversationMarker;
import nd.sdp.android.im.sdk.im.conversation.ReceiptConversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Group chat screen: it adds group resolution, member-role checks, read receipts and @-mention
 * tips to the base chat fragment, and its observers and subscriptions are all released in
 * onDestroy.
 */
public class ChatFragment_Group extends ChatFragment {

    /** 选择@群成员返回到聊天框,requestCode */
    public static final int AT_GROUP_MEMBER_REQUEST_CODE = 10111;
    /** 是否部门群组*/
    private boolean isDepartmentGroup = false;
    /** 群组在当前会话中的权限*/
    private int mGrade;
    /**
     * Set to true only inside showAtTips when at least one @ entry is shown; afterCheckNoTip hands
     * off to FutureManager only while it is still false.
     */
    private boolean hasAtTip = false;
    /**
     * Registered in initActivityEvent and removed in onDestroy; exit, add and remove events redraw
     * every message row, and role or bulk-change events are ignored.
     */
    GroupMemberChangedObserver mGroupMemberChangedObserver = new GroupMemberChangedObserver() {

        @Override
        public void onGroupMemberRoleChanged(long gid, GroupMember gb) {

        }

        @Override
        public void onGroupMemberExit(long gid, String arg1) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGroupMembersAdded(long gid, List<GroupMember> members) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGroupMembersAddedByRole(long gid, List<String> uris, GroupMemberRole groupMemberRole) {

        }

        @Override
        public void onGroupMembersRemoved(long gid, List<String> uris) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGroupMembersChanged(long gid, List<GroupMember> members) {

        }
    };
    /** 聊天消息未读信息的管理*/
    private Subscription mSummarySubscription;
    /** Member observer registered in afterInitConversation, unregistered in onDestroy. */
    private GroupMemberChangedObserver mAfterInitMemberObserver;

    @Override
    protected void initComponent() {
        super.initComponent();
    }

    /**
     * The bottom input view is made visible inside a posted runnable, so it runs on a later pass
     * of the UI message queue, not during the inherited view setup.
     */
    @Override
    protected void initView() {
        super.initView();

        // 延迟显示mBottomView
        mBottomView.post(new Runnable() {
            @Override
            public void run() {
                mBottomView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Member loading starts only once the activity exists, because the background task reads
        // mContactId and the context for the network check.
        loadGroupMember();
    }

    @Override
    protected int getGotoDetailIconRes() {
        return R.drawable.general_top_icon_more;
    }

    /**
     * Tries the group id first and the conversation id second. If no local group is found, the
     * group is fetched in the background, but afterInitConversation still runs at once with the
     * default department flag and grade.
     */
    @Override
    protected void initConversation(String pConversationId) {
        // 初始化群组对象
        Group group = null;
        if (!TextUtils.isEmpty(mContactId)) {
            // A non-numeric mContactId makes Long.parseLong throw NumberFormatException here,
            // before any conversation lookup.
            long gid = Long.parseLong(mContactId);
            group = _IMManager.instance.getMyGroups().getLocalGroupByGid(gid);
        } else if (!TextUtils.isEmpty(pConversationId)) { // 根据conversationId获取对象
            group = _IMManager.instance.getMyGroups().getGroupByConversationId(pConversationId);
            // 使用ConversationId获取到群组时，重新设置mContactId
            if (group != null) {
                // Fills mContactId from the found group so later steps that parse it as a gid
                // (detail page, group space link, member loading) have a value.
                mContactId = group.getGid() + "";
            }
        }

        // 获取会话对象
        mConversation = _IMManager.instance.getConversation(pConversationId);
        // A conversation created from the group id is used only when the IM manager has none for
        // the given conversation id.
        if (mConversation == null && !TextUtils.isEmpty(mContactId)) {
            mConversation = MessageEntity.GROUP.getConversation(mContactId);
        }

        // When no conversation can be obtained, the toast is the only result: the group fields
        // stay at their defaults and afterInitConversation is skipped.
        if (mConversation == null) {
            ToastUtils.display(getActivity(), "init group conversation failed");
        } else {
            if (group != null) {
                isDepartmentGroup = GroupTag.getTag(group.getTag()) == GroupTag.DEPARTMENT;
                mGrade = group.grade;
            } else {
                getGroupFromServer(pConversationId);
            }
            afterInitConversation();
        }
    }

    /**
     * Blocks the screen with a non-cancelable progress dialog while the group is fetched on an io
     * thread. Results are delivered on the main thread, where a missing group or any error ends
     * the chat through the hosting activity.
     */
    private void getGroupFromServer(final String pConversationId) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(this.getString(R.string.im_chat_wait_get_group));
        ActivityUtil.showProgressDialog(dialog, getActivity());

        // 从服务器获取群组对象
        Observable.create(new Observable.OnSubscribe<Group>() {
            @Override
            public void call(Subscriber<? super Group> pSubscriber) {
                try {
                    // 根据conversationId获取对象
                    if (TextUtils.isEmpty(mContactId) && !TextUtils.isEmpty(pConversationId)) {
                        EntityGroup entityGroup = EntityGroupRepository.getEntityGroupByConversationId(pConversationId);
                        // Only an entity group whose type is GROUP can supply the group id; any
                        // other result raises an error, so the chat is closed instead of parsing a
                        // wrong id.
                        if (entityGroup != null && entityGroup.getEntityGroupType() == EntityGroupType.GROUP.getValue()) {
                            mContactId = entityGroup.getGroupId();
                        } else {
                            throw new Exception("error entity");
                        }
                    }

                    // 获取群组对象
                    long gid = Long.parseLong(mContactId);
                    // Department flag and grade are written from the io thread; sendMessage reads
                    // them on the main thread after this completes.
                    Group group = _IMManager.instance.getMyGroups().getGroup(gid);
                    if (group != null) {
                        isDepartmentGroup = GroupTag.getTag(group.getTag()) == GroupTag.DEPARTMENT;
                        mGrade = group.grade;
                    }
                    pSubscriber.onNext(group);
                } catch (Exception e) {
                    e.printStackTrace();
                    pSubscriber.onError(e);
                }finally {
                    // Called in finally, so completion is also signalled after onError, and the
                    // dialog dismissal in onCompleted runs on the success path.
                    pSubscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                ActivityUtil.DismissProgressDialog(dialog, getActivity());
            }

            @Override
            public void onError(Throwable e) {
                // The dialog is dismissed here as well, so it closes on the error path too.
                Logger.e("ChatFragment_Group", e.getMessage());
                ActivityUtil.DismissProgressDialog(dialog, getActivity());
                ToastUtils.display(getActivity(), R.string.im_chat_wait_get_group_failed);
                ((ChatUIInterface) getActivity()).onChatError();
            }

            @Override
            public void onNext(Object pObj) {
                Group group = (Group) pObj;
                // A successful fetch that returns no group is treated like a failure and closes
                // the chat.
                if (group == null) {
                    ((ChatUIInterface) getActivity()).onChatError();
                }
            }
        });
    }

    @Override
    protected List<IChatTopMenu> getTopMenus() {
        return ChatTopMenuManager.getInstance().buildChatTopMenu(MessageEntity.GROUP);
    }

    /**
     * The @ tip operator must exist before the base class loads the first page, since that load
     * marks the conversation read and clears its @ entries. A valid conversation marker hides the
     * input bar.
     */
    @Override
    protected void afterInitConversation() {
        ConversationMarker conversationMarker = mConversation.getExtension(ConversationMarker.class);
        if (conversationMarker != null && conversationMarker.isValid()) {
            mBottomView.setVisibility(View.GONE);
        }
        AtMeConversation atMeConversation = mConversation.getExtension(AtMeConversation.class);
        if (atMeConversation != null) {
            mTipOperator = new AtTipOperator(atMeConversation.getAtMeInfos());
        } else {
            mTipOperator = new AtTipOperator(null);
        }
        // the first page's load marks the conversation read, which clears its @ entries: they are taken first
        super.afterInitConversation();
        // The group name is fetched only when the title text was not already supplied.
        if (TextUtils.isEmpty(toChatUsername)) {
            getChatName();
        }

        // A second member observer with the same handling as mGroupMemberChangedObserver; the
        // field keeps it so onDestroy can unregister it.
        mAfterInitMemberObserver = new GroupMemberChangedObserver() {
            @Override
            public void onGroupMemberRoleChanged(long gid, GroupMember gb) {

            }

            @Override
            public void onGroupMemberExit(long gid, String arg1) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupMembersAdded(long gid, List<GroupMember> members) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupMembersAddedByRole(long gid, List<String> uris, GroupMemberRole groupMemberRole) {

            }

            @Override
            public void onGroupMembersRemoved(long gid, List<String> uris) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupMembersChanged(long gid, List<GroupMember> members) {

            }
        };
        _IMManager.instance.getMyGroups().addGroupMemberChangedObserver(mAfterInitMemberObserver);
    }

    /**
     * Runs on a new thread only when no load is in flight: it refreshes the member list from the
     * server when online, then warms the user contact cache for each stored member, and finally
     * redraws the list on the main thread.
     */
    private void loadGroupMember() {
        if (mLoadGroupMemberSub == null) {
            mLoadGroupMemberSub = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    try {
                        long gid = Long.parseLong(mContactId);
                        // The local group is preferred, and getGroup is used only when the gid is
                        // not known locally.
                        Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(gid);
                        if (group == null) {
                            group = _IMManager.instance.getMyGroups().getGroup(gid);
                        }

                        // With no group the task returns without a terminal event, so neither
                        // subscriber callback runs and the adapter is not redrawn.
                        if (group == null) {
                            return;
                        }

                        // 更新服务器,获取最新的更新信息
                        if(NetworkUtils.isNetworkAvailable(getContext())){
                            // The member update is skipped offline; the members already in the
                            // database are still cached below.
                            _IMManager.instance.getMyGroups().updateGroupMember(group.getGid());
                        }

                        List<GroupMember> groupMembers = group.getMembersAllFromDb();
                        for (GroupMember member : groupMembers) {
                            try {
                                // Blocks until each member's user entry is in the cache; a failure
                                // for one member is logged and the loop moves on to the next.
                                ContactCacheManager.getInstance().getCache(ContactCacheType.USER).get(member.getUri()).toBlocking().first();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    // Clearing the reference lets a later loadGroupMember call start a new load.
                    mLoadGroupMemberSub = null;
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    mLoadGroupMemberSub = null;
                }

                @Override
                public void onNext(Object o) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * After messages load, sends read receipts for them, then asks the conversation for
     * per-message counts. The counts are written into the messages and the list is redrawn on the
     * main thread. A new chain starts only when none is running.
     */
    @Override
    protected void afterGetMessages() {
        super.afterGetMessages();
        if (mConversation != null && (mSummarySubscription == null || mSummarySubscription.isUnsubscribed())) {
            // The conversation is cast to ReceiptConversation here, so a group conversation must
            // implement it or this throws ClassCastException.
            mSummarySubscription = ((ReceiptConversation) mConversation).sendReceipts(mSdpMessages)
                    .flatMap(new Func1<Void, Observable<List<ConversationCount>>>() {
                        @Override
                        public Observable<List<ConversationCount>> call(Void aVoid) {
                            return ((ReceiptConversation) mConversation).getConversationCounts();
                        }
                    }).map(new Func1<List<ConversationCount>, List<ConversationCount>>() {
                        @Override
                        public List<ConversationCount> call(List<ConversationCount> conversationCounts) {
                            // Runs before the switch to the main thread, so the messages are
                            // updated off the UI thread and only the redraw happens on it.
                            setMessageReadExt(conversationCounts, mSdpMessages);
                            return conversationCounts;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<List<ConversationCount>>() {
                        @Override
                        public void call(List<ConversationCount> groupReceiptSummaries) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Failures are only logged; the chain ends, so a later
                            // afterGetMessages call can start a new one.
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /*收到消息后，逐条标记已读*/
    @Override
    protected void doReceiveMessage(List<MessageOperation> messageOperationList) {
        // Each newly received message is also marked read through the receipt conversation, one
        // call per message.
        super.doReceiveMessage(messageOperationList);

        for (MessageOperation messageOperation : messageOperationList) {
            ((ReceiptConversation) mConversation).markMessageRead(messageOperation.message);
        }
    }

    /**
     * 获取bottom不同会话类型的选项列表
     */
    @Override
    protected IChatBottomFactory getBottomMenusFactory() {
        return new IChatBottomFactory() {
            @NonNull
            @Override
            public List<IBottomFunction> getMenus(@NonNull Conversation conversation) {
                // The menu set is the same for every group conversation; only the net disk and
                // dynamic entries take the conversation as an argument.
                return new BottomMenuBuilder()
                        .enableSmallVideo()
                        .enableCamera(mBottomView.getCameraAction())
                        .enablePhoto()
                        .enableFile()
                        .enableWriting()
                        .enableScrawl()
                        .enableNetDisk(conversation)
                        .enableDynamic(DynamicGroupTypeClickListener.GROUP_TYPE, conversation, new DynamicGroupTypeClickListener())//动态参数配置
                        .enableCollection()
                        .build();
            }
        };
    }

    /**
     * For each loaded message, finds count entries whose timestamp equals the message id and
     * stores the unread count under the extra key "receipt". For example, message id 42 with a
     * count entry {timestamp 42, unreadCount 3} gets receipt "3". Nothing changes when the count
     * list is null or empty.
     */
    private void setMessageReadExt(List<ConversationCount> summaryList, List<ISDPMessage> messages) {
        if (summaryList != null && summaryList.size() > 0) {
            // The loop walks a copy of the message list, so changes made to the shared list during
            // this pass do not disturb the iteration.
            ArrayList<ISDPMessage> msgs = new ArrayList<>(messages);
            ISDPMessage message;
            ConversationCount summary;
            int j;

            for (ISDPMessage msg : msgs) {
                message = msg;
                for (j = 0; j < summaryList.size(); j++) {
                    summary = summaryList.get(j);
                    // A message id is compared with the count's timestamp; when several counts
                    // match one message, the last match wins because each match replaces the
                    // value.
                    if (message.getMsgId() == summary.timestamp) {
                        MessageHeader_At at = message.getHeader(MessageHeader_At.class);
                        String[] atIds = at.getAtUids();
                        if (atIds == null) {
                            // A matched message without @ uids gets no receipt value; the pass
                            // goes on with the others.
                            continue;
                        }
                        // The old value is removed before the new one is added, so each message
                        // keeps a single receipt value.
                        message.removeExtraValue("receipt", false);
                        message.addExtValue("receipt", String.valueOf(summary.unreadCount), false);
                    }
                }
            }
        }
    }

    /**
     * Registers the group observer and the first member observer; both are removed in onDestroy.
     * Typing in the input bar is reported as user interaction.
     */
    @Override
    protected void initActivityEvent() {
        super.initActivityEvent();
        _IMManager.instance.getMyGroups().addGroupChangedObserver(groupChangedObserver);
        _IMManager.instance.getMyGroups().addGroupMemberChangedObserver(mGroupMemberChangedObserver);

        if (mBottomView != null) {
            mBottomView.setTextChangeCallback(new Action0() {
                @Override
                public void call() {
                    ChatFragment_Group.this.onUserInteraction();
                }
            });
        }

    }

    @Override
    protected void showForbiddenString() {
        Toast.makeText(getActivity(), getString(R.string.im_chat_forbidden_group), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void gotoDetail() {
        EventAspect.triggerEvent("IM_group_talk_news", "群组设置");
        GroupDetailActivity.startForResult(getActivity(), Long.parseLong(mContactId));
    }

    @Override
    protected boolean isSupportLift() {
        return true;
    }

    @Override
    @NonNull
    protected ContactCacheType getContactCacheType() {
        return ContactCacheType.GROUP;
    }

    @Override
    protected void sendMessage(ISDPMessage message) {
        //如果群组是部门群，判断如果是文件消息，需要判断是否是群主，群管理，否则无法发送
        GroupMemberRole memberRole = GroupMemberRole.getGroupMemberRoleByValue(mGrade);
        // Only file messages are restricted, and only in department groups for members whose grade
        // maps to neither admin nor owner. For example, a department group member with a plain
        // grade sending a file gets a toast, and the message is never passed on; text still goes
        // through.
        if (isDepartmentGroup
                && !(memberRole == GroupMemberRole.GroupMemberRoleAdmin || memberRole == GroupMemberRole.GroupMemberRoleOwner)
                && message != null && message instanceof IFileMessage) {//消息是IFileMessage，可以发送的文件消息。
            ToastUtils.display(getActivity(), R.string.im_chat_not_up_file);
            return;
        }
        super.sendMessage(message);
    }

    /**
     * Handles the @-member picker result: selected member uris are inserted into the input, and
     * the at-all result code inserts a mention of everyone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 选择@群成员请求
            case AT_GROUP_MEMBER_REQUEST_CODE:
                // The intent extras are read without a null check, so this path expects the picker
                // to return data with RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("select_group_members")) {
                        ArrayList<String> uris = bundle.getStringArrayList("select_group_members");
                        assert uris != null;
                        EditText editText = mBottomView.getEditText();
                        // The @ function tag is true only while the names are being inserted and
                        // is reset to false afterwards.
                        editText.setTag(com.nd.module_im.R.id.chat_id_at_function, true);
                        int index = 0;
                        int urisSize = uris.size();
                        for (String uri : uris) {
                            // Adds an "@" after every selected member except the last. With three
                            // uris, "@" is appended after the first and second only.
                            int needsAt = (index < urisSize - 1) ? 1 : 0;
                            mBottomView.onAtGroupMember(uri);
                            if (needsAt != 0) {
                                editText.append("@");
                            }
                            index++;
                        }
                        editText.setTag(com.nd.module_im.R.id.chat_id_at_function, false);
                    }
                } else if (resultCode == GroupMemberAtActivity.RESULT_AT_ALL) {// @全体返回
                    mBottomView.onAtAll();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts only to events about this chat's group: removal or a failed lookup after the group
     * list loads ends the chat, and a rename updates the title.
     */
    GroupChangedObserver groupChangedObserver = new GroupChangedObserver() {
        @Override
        public void onCreateGroup(Group group) {
        }

        @Override
        public void onAddGroup(Group group) {
        }

        // 当前登录人退出群组之后调用
        @Override
        public void onRemoveGroup(long gid) {
            // The gid is compared as a string with mContactId, so the check only matches once
            // mContactId holds the numeric group id.
            if (mContactId != null && mContactId.equals(String.valueOf(gid))) {
                ((ChatUIInterface)getActivity()).onChatError();
            }
        }

        @Override
        public void onGroupInfoChange(Group group,Map<String, Object> params) {
            // The title is rewritten only when the new name differs from the cached chat name.
            if (mContactId != null && mContactId.equals(String.valueOf(group.getGid()))) {
                // 当前群名已经改名，并且与本地不一致，更新UI
                if (!group.getGroupName().equals(toChatUsername)) {
                    toChatUsername = group.getGroupName();
                    mTvTitle.setText(getChatNameString());
                }
            }
        }

        @Override
        public void onGroupListInit() {
            // Looks the group up again after the group list is initialised; if it is missing, the
            // chat is closed on the UI thread through runOnUiThread.
            Group group = ContactSdkUtil.getGroupByGid(Long.parseLong(mContactId));
            if (group == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((ChatUIInterface) getActivity()).onChatError();
                    }
                });
            }
        }

        @Override
        public void onGroupInitFailed(Throwable e) {
        }

        @Override
        public void onJoinGroupAccept(Group group) {
        }
    };
    /**
     * Non-null while a member load is running; reset in both terminal callbacks so loadGroupMember
     * can run again.
     */
    private Subscription mLoadGroupMemberSub;
    private Subscription mGroupAdSubscription;
    private ISDPMessage mGroupAdMessage;
    /**
     * Display-name lookup for the single-sender @ tip; a new lookup cancels the previous one, and
     * the field is cleared when the lookup ends.
     */
    private Subscription mGetAtNameSub;

    /**
     * Releases everything registered or started by this fragment: both member observers, the group
     * observer and any running subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        _IMManager.instance.getMyGroups().removeGroupChangedObserver(groupChangedObserver);
        _IMManager.instance.getMyGroups().removeGroupMemberChangedObserver(mGroupMemberChangedObserver);
        if (mAfterInitMemberObserver != null) {
            _IMManager.instance.getMyGroups().removeGroupMemberChangedObserver(mAfterInitMemberObserver);
        }
        if (mGetAtNameSub != null) {
            mGetAtNameSub.unsubscribe();
        }
        if (mSummarySubscription != null) {
            mSummarySubscription.unsubscribe();
        }
        if (mLoadGroupMemberSub != null) {
            mLoadGroupMemberSub.unsubscribe();
        }
        if (mGroupAdSubscription != null) {
            mGroupAdSubscription.unsubscribe();
        }
    }

    /**
     * 消息是控制消息,不显示
     */
    @Override
    protected boolean specialProcess(ISDPMessage sdpMessage) {
        return sdpMessage instanceof IControlMessage;
    }

    /**
     * Rejects a path the upload manager for this conversation's draft already tracks, and shows
     * the file name in a toast; any other path is accepted.
     */
    @Override
    protected boolean isValidUploadPath(String filePath) {
        boolean isValidPath = true;
        UploadManager uploadManager = UploadManagerFactory.INSTANCE.getUploadManager(mConversation.getDraft());
        UploadInfo uploadInfo = uploadManager.findUploadInfo(filePath);
        // 检查是否有上传重复
        if (uploadInfo != null) {
            File file = new File(filePath);
            ToastUtils.display(getActivity(), getString(R.string.im_chat_canot_upload_same_filename, file.getName()));
            isValidPath = false;
        }
        return isValidPath;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        addGroupZoneMenuItem(menu);
    }

    /**
     * The group space entry is added only when that feature is enabled. It opens the group space
     * page for this gid, and returning false leaves the click unconsumed for normal menu handling.
     */
    private void addGroupZoneMenuItem(Menu menu) {
        if (IMComConfig.isGroupSpaceAvailable()) {
            MenuItem menuItem = menu.add(0, 0, 0, R.string.im_chat_group_zone);
            ThemeUtils.setMenuIconFromSkin(menuItem, R.drawable.chat_icon_group_zone);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String url = "online://com.nd.sdp.component.group-space-biz?gid=" + mContactId;
                    AppFactory.instance().goPage(getContext(), url);
                    return false;
                }
            });
        }
    }

    /**
     * After a recall, removes the matching @ entry by building an AtMeInfo from the recalled
     * message's id and sender, so removal depends on AtMeInfo equality. The tips are then
     * refreshed, which may switch to the unread tip when none are left.
     */
    @Override
    protected void doRecallMessage(ISDPMessage sdpMessage) {
        super.doRecallMessage(sdpMessage);
        if (mTipOperator != null && mTipOperator instanceof AtTipOperator) {
            ArrayList<AtMeInfo> atMeInfoList = ((AtTipOperator) mTipOperator).atMeInfos;
            if (atMeInfoList != null) {
                AtMeInfo atMeInfo = new AtMeInfo();
                atMeInfo.setMessageId(sdpMessage.getMsgId());
                atMeInfo.setSenderUid(sdpMessage.getSender());
                atMeInfoList.remove(atMeInfo);
                ((AtTipOperator) mTipOperator).showAtTips(atMeInfoList);
            }
        }
    }

    /**
     * Extra chat features get the toolbar, message list and adapter only when no @ tip has been
     * shown.
     */
    @Override
    protected void afterCheckNoTip() {
        super.afterCheckNoTip();
        if (!hasAtTip) {
            put("popDropDownView", mToolbar);
            put("sdp_message_list", mSdpMessages);
            put("sdp_message_adapter", mAdapter);
            FutureManager.INSTANCE.afterCheckNoTip(getActivity(), this, mContactId);
        }
    }

    /**
     * Tracks the @ entries not yet seen. As messages scroll into view their entries are dropped
     * and the tip is refreshed. Clicking the tip jumps to the first pending mention. When none are
     * left, it hands over to the default unread-message tip operator.
     */
    private class AtTipOperator extends RecyclerView.OnScrollListener implements View.OnTouchListener, TipOperator {
        private final TextView tipCountView = (TextView) findViewById(R.id.tvTipCount);

        /**
         * Id of the mention being jumped to after a tip click; 0 means no jump is pending, and a
         * user touch also resets it to 0.
         */
        private long pendingScrollMsgId;
        @Nullable
        private ArrayList<AtMeInfo> atMeInfos;
        /**
         * Jumps to the first @ entry only if its message is in the loaded list. The adapter
         * position is the list index plus one, so index 4 scrolls to position 5. A touch listener
         * is attached so the user can cancel the pending jump.
         */
        private View.OnClickListener tipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atMeInfos != null && !atMeInfos.isEmpty()) {
                    AtMeInfo atMeInfo = atMeInfos.get(0);
                    long msgId = atMeInfo.getMessageId();
                    int size = mSdpMessages.size();
                    for (int i = 0; i < size; i++) {
                        ISDPMessage sdpMessage = mSdpMessages.get(i);
                        if (sdpMessage.getMsgId() == msgId) {
                            pendingScrollMsgId = msgId;
                            mRvMessages.scrollToPosition(i + 1);
                            addListTouchListener(AtTipOperator.this);
                            return;
                        }
                    }
                }
            }
        };

        public AtTipOperator(@Nullable ArrayList<AtMeInfo> atMeInfos) {
            this.atMeInfos = atMeInfos;
            mTvTip.setOnClickListener(tipClickListener);
        }

        /**
         * With no loaded messages it falls back to the default unread tip at once. Otherwise a
         * zero-distance scroll pass first drops mentions already on screen, then the remaining
         * ones are shown.
         */
        @Override
        public void checkTip() {
            if (mConversation != null) {
                if (mSdpMessages.isEmpty()) {
                    mTipOperator = new DefaultUnReadTipOperator();
                    mTipOperator.checkTip();
                } else {
                    onScrolled(mRvMessages, 0, 0);
                    showAtTips(atMeInfos);
                }
            }
        }

        /**
         * Shows the count of remaining mentions, plus either the single sender's name or a
         * many-senders text. An empty or null list hides the tip, removes both listeners and
         * switches mTipOperator to the default unread tip.
         */
        private void showAtTips(@Nullable ArrayList<AtMeInfo> atMeInfos) {
            int atMsgCount = 0;
            if (atMeInfos != null) {
                atMsgCount = atMeInfos.size();
            }
            if (atMsgCount > 0) {
                mUnreadMessageAmount = 0;
                // Removing before adding keeps this operator registered once, however often the
                // tips are refreshed.
                mRvMessages.removeOnScrollListener(this);
                mRvMessages.addOnScrollListener(this);
                hasAtTip = true;
                mTvTip.setVisibility(View.VISIBLE);
                tipCountView.setVisibility(View.VISIBLE);
                tipCountView.setText(getString(R.string.im_chat_at_tip_count, atMsgCount));
                // For example, entries from senders A, A and B count as two users, so the
                // many-senders text is used and no name lookup starts.
                int userCount = countDistinctUsers(atMeInfos);
                if (userCount == 1) {
                    if (mGetAtNameSub != null) {
                        mGetAtNameSub.unsubscribe();
                    }
                    // 重新计算atText
                    AtMeInfo msgAndUserId = atMeInfos.get(0);
                    final String uid = msgAndUserId.getSenderUid();
                    mGetAtNameSub = ContactCacheManager.getInstance().getDisplayNameExceptKey(ContactCacheType.USER, uid)
                            .subscribe(new Subscriber<CharSequence>() {
                                @Override
                                public void onCompleted() {
                                    mGetAtNameSub = null;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    mGetAtNameSub = null;
                                    // If the name lookup fails, the raw sender uid is used in the
                                    // tip.
                                    String tipString = getString(R.string.im_chat_at_msg_tip_one, uid);
                                    mTvTip.setText(tipString);
                                }

                                @Override
                                public void onNext(CharSequence charSequence) {
                                    showAtName(charSequence);
                                }

                                private void showAtName(CharSequence name) {
                                    String strName = uid;
                                    if (!TextUtils.isEmpty(name)) {
                                        strName = name.toString();
                                    }
                                    String tipString = getString(R.string.im_chat_at_msg_tip_one, strName);
                                    mTvTip.setText(tipString);
                                }
                            });
                } else {
                    String tipString = getString(R.string.im_chat_at_msg_tip_many);
                    mTvTip.setText(tipString);
                }
            } else {
                mTvTip.setVisibility(View.GONE);
                tipCountView.setVisibility(View.GONE);
                mRvMessages.removeOnScrollListener(this);
                removeListTouchListener(this);
                mTipOperator = new DefaultUnReadTipOperator();
                mTipOperator.checkTip();
            }
        }

        /**
         * Visible adapter positions are turned into list indices by subtracting one and clamping
         * at zero. During a pending jump, visible entries are dropped only once the target message
         * is on screen, and then the jump is cleared; otherwise visible entries are dropped on
         * every scroll.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (atMeInfos != null) {
                int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                ArrayList<AtMeInfo> removeAtMsgList;
                if (pendingScrollMsgId != 0) {
                    boolean isDelete = false;
                    removeAtMsgList = new ArrayList<>();
                    for (int index = firstPosition; index <= lastPosition; index++) {
                        int position = Math.max(0, index - 1);
                        ISDPMessage sdpMessage = mSdpMessages.get(position);
                        if (sdpMessage != null) {
                            AtMeInfo atMeInfo = new AtMeInfo();
                            atMeInfo.setMessageId(sdpMessage.getMsgId());
                            atMeInfo.setSenderUid(sdpMessage.getSender());
                            removeAtMsgList.add(atMeInfo);
                            if (pendingScrollMsgId == sdpMessage.getMsgId()) {
                                isDelete = true;
                            }
                        }
                    }

                    if (isDelete) {
                        atMeInfos.removeAll(removeAtMsgList);
                        showAtTips(atMeInfos);
                        pendingScrollMsgId = 0;
                    }
                } else {
                    // Entries are removed by equality with a fresh AtMeInfo built from the visible
                    // message's id and sender, one per visible row.
                    if (!mSdpMessages.isEmpty() && !atMeInfos.isEmpty()) {
                        for (int index = firstPosition; index <= lastPosition; index++) {
                            int position = Math.max(0, index - 1);
                            ISDPMessage sdpMessage = mSdpMessages.get(position);
                            if (sdpMessage != null) {
                                AtMeInfo atMeInfo = new AtMeInfo();
                                atMeInfo.setMessageId(sdpMessage.getMsgId());
                                atMeInfo.setSenderUid(sdpMessage.getSender());
                                atMeInfos.remove(atMeInfo);
                            }
                        }
                    }

                    // Runs even when nothing was removed, so the tip text and count always match
                    // the current list.
                    showAtTips(atMeInfos);
                }
            }
        }

        /**
         * Any touch on the list cancels a pending jump and returns scrolling to the normal
         * drop-on-view handling. Returning false lets the list still receive the event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            pendingScrollMsgId = 0;
            return false;
        }

        private int countDistinctUsers(ArrayList<AtMeInfo> atMeInfos) {
            HashSet<String> userSet = new HashSet<>();
            for(AtMeInfo atMeInfo : atMeInfos){
                userSet.add(atMeInfo.getSenderUid());
            }
            return userSet.size();
        }
    }
}
