/*
 * Shows the settings screen for a one-to-one chat and lets the user act on that contact. Intent
 * extras choose the conversation and contact. From there the screen shows the avatar and name, and
 * offers actions for friendship, the blacklist, the remark name, clearing history, file, image and
 * history lists, the no-disturb switch and the pin-to-top switch. onCreate runs initData first and
 * finishes the activity if it fails; otherwise initComponent finds the views, initEvent wires the
 * listeners and registers SDK friend and blacklist listeners, and initComponentValue fills in the
 * values. SDK callbacks post codes to mHandler, which redraws the affected rows. onDestroy
 * unregisters those listeners and cancels any pending name subscription.
 */
package com.nd.module_im.im.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_P2P;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.dialog.EditNameDialog;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.ContactSdkUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.common.widget.ExtendSwitchCompat;
import com.nd.module_im.contactCache.BusinessNickNameCacheManager;
import com.nd.module_im.friend.utils.AddFriendManager;
import com.nd.module_im.friend.utils.DeleteFriendManager;
import com.nd.module_im.im.dialog.AddBlackListDialog;
import com.nd.module_im.im.dialog.ClearChatRecorderDialog;
import com.nd.module_im.im.dialog.DelBlackListDialog;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.util.ExceptionUtils;
import com.nd.module_im.im.widget.friendDetail.SwitchCompatNoDisturb;
import com.nd.sdp.android.ucx.BusinessNickNameHelper;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.frame.command.CommandCallback;
import com.nd.smartcan.frame.command.RequestCommand;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.friend.BlackListListener;
import nd.sdp.android.im.sdk.friend.Friend;
import nd.sdp.android.im.sdk.friend.FriendListener;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSequence;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class FriendDetailActivity extends BaseIMCompatActivity {
    /**
     * Intent extra keys read by initData; FRIEND_ID is only read when CONVERSATION_ID is also
     * present.
     */
    public static final  String FRIEND_ID = "FRIEND_ID";
    public static final String CONVERSATION_ID = "CONVERSATION_ID";
    public static final String CONVERSATION_NAME = "CONVERSATION_NAME";
    public static final String MESSAGE_ENTITY = "MESSAGE_ENTITY";
    public static final String SHOW_ADD_BLACKLIST = "SHOW_ADD_BLACKLIST";
    public static final String SHOW_ADD_FRIEND = "SHOW_ADD_FRIEND";//添加好友
    public static final String SHOW_CONCERN_SETTING = "SHOW_CONCERN_SETTING";//显示特别关心设置
    public static final String SKEY_CREATED_DISCUSSION_ID = "created_discussion_id";

    /**
     * Message codes handled by mHandler; mHandler is also handed to the blacklist dialogs.
     */
    public static final int UPDATE_FRIEND_CFG = 0;
    public static final int UPDATE_BLACKLIST_CFG = 1;
    private static final int UPDATE_FRIEND_NAME = 2;

    public static final int REQUEST_CODE_CREATE_DISCUSSION = 1023;

    private ProgressDialog mProgressDialog = null;
    public static final int ADD_FRIEND_REQUEST_CODE = 100;
  /** 是否显示黑名单操作 */
    private boolean mShowAddBlacklist = true;
    /**
     * Defaults to true; when an extra sets it false, the add-friend button stays hidden even for a
     * non-friend.
     */
    private boolean mShowAddFriend = true;
    private boolean mShowConcernSetting = false;//是否显示特别关心条目，默认不显示
    /**
     * Null means the contact is treated as MessageEntity.PERSON for avatar display and avatar
     * clicks.
     */
    private MessageEntity mMessageEntity = null;
    /**
     * Taken from FRIEND_ID; when CONVERSATION_NAME is missing or empty it also becomes the display
     * name.
     */
    protected String mContactId;
    protected String mContactName;

    private ImageView mImgFriendFace;
    private TextView mFriendName;
    private TextView mViewHistoryMsg;
    private SwitchCompatNoDisturb mSwitchCompatNoDisturb;
    private ExtendSwitchCompat mSwitchTop;
    /**
     * Set only while the name stream is running and cleared when it ends, so onDestroy only
     * unsubscribes a live stream.
     */
    private Subscription mSetNameSub;
    private TextView mTvChatFile;
    private TextView mTvChatImgs;

    private Button mBtnAddFriend;
    private TextView mTvAddDelBlacklist;
    private TextView mTvDelFriend;
    private TextView mTvClrChatRecorder;

    private LinearLayout mToPersonDetail;
    /**
     * Non-null whenever the init methods run, because initData returns false without it;
     * initComponentValue and the navigation methods dereference it without checks.
     */
    protected Conversation mConversation;

    private ChatCfgClickListener mChatCfgListener;

    private TextView mTvConcern;
    private View mConcernDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window background, so only the inflated layout is drawn.
        this.getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.im_chat_activity_chat_cfg_p2p);

        // On failure none of the init methods run, so views, listeners and mSetNameSub stay unset;
        // onDestroy guards the nullable fields for that case.
        if (!initData()) {
            finish();
        }
        else{
            initComponent();
            initEvent();

            initComponentValue();
        }
    }

    /**
     * Returns false when there are no extras, or when no conversation could be resolved. Example:
     * extras with CONVERSATION_ID and FRIEND_ID "42" but no CONVERSATION_NAME give mContactName
     * "42". The display flags keep their field defaults unless their key is present.
     */
    protected boolean initData() {
        boolean bResult = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bResult = false;
        } else {
            if (bundle.containsKey(CONVERSATION_ID)) {
                this.mContactId = bundle.getString(FRIEND_ID);

                try {
                    // Any lookup exception is turned into a null conversation, which later makes
                    // this method return false.
                    mConversation = _IMManager.instance.getConversation(bundle.getString(CONVERSATION_ID));
                } catch (Exception e) {
                    mConversation = null;
                    e.printStackTrace();
                }
            }

            if (bundle.containsKey(SHOW_ADD_BLACKLIST))
            {
                mShowAddBlacklist = bundle.getBoolean(SHOW_ADD_BLACKLIST);
            }


            if (bundle.containsKey(SHOW_ADD_FRIEND))
            {
                mShowAddFriend = bundle.getBoolean(SHOW_ADD_FRIEND);
            }

            if (bundle.containsKey(MESSAGE_ENTITY)) {
                mMessageEntity =(MessageEntity) bundle.getSerializable(MESSAGE_ENTITY);
            }

            if (bundle.containsKey(SHOW_CONCERN_SETTING)) {
                mShowConcernSetting = bundle.getBoolean(SHOW_CONCERN_SETTING);
            }
            // The display name is only resolved when a conversation exists; without one the
            // activity finishes anyway.
            if (mConversation != null)
            {
                mContactName = bundle.getString(CONVERSATION_NAME);
                if (TextUtils.isEmpty(mContactName)) {
                    mContactName = mContactId;
                }
            } else {
                bResult = false;
            }
        }

        return bResult;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Pairs with the registrations in initEvent, so SDK callbacks stop reaching this finished
        // screen.
        _IMManager.instance.getMyFriends().unregisterBlackListListener(observer);
        _IMManager.instance.getMyFriends().unregisterFriendListener(friendChangedObserver);

        if (mSwitchCompatNoDisturb != null) {
            // Releases whatever observer the no-disturb switch attached when it was given the
            // conversation.
            mSwitchCompatNoDisturb.removeObserver();
        }

        if (mSetNameSub != null) {
            mSetNameSub.unsubscribe();
        }
    }

    protected void initComponent() {

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar mActionBar = getSupportActionBar();
        // The toolbar's own title is used instead of the action bar title, which is switched off
        // here.
        if ((mActionBar) != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolBar.setTitle(R.string.im_chat_config);

        mTvDelFriend = (TextView) this.findViewById(R.id.tv_add_del_friend);
        mTvClrChatRecorder = (TextView) this.findViewById(R.id.tv_clear_chat_recorder);
        mViewHistoryMsg = (TextView) findViewById(R.id.tv_view_history_msg);
        mTvChatFile = (TextView) findViewById(R.id.tv_chat_file);
        mTvChatImgs = (TextView) findViewById(R.id.tv_view_chat_imglist);
        mTvAddDelBlacklist = (TextView) this.findViewById(R.id.tv_add_del_blacklist);
        mImgFriendFace = (ImageView) findViewById(R.id.imgFriendFace);
        mFriendName = (TextView) findViewById(R.id.tv_friend_name);
        mToPersonDetail = (LinearLayout) findViewById(R.id.chat_ll_frienddetail);
        mSwitchCompatNoDisturb = (SwitchCompatNoDisturb) findViewById(R.id.scNoDisturb);
        mSwitchTop = (ExtendSwitchCompat) findViewById(R.id.scTop);
        mBtnAddFriend = (Button) findViewById(R.id.btn_add_friend);

        mTvConcern = (TextView) findViewById(R.id.tv_concern);
        mConcernDivider = findViewById(R.id.v_concern_divider);
        // The flag is already set because initData runs before this method.
        if(mShowConcernSetting) {//显示特别关心
            mTvConcern.setVisibility(View.VISIBLE);
            mConcernDivider.setVisibility(View.VISIBLE);
        }else{//不显示特别关心
            mTvConcern.setVisibility(View.GONE);
            mConcernDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after initEvent, so click and switch listeners are already attached when values are
     * applied here.
     */
    protected void initComponentValue() {
        setAddDelFriendText();
        setAddDelBlackListText();

        mToPersonDetail.setOnClickListener(clickFriendFace);

        //根据消息实体类型设置头像，未指定时按个人处理
        if(mMessageEntity!=null)
            AvatarManger.instance.displayAvatar(mMessageEntity,mContactId,mImgFriendFace,true);
        else
            AvatarManger.instance.displayAvatar(MessageEntity.PERSON,mContactId,mImgFriendFace,true);

        //文件助手直接显示会话名，否则显示带业务昵称的名字
        if(mMessageEntity == MessageEntity.FILE_ASSISTANT){
            mFriendName.setText(mContactName);
        }else{
            // merge subscribes to the sources in order, so the plain name from just() appears
            // immediately. Each later value from the business-nickname stream overwrites the label
            // in onNext.
            mSetNameSub = rx.Observable.merge(rx.Observable.just(mContactName),
                    BusinessNickNameCacheManager.getInstance().getNameWithBusinessNameObservable(mContactId))
                    .subscribe(new Subscriber<CharSequence>() {
                        @Override
                        public void onCompleted() {
                            // Clearing the field on completion or error keeps onDestroy from
                            // unsubscribing a finished stream.
                            mSetNameSub = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            mSetNameSub = null;
                        }

                        @Override
                        public void onNext(CharSequence s) {
                            showFriendName(s);
                        }

                        public void showFriendName(CharSequence name) {
                            // The spannable is sized from the label's current text size rounded to
                            // an int; for example 42.6 px becomes 43.
                            mFriendName.setText(BusinessNickNameHelper
                                    .getBusinessNickNameSpannableString(FriendDetailActivity.this, name.toString(), 10
                                            , Math.round(mFriendName.getTextSize() * 1.0f)));
                        }
                    });
        }


        // The no-disturb switch binds to mConversation.getDraft(); onDestroy later calls
        // removeObserver on it.
        mSwitchCompatNoDisturb.setConversation(mConversation.getDraft());

        // A pinned conversation has a positive sequence value; a missing extension or a value of 0
        // leaves the top switch unchecked.
        long time = 0;
        ConversationSequence sequence = mConversation.getExtension(ConversationSequence.class);
        if (sequence != null) {
            time = sequence.getSequence();
        }

        // The change listener from initEvent is already attached when this runs.
        mSwitchTop.setCheckedFromCode(time > 0);


        // Applied after setAddDelFriendText, so when friends are switched off in config, this
        // overrides the visibility set at the start of this method.
        if( IMComConfig.isCloseFriend() ){
            mBtnAddFriend.setVisibility(View.GONE);
            mTvDelFriend.setVisibility(View.GONE);
        }
    }

    /**
     * One shared ChatCfgClickListener handles every action row and dispatches by view id.
     */
    protected void initEvent() {

        //为当前布局中各个按钮设置监听方法
        mChatCfgListener = new ChatCfgClickListener();
        mBtnAddFriend.setOnClickListener(mChatCfgListener);
        mTvDelFriend.setOnClickListener(mChatCfgListener);
        mTvClrChatRecorder.setOnClickListener(mChatCfgListener);
        mTvAddDelBlacklist.setOnClickListener(mChatCfgListener);
        mViewHistoryMsg.setOnClickListener(mChatCfgListener);
        mTvChatFile.setOnClickListener(mChatCfgListener);
        mTvChatImgs.setOnClickListener(mChatCfgListener);

        findViewById(R.id.tv_set_friend_desc).setOnClickListener(mChatCfgListener);
        mTvConcern.setOnClickListener(mChatCfgListener);
        // Registered after the views exist, because the callbacks lead to handler updates that
        // touch those views.
        _IMManager.instance.getMyFriends().registerBlackListListener(observer);
        _IMManager.instance.getMyFriends().registerFriendListener(friendChangedObserver);


        mSwitchTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                      setTop(isChecked);
                                                  }
                                              }

        );
    }

        /**
         * Adding and removing take the same path, because setAddDelBlackListText re-queries the
         * current blacklist state instead of using the event type.
         */
        BlackListListener observer = new BlackListListener() {
            @Override
            public void onInited() {
            }

            @Override
            public void onAddBlackList(String strFriend) {
                changeBlacklistOperation(strFriend);
            }

            @Override
            public void onRemoveBlackList(String strFriend) {
                changeBlacklistOperation(strFriend);
            }
        };

        /**
         * Each callback ignores events for other users and only posts to mHandler, which does the
         * view updates.
         */
        FriendListener friendChangedObserver = new FriendListener() {
            @Override
            public void onFriendDataInit() {
            }

            @Override
            public void onAddFriend(Friend friend) {
                if (friend != null && mContactId.equals(friend.getUserId()))
                {
                    mHandler.sendEmptyMessage(UPDATE_FRIEND_CFG);
                }
            }

            @Override
            public void onRemoveFriend(String strFriend) {
                if (!TextUtils.isEmpty(strFriend) && strFriend.equals(mContactId))
                {
                    mHandler.sendEmptyMessage(UPDATE_FRIEND_CFG);
                }
            }

            @Override
            public void onFriendInfoChanged(Friend friend) {
                if (friend != null && mContactId.equals(friend.getUserId()))
                {
                    // Passes the new remark name along; the handler falls back to mContactName
                    // when it is empty.
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_FRIEND_NAME, friend.getRemarkName()));
                }
            }

        };


    /**
     * Filters blacklist events to the contact shown here; a null id is ignored.
     */
    private void changeBlacklistOperation(String strFriend)
    {
        if (strFriend != null && strFriend.equals(mContactId))
        {
            mHandler.sendEmptyMessage(UPDATE_BLACKLIST_CFG);
        }
    }


    /**
     * The contact id must parse as a long. A null or non-numeric id such as "abc" throws, the
     * exception is caught, and the contact counts as not a friend.
     */
    private boolean isFriend() {
        try {
            return ContactSdkUtil.isMyFriend(Long.parseLong(mContactId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    //修改好友备注名称
    private void showEditDialog() {
        EventAspect.triggerEvent("IM_talk_set_home", "修改备注名");
        if (!Tools.isNetworkAvailable(this)) {
            CommonUtils.displayToast(this, R.string.im_chat_network_unavailable);
        } else {
            EditNameDialog dlg = new EditNameDialog(this, R.style.im_chat_MyDialog);
            dlg.show();
            dlg.initTitleAndValue(getString(R.string.im_chat_modify_friend_note),
                    getString(R.string.im_chat_input_friend_note), null);
            dlg.setInputEmpty(true);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditNameDialog myDlg = (EditNameDialog) dialog;
                    // A null edited name means there is nothing to apply, so the dialog closed
                    // without a rename.
                    if (myDlg.mEditedName == null) {
                        return;
                    }
                    String strRemarkName = myDlg.mEditedName;

                    // Resetting the field means a later dismiss of the same dialog cannot send the
                    // same rename twice.
                    myDlg.mEditedName = null;

                    if (!Tools.isNetworkAvailable(getBaseContext())) {
                        CommonUtils.displayToast(getBaseContext(), R.string.im_chat_network_unavailable);
                        return;
                    }
                    // Only reached with a non-null name, and the network was available at dismiss
                    // time.
                    renameRemark(strRemarkName);
                }
            });
        }
    }

    /**
     * Dismisses any rename progress dialog still showing, so it does not outlive the activity.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityUtil.DismissDialog(mProgressDialog, this);
    }

    /**
     * Shows a progress dialog, then runs the remark update through a RequestCommand. The success
     * and failure callbacks both dismiss the dialog before showing a toast. If no friend is found
     * for mContactId, execute still returns normally, so the success path runs.
     */
    private void renameRemark(final String newName) {
        mProgressDialog = ActivityUtil.showProgressDialog(this, mProgressDialog, getString(R.string.im_chat_modify_friend_name),
                getString(R.string.im_chat_modifying_friend_name));

        RequestCommand<Void> command = new RequestCommand<Void>() {
            @Override
            public Void execute() throws Exception {
                Friend friend = ContactSdkUtil.getFriendById(mContactId);
                if (friend != null)
                {
                    friend.updateRemarkName(newName);
                }
                return null;
            }
        };

        command.post(new CommandCallback<Void>() {
            @Override
            public void onSuccess(Void t) {
                onRenameResult(t);
            }

            @Override
            public void onFail(Exception ex) {
                ActivityUtil.DismissDialog(mProgressDialog, FriendDetailActivity.this);
                CommonUtils.displayToast(FriendDetailActivity.this, R.string.im_chat_modify_friend_name_fail);
            }

            public void onRenameResult(Void unused) {
                ActivityUtil.DismissDialog(mProgressDialog, FriendDetailActivity.this);
                // execute always returns null, so this check always passes and every successful
                // run shows the success toast.
                if (unused == null) {
                    CommonUtils.displayToast(FriendDetailActivity.this,R.string.im_chat_modify_friend_name_success);
                }

            }
        });


    }

    private boolean inBlackList() {
        return ContactSdkUtil.isInBlackList(mContactId);
    }


    /**
     * A null contact id is never treated as the current user.
     */
    private boolean isSelf() {
        return  mContactId != null ? mContactId.equals(IMGlobalVariable.getCurrentUri()) : false;
    }

    /**
     * 设置增加删除好友按钮的文本和状态
     */
    private void setAddDelFriendText() {
        if (this.isFriend()) {
            mBtnAddFriend.setVisibility(View.GONE);
            mTvDelFriend.setVisibility(View.VISIBLE);
        } else {

            if (!isSelf() && mShowAddFriend)
            {
                mBtnAddFriend.setVisibility(View.VISIBLE);
            }
            else
            {
                mBtnAddFriend.setVisibility(View.GONE);
            }
            mTvDelFriend.setVisibility(View.GONE);
        }
    }

    /**
     * 设置增加删除黑名单按钮等的文本和状态
     */
    private void setAddDelBlackListText() {
        if (isSelf() || !mShowAddBlacklist)
        {
            findViewById(R.id.v_divider_blacklist_bottom).setVisibility(View.GONE);
            findViewById(R.id.v_divider_blacklist_top).setVisibility(View.GONE);
            mTvAddDelBlacklist.setVisibility(View.GONE);
        }
        else
        {
            if (this.inBlackList())
            {
                mTvAddDelBlacklist.setText(R.string.im_chat_del_blacklist);
            }
            else
            {
                mTvAddDelBlacklist.setText(R.string.im_chat_add_blacklist);
            }
        }
    }


    /**
     *
     * 删除好友
     */
    private void delFriend() {
        EventAspect.triggerEvent("IM_talk_set_home", "删除好友");
        if (!Tools.isNetworkAvailable(FriendDetailActivity.this)) {
            CommonUtils.displayToast(FriendDetailActivity.this, R.string.im_chat_network_unavailable);
            return;
        }else{
            DeleteFriendManager.startDeleteFriend(this, mContactId, mContactName,
                    new DeleteFriendManager.OnDeleteFriendListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess() {
                            FriendDetailActivity.this.setAddDelFriendText();
                        }

                        @Override
                        public void onFaild(Exception ex) {

                        }
                    });
        }
    }

    /**
     *
     * 增加/删除黑名单
     */
    private void addDelBlacklist() {
        EventAspect.triggerEvent("IM_talk_set_home", "添加到黑名单");
        if (!Tools.isNetworkAvailable(FriendDetailActivity.this)) {
            CommonUtils.displayToast(FriendDetailActivity.this, R.string.im_chat_network_unavailable);
            return ;
        }

        if (!inBlackList()) {
            AddBlackListDialog dlg = new AddBlackListDialog(this, mContactId, mContactName, mHandler);
            dlg.show();
        }
        else
        {
            DelBlackListDialog dlg = new DelBlackListDialog(this, mContactId, mContactName, mHandler);
            dlg.show();
        }
    }


  /**
   * 清空聊天记录
   */
    private void clearChatRecorder() {
        EventAspect.triggerEvent("IM_talk_set_home", "清空聊天记录");
        new ClearChatRecorderDialog(this, mContactId, mConversation).build().show();
    }

    /**
     * The progress dialog is always dismissed. The toast is skipped when the activity is finishing
     * or the exception is null, and the generic failure text is used when no display message can
     * be derived.
     */
    public void addFriendFail(Throwable ex)
    {
        ActivityUtil.DismissDialog(mProgressDialog, this);
        if (!isFinishing()) {
            if (ex != null)
            {
                String strShow = ExceptionUtils.getDisplayMessage(FriendDetailActivity.this, ex);

                if (TextUtils.isEmpty(strShow))
                {
                    strShow = getString(R.string.im_chat_add_friend_faild);
                }
                ToastUtils.display(FriendDetailActivity.this, strShow);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                default:
                    break;
            }

        }
    }

    /**
     * 聊天图片列表
     */
    private void gotoChatImages() {
        ChatImageListActivity.start(this,mConversation.getDraft(),0);
    }

    /**
     * 进入特别关心设置
     */
    private void gotoConcernSetting(){
        EventAspect.triggerEvent("IM_talk_set_home", "特别关心");
        ConcernSettingActivity.startConcernSettingActivity(this,mContactId);
    }

    /**
     * 进入聊天文件列表
     */
    private void gotoChatFile() {
        EventAspect.triggerEvent("IM_talk_set_home", "来往文件记录");
        // Only session conversations open the file list. Their conversation id must parse as a
        // long, otherwise parseLong throws.
        if (mConversation instanceof ConversationSession) {
            ChatFileListActivity_P2P.startPersonChatFileListActivity(this, Long.parseLong(mConversation.getConversationId()), ((ConversationSession) mConversation).getTitle());
        }
    }

    /**
     * 查看会话页聊天历史消息
     */
    private void gotoWebHistoryMsg() {
        EventAspect.triggerEvent("IM_talk_set_home", "聊天记录");
        // Non-session conversations do nothing here.
        if (mConversation instanceof ConversationSession) {
            ChatHistoryMsgActivity.start(this,((ConversationSession) mConversation).getTitle());
        }
    }

    /**
     *
     * 增加好友
     * @param nGroupId
     */
    private void addFriend(long nGroupId) {
        EventAspect.triggerEvent("IM_talk_set_home", "加为好友");
        if (!Tools.isNetworkAvailable(FriendDetailActivity.this)) {
            CommonUtils.displayToast(FriendDetailActivity.this, R.string.im_chat_network_unavailable);
            return;
        } else {
            AddFriendManager.startAddFriend(this, mContactId, mContactName,
                    new AddFriendManager.OnAddFriendListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFaild(Exception e) {
                            FriendDetailActivity.this.addFriendFail(e);
                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections count as handled; only home
        // navigates back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        EventAspect.triggerEvent("IM_talk_set_home", "返回");
        super.onBackPressed();
    }

    /**
     * Runs all view updates requested by the SDK listeners and blacklist dialogs, one per message
     * code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_FRIEND_CFG:
                {
                    setAddDelFriendText();
                    break;
                }
                case UPDATE_BLACKLIST_CFG:
                {
                    setAddDelBlackListText();
                    break;
                }
                case UPDATE_FRIEND_NAME:
                {
                    // An empty or null remark name shows the conversation's contact name instead.
                    mFriendName.setText(TextUtils.isEmpty((String) msg.obj) ? mContactName : (String) msg.obj);
                    break;
                }
            }
        }
    };

    //进入对方详情页面
    private View.OnClickListener clickFriendFace = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAspect.triggerEvent("IM_talk_set_home", "TA的主页");
            if (mMessageEntity!=null)
                AvatarManger.instance.clickAvatar(mMessageEntity, mContactId, FriendDetailActivity.this);
            else
                AvatarManger.instance.clickAvatar(MessageEntity.PERSON,mContactId,FriendDetailActivity.this);
        }
    };

    //点击事件
    private class ChatCfgClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //删除好友
            if (v.getId() == R.id.tv_add_del_friend) {
                delFriend();
            } else if (v.getId() == R.id.tv_clear_chat_recorder){
                clearChatRecorder();
            } else if (v.getId() == R.id.tv_add_del_blacklist) {
                addDelBlacklist();
            } else if (v.getId() == R.id.tv_set_friend_desc) {
                showEditDialog();
            } else if (v.getId() == R.id.tv_view_history_msg) {
                gotoWebHistoryMsg();
            } else if (v.getId() == R.id.tv_chat_file) {
                gotoChatFile();
            }else if (v.getId() == R.id.btn_add_friend){
                addFriend(0);
            }else if (v.getId() == R.id.tv_concern){
                gotoConcernSetting();
            }else if (v.getId() == R.id.tv_view_chat_imglist){
                gotoChatImages();
            }
        }
    };

    /**
     * Only writes when the requested state differs from ConversationUtils.getTopTime. Pinning
     * stores the current time in milliseconds as the sequence, and unpinning stores 0, which
     * initComponentValue reads as unpinned. Example: an unpinned conversation (top time 0) that is
     * checked gets a sequence equal to the current time. Nothing happens when the conversation or
     * its sequence extension is missing.
     */
    private void setTop(boolean bCheck) {
        if (mConversation != null) {
            if (bCheck) {
                long time = ConversationUtils.getTopTime(mConversation);
                if (time == 0) {
                    EventAspect.triggerEvent("IM_home_news", "置顶");
                    ConversationSequence sequence = mConversation.getExtension(ConversationSequence.class);
                    if (sequence != null) {
                        sequence.setSequence(System.currentTimeMillis());
                        mConversation.removeItem(sequence);
                    }
                }

            } else {
                long time = ConversationUtils.getTopTime(mConversation);
                if (time > 0) {
                    EventAspect.triggerEvent("IM_home_news", "取消置顶");
                    ConversationSequence sequence = mConversation.getExtension(ConversationSequence.class);
                    if (sequence != null) {
                        sequence.setSequence(0);
                        mConversation.removeItem(sequence);
                    }
                }
            }
        }
    }
}
