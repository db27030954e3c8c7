/*
 * Runs the message screen of one conversation: it inflates the layout, has a subclass resolve the
 * conversation, then loads history page by page into mSdpMessages. That one list is shared with
 * the adapter and the audio helper, so each change to it is followed by an adapter notify, with
 * positions shifted by one for the load-more header. Conversation callbacks reach a
 * MessageObserver that feeds two ReplaySubjects, one batched every 300 ms and one handled per
 * event, both drained on the main thread. Results from the picker, camera, net disk and collection
 * screens return through onActivityResult and end in sendMessage. The host activity must implement
 * ChatUIInterface and BurnCallback.
 */
package com.nd.module_im.im.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.android.sdp.common.photopicker.PreviewActivity;
import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;
import com.nd.android.sdp.common.photopicker.utils.Utils;
import com.nd.android.sdp.im_plugin_sdk.FutureManager;
import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.android.sdp.im_plugin_sdk.PluginClass;
import com.nd.android.social.mediaRecorder.bean.VideoInfo;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComponent;
import com.nd.module_im.common.fragment.BaseIMFragment;
import com.nd.module_im.common.helper.AudioPlayInfo;
import com.nd.module_im.common.helper.MultiAudioPlayerHelper;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.module_im.common.utils.TimeUtils;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.common.utils.Util;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.adapter.SDPMessageAdapter;
import com.nd.module_im.im.util.ChatForwardMessageManager;
import com.nd.module_im.im.util.ChatForwardMessageManager2;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.util.Font2StringUtil;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.util.MotionEventManager;
import com.nd.module_im.im.util.MultiForwardMessageUtils;
import com.nd.module_im.im.util.PhotoViewExtraDownloader;
import com.nd.module_im.im.util.ThemeUtils;
import com.nd.module_im.im.widget.ResizeRelativeLayout;
import com.nd.module_im.im.widget.SnappingLinearLayoutManager;
import com.nd.module_im.im.widget.chat_bottom.ChatBottomView;
import com.nd.module_im.im.widget.chat_listitem.ChatItemView_Audio;
import com.nd.module_im.im.widget.lift.Lift;
import com.nd.module_im.im.widget.lift.PetalInfo;
import com.nd.module_im.im.widget.lift.PetalInfoFactory;
import com.nd.module_im.im.widget.popView.ChatPopNewMessage;
import com.nd.module_im.notification.IMNotificationManager;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.module_im.search_v2.type.GroupType;
import com.nd.module_im.search_v2.type.ISearchType;
import com.nd.module_im.search_v2.type.PersonType;
import com.nd.module_im.viewInterface.burn.BurnCallback;
import com.nd.module_im.viewInterface.burn.DefaultBurnModeManager;
import com.nd.module_im.viewInterface.burn.IBurnModeManager;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;
import com.nd.module_im.viewInterface.chat.longClick.MessageRecallProcessor;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;
import com.nd.sdp.android.common.res.FontPref;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.sdp.android.common.res.utils.CommonSkinUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.tumblr.remember.Remember;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nd.sdp.android.im.core.im.util.ImFileManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationLastMessage;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;
import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbObserver;
import nd.sdp.android.im.sdk.im.observer.MessageObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * 聊天界面的视图处理
 */
public abstract class ChatFragment extends BaseIMFragment implements PluginClass, MultiAudioPlayerHelper.PlayListener, ChatItemView_Audio.OnAudioClick, ChatMultiCheckCallback {

    /**
     * Argument keys read by initArguments; CHAT_CONVID is also the key under which
     * onSaveInstanceState stores the conversation id.
     */
    public static final String CHAT_CONTACT_ID = "contactId";
    public static final String CHAT_GID = "groupId";
    public static final String CHAT_CONVID = "conversationId";
    public static final String CHAT_NAME = "name";
    public static final String CHAT_TYPE = "chatType";
    public static final String PARAM_NEED_RESTART = "needRestart";
    public static final String PARAM_OLD_FONT_STYLE = "old_font_size";

    /**
     * 选择文件等请求的结果代码
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    /**
     * Request codes dispatched by onActivityResult; the camera result is relaunched through the
     * preview screen with REQUEST_CODE_LOCAL, so both camera and gallery selections end in the
     * same picture-sending branch.
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_SMALL_VEDIO = 20;

    /**
     * Used both for single-message and merged forwarding; when this request returns OK the
     * fragment leaves multi-select mode.
     */
    public static final int REQUEST_CODE_MESSAGE_FORWARD = 25;

    public static final int REQUEST_CODE_NETDISK = 26;
    public static final int REQUEST_CODE_COLLECTION = 27;

    /**
     * Argument keys read and then removed by disposeRepost on the first history load;
     * multiForwardMessageChoose writes the same keys into the bundle it passes to the contact
     * picker.
     */
    public static final String REPOST_DATA = "repost_data";
    public static final String REPOST_CONTENT_TYPE = "repost_content_type";
    public static final String REPOST_TYPE = "repost_type";
    public static final String REPOST_DATAS = "repost_datas";//多条转发
    public static final String REPOST_FILE = "repost_file";
    /**
     * Values of REPOST_TYPE; disposeRepost falls back to REPOST_TYPE_FORWARD when the key is
     * absent, and any other value is ignored.
     */
    public static final int REPOST_TYPE_FORWARD = 0; // 转发消息
    public static final int REPOST_TYPE_SEND = 1; // 发送其他模块的内容
    public static final int REPOST_TYPE_SEND_OBJECT = 2; // 转发消息对象
    /**
     * These three strings are the only content types doSendMessageFromOtherModule turns into
     * messages; any other type string is dropped.
     */
    public static final String REPOST_CONTENT_TYPE_AUDIO = ContentType.AUDIO.getStringValue();//音频

    public static final String REPOST_CONTENT_TYPE_IMAGE = ContentType.PICTURE.getStringValue();//图片

    public static final String REPOST_CONTENT_TYPE_FILE = ContentType.FILE.getStringValue();//文件

    /**
     * Title text; getChatNameString falls back to mContactId while this is empty, and getChatName
     * may replace it with a display name from the contact cache.
     */
    protected String toChatUsername;

    protected String mContactId;

    /**
     * The single backing list for the adapter and MultiAudioPlayerHelper, kept in display order
     * with the oldest message first; adapter position p shows element p - 1 because position 0 is
     * the load-more header.
     */
    protected final List<ISDPMessage> mSdpMessages = new ArrayList<ISDPMessage>();
    protected RecyclerView mRvMessages;
    /**
     * 会话
     */
    @Nullable
    protected Conversation mConversation;

    /**
     * Built as a SnappingLinearLayoutManager in initView; its first and last visible positions are
     * adapter positions, which include the header.
     */
    protected LinearLayoutManager mLayoutManager;

    protected TextView mTvTip;

    /**
     * Pending contact-cache name lookup; getChatName cancels a previous one before starting
     * another, and onFinish cancels it on leave.
     */
    protected Subscription mGetNameSub;
    /**
     * Created in initComponent; its checkTip runs once, after the first history page has been laid
     * out.
     */
    @Nullable
    protected TipOperator mTipOperator;
    protected TextView mTvTitle;
    protected SDPMessageAdapter mAdapter;
    protected ChatBottomView mBottomView;

    /**
     * The flower button and red-envelope view are only looked up here; what they show is left to
     * subclasses.
     */
    protected boolean mShowRightTopSendFlowerBtn = false;
    protected RelativeLayout mBtnSendFlower;
    /**
     * Unread count captured from the conversation before the first history load; the unread tip
     * compares it with the number of visible rows.
     */
    protected int mUnreadMessageAmount;
    protected IBurnModeManager mBurnModeManager;

    /* 记录时间分隔 */
    private ArrayList<String> mTimeDividers = new ArrayList<String>();

    /**
     * Indexed by the first element returned by TimeUtils.getTimeDivider and formatted with the
     * second, so that first element must stay within these three entries.
     */
    public static final int[] TIME_DIVIDER_STRING_RES = new int[]
            {
                    R.string.im_chat_time_week_ago,
                    R.string.im_chat_time_month_ago,
                    R.string.im_chat_time_year_ago
            };
    private RelativeLayout mRlContent;
    private Map<String, Object> pluginParamMap;

    /**
     * Only created when the activity has no parent activity; lift() and liftWhenIn() check it for
     * null and do nothing without it.
     */
    private Lift mLift;
    /**
     * Feeds the batched pipeline of initSubscriber; it is replaced with a fresh subject whenever
     * that pipeline has ended, so always call initSubscriber before onNext.
     */
    @NonNull
    private ReplaySubject<MessageOperation> mPostDelayRefreshSubject;
    private Subscription mPostDelaySubscribe;
    /**
     * Feeds the per-event pipeline of initSubscriber; also recreated after its pipeline ends, and
     * initSubscriber resubscribes from its own error handler.
     */
    @NonNull
    private ReplaySubject<MessageOperation> mRealTimePublishSubject;
    private Subscription mRealTimeSubscribe;

    private ResizeRelativeLayout mRoot;
    private ChatPopNewMessage tv_new_message;
    private LinearLayout mLnBottomMoreBtn;
    private ImageView mBtnMultiForward;
    private ImageView mBtnMultiDelete;
    /**
     * Messages ticked in multi-select mode; created lazily by check and emptied when the mode is
     * left, and the forward and delete buttons are enabled only while it holds something.
     */
    private List<ISDPMessage> mMultiCheckList;
    private PhotoViewExtraDownloader mPhotoViewExtraDownloader;
    /**
     * Only set when the host reports isSupportZoom; dispatchTouchEvent skips zoom handling while
     * it is null.
     */
    private ZoomMotionManager mChatMotionEventManager;
    protected TextView mTvRedEnvelope;
    protected PopupWindow mTopMenu;//顶部菜单
    protected Toolbar mToolbar;

    private static final String TAG = ChatFragment.class.getSimpleName();
    /**
     * Pinch scale at which the font level last changed, reset to 1.0 at the start of each
     * two-finger gesture so each level step needs another change of more than 0.5.
     */
    private float mLastScale;
    /**
     * True from a two-finger touch until the finger goes up; while set, dispatchTouchEvent
     * consumes every event so the list does not scroll or click.
     */
    private boolean mIsOnZoom = false;
    /**
     * Plugins registered through addFragmentLifeCycle are told about onResume and onDestroy in
     * registration order.
     */
    private List<FragmentLifeCycle> mFragmentLifeCycles = new ArrayList<ChatFragment.FragmentLifeCycle>();
    private ListView mLvQuickReply;
    /**
     * Created in afterInitConversation over mSdpMessages; the audio callbacks and list updates use
     * it, so they assume the conversation has been set up.
     */
    private MultiAudioPlayerHelper mMultiAudioPlayerHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        if (((ChatUIInterface) getActivity()).needBirthdayTheme()) {
            root = inflater.inflate(R.layout.im_chat_activity_chat, container, false);
        } else {
            LayoutInflater themeInflater = StyleUtils.getThemeInflater(getActivity(), R.style.im_chat_IMModuleTheme_Normal);
            root = themeInflater.inflate(R.layout.im_chat_activity_chat, container, false);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Remember must be initialised before any preference it backs is read, so it runs ahead of
        // the view setup below.
        Remember.init(getActivity(), getActivity().getPackageName());

        // -1000 marks an absent argument, in which case the font style currently saved in FontPref
        // is taken as the starting style that onFinish later compares against.
        int paramOldFont = getArguments().getInt(PARAM_OLD_FONT_STYLE, -1000);
        if (paramOldFont == -1000) {
            paramOldFont = FontPref.getFontStyle();
        }
        mOldFontStyleRes = paramOldFont;

        // Order matters: initComponent creates pluginParamMap, which initChatTopMenu (called from
        // initView) writes into; initView finds the buttons that initActivityEvent wires;
        // initArguments hands the conversation id to the subclass.
        initComponent();
        initView();
        initArguments(savedInstanceState);
        initActivityEvent();

        //会话必须存在
        if (mConversation == null) {
            ((ChatUIInterface) getActivity()).onChatError();
        } else if (savedInstanceState != null) {
            mBottomView.onRestoreInstanceState(savedInstanceState);
        }

    }

    public int getOldFontStyleRes() {
        return mOldFontStyleRes;
    }

    private int mOldFontStyleRes;

    /**
     * 获取顶部菜单
     *
     * @return 顶部菜单列表
     */
    protected List<IChatTopMenu> getTopMenus() {
        return new ArrayList<IChatTopMenu>();
    }

    /**
     * 初始化顶部菜单
     */
    protected void initChatTopMenu() {
        List<IChatTopMenu> topMenus = getTopMenus();
        if (topMenus == null || topMenus.isEmpty()) {
            //不使用顶部菜单
            return;
        }

        // 初始化弹出窗口
        mTopMenu = new PopupWindow(getActivity());
        mTopMenu.setTouchable(true);
        mTopMenu.setOutsideTouchable(true);//外部点击可以进行dismiss
        mTopMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platforms, so an empty BitmapDrawable is set instead of none.
        mTopMenu.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), (Bitmap) null));
        // Published to the plugin parameter map so plugins can reach the popup by the key
        // "topMenuPopup"; this needs pluginParamMap, which initComponent creates first.
        put("topMenuPopup", mTopMenu);//贴入参数表

        LinearLayout itemsLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.im_chat_top_menu_layout, mRoot, false);
        // The weight sum equals the item count, so with three entries each item gets a third of
        // the width.
        itemsLayout.setWeightSum(topMenus.size());
        itemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.drawable.im_chat_top_menu_bg));

        for (final IChatTopMenu item : topMenus) {
            TextView menuItem = (TextView) StyleUtils.getThemeInflater(getActivity(), R.style.im_chat_IMModuleTheme).inflate(R.layout.im_chat_top_menu_item, itemsLayout, false);
            menuItem.setCompoundDrawablesWithIntrinsicBounds(0, item.getICon(), 0, 0);
            menuItem.setText(item.getName(getActivity()));
            itemsLayout.addView(menuItem);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    item.onClick(getActivity(), mConversation);
                    mTopMenu.dismiss();
                }
            });
        }


        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTopMenu.setFocusable(true);
        mTopMenu.setContentView(itemsLayout);
        mTopMenu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mTopMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mTopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onUserInteraction();
            }
        });
    }


    /**
     * Reads the contact id, name and conversation id from the arguments; a conversation id from
     * saved state is used only when the arguments carry none, then the subclass resolves the
     * conversation.
     */
    private void initArguments(Bundle savedInstanceState) {
        mContactId = getArguments().getString(CHAT_CONTACT_ID);

        String conversationId = getArguments().getString(CHAT_CONVID);

        toChatUsername = getArguments().getString(CHAT_NAME);

        if (savedInstanceState != null && savedInstanceState.containsKey(CHAT_CONVID) && TextUtils.isEmpty(conversationId)) {
            conversationId = savedInstanceState.getString(CHAT_CONVID);
        }

        initConversation(conversationId);
    }

    /**
     * Subclasses must set mConversation from the id; afterInitConversation is the shown step that
     * finishes setup once it is set.
     */
    protected abstract void initConversation(String conversationId);

    /**
     * 联系人缓存的类型
     */
    protected abstract ContactCacheType getContactCacheType();

    protected abstract IChatBottomFactory getBottomMenusFactory();

    /**
     * Sets up the toolbar, which the host installs through setToolbar, the default unread tip
     * operator and the plugin parameter map; it must run before initView.
     */
    protected void initComponent() {
        tv_new_message = (ChatPopNewMessage) findViewById(R.id.tv_new_message);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mTvTitle = (TextView) mToolbar.findViewById(R.id.tvTitle);
        ((ChatUIInterface) getActivity()).setToolbar(mToolbar);//套Toolbar

        mTipOperator = new DefaultUnReadTipOperator();


        pluginParamMap = new HashMap<>();

    }


    /**
     * Meant to be called by the host for every touch. It returns true only while a zoom gesture is
     * active, so the event is consumed; otherwise it returns false and only reacts to the touch: a
     * down outside the quick-reply list closes it, or failing that a down outside an open bottom
     * menu closes the menu, and an up inside the message list hides the soft keyboard. Any
     * exception is printed and the event passed on.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Zoom input is only tracked while the message list has focus, which
            // ListTouchDispatcher requests on every touch of the list.
            if (mRvMessages.isFocused() && mChatMotionEventManager != null) {
                mChatMotionEventManager.onTouched(event);

                //缩放时拦截事件
                if (mIsOnZoom) {
                    return true;
                }
            }

            //点击空白处，弹出键盘时候隐藏
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            Rect rect = new Rect();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mLvQuickReply.getVisibility() == View.VISIBLE) {
                    mLvQuickReply.getGlobalVisibleRect(rect);
                    if (!rect.contains(x, y)) {
                        mBottomView.dismissPopQuickReply();
                    }
                } else if (mBottomView.isMenuVisible()) {
                    mBottomView.getGlobalVisibleRect(rect);
                    if (!rect.contains(x, y)) {
                        mBottomView.dismiss();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mRvMessages.getGlobalVisibleRect(rect);
                if (rect.contains(x, y)) {
                    ActivityUtil.hideSoftInput(getActivity());
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds each pipeline only if it was never built or has ended, so calling this before every
     * onNext is cheap. The batched pipeline collects operations in 300 ms windows, drops empty
     * windows and hands each batch to doReceiveMessage; if no batch arrives within 5 seconds it
     * ends with a TimeoutException, which is not logged, and the next observer callback rebuilds
     * it. The real-time pipeline applies each operation as it comes and rebuilds itself from its
     * error handler.
     */
    private void initSubscriber() {
        if (mPostDelaySubscribe == null || mPostDelaySubscribe.isUnsubscribed()) {
            mPostDelayRefreshSubject = ReplaySubject.create();
            // A new ReplaySubject is created together with the subscription, so the subject field
            // and its pipeline are always replaced as a pair.
            mPostDelaySubscribe = mPostDelayRefreshSubject.buffer(300, TimeUnit.MILLISECONDS)
                    .filter(new Func1<List<MessageOperation>, Boolean>() {
                        @Override
                        public Boolean call(List<MessageOperation> messageOperations) {
                            return !messageOperations.isEmpty();
                        }
                    })
                    .timeout(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<MessageOperation>>() {
                        @Override
                        public void call(List<MessageOperation> messageOperations) {
                            doReceiveMessage(messageOperations);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable != null) {
                                if (!(throwable instanceof TimeoutException)) {
                                    Logger.e(TAG, throwable.getMessage());
                                }
                            } else {
                                Logger.w(TAG, "subscriberOnReceive throwable is null");
                            }
                        }
                    });
        }
        if (mRealTimeSubscribe == null || mRealTimeSubscribe.isUnsubscribed()) {
            mRealTimePublishSubject = ReplaySubject.create();
            // Each operation is applied on the main thread because it changes mSdpMessages and
            // notifies the adapter; after the switch, onMessagesChange always runs, even for types
            // the switch does not handle.
            mRealTimeSubscribe = mRealTimePublishSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MessageOperation>() {
                @Override
                public void call(MessageOperation messageOperation) {
                    if (messageOperation != null) {
                        ISDPMessage message = messageOperation.message;
                        switch (messageOperation.operation) {
                            case send:
                                doSendMessage(message);
                                break;

                            case status_change:
                                doStatusChanged(message);
                                break;

                            // Deleted and recalled messages are also dropped from the multi-select
                            // list so the buttons reflect what is still selectable.
                            case delete:
                                doDeleteMessage(message);
                                notifyCheckList(message);
                                break;
                            case recalled:
                                doRecallMessage(message);
                                notifyCheckList(message);
                                break;

                        }
                        onMessagesChange(mConversation, mSdpMessages);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable != null) {
                        Logger.e(TAG, throwable.getMessage());
                    } else {
                        Logger.w(TAG, "subscriberOnReceive throwable is null");
                    }
                    initSubscriber();
                }
            });
        }
    }

    /**
     * Removes a message from the selection if present and disables the forward and delete buttons
     * once the selection is empty; does nothing when nothing is selected.
     */
    private void notifyCheckList(ISDPMessage message) {
        if (mMultiCheckList != null && !mMultiCheckList.isEmpty()) {
            if (mMultiCheckList.contains(message)) {
                mMultiCheckList.remove(message);
            }
            if (mMultiCheckList.isEmpty()) {
                setBtnUnEnable();
            }
        }
    }


    /**
     * Scans from the newest message back and stops at the first unread one that starts a petal
     * fall, so at most one effect plays when the chat opens; read messages are skipped.
     */
    private void liftWhenIn(List<ISDPMessage> messageList) {
        if (!isSupportLift() || messageList == null || messageList.isEmpty()) {
            return;
        }
        for (int i = messageList.size() - 1; i >= 0; i--) {
            ISDPMessage m = messageList.get(i);
            if (m.isRead()) {
                continue;
            }
            if (lift(m)) {
                break;
            }
        }
    }

    protected abstract boolean isSupportLift();

    /**
     * Returns true only for a text message that is not burn-after-reading, whose text matches a
     * trigger in PetalInfoFactory, and only when a Lift view exists.
     */
    private boolean lift(ISDPMessage m) {
        boolean isLift = false;
        if (m == null || !isSupportLift()) {
            return false;
        }
        if (m instanceof ITextMessage && !m.isBurn()) {
            ITextMessage textMessage = (ITextMessage) m;
            final PetalInfo petalInfo = PetalInfoFactory.instance
                    .getTriggerPetalInfo(textMessage.getText());

            if (petalInfo != null && mLift != null) {
                isLift = true;
                mLift.fallLift(petalInfo);
            }
        }

        return isLift;
    }

    /**
     * Applies a batch from the buffered pipeline. Whether the new-message pop should show is
     * decided before anything is added, from the current scroll position. Each message first
     * removes the entry it replaces, then is appended, counted towards the pop and checked for a
     * petal trigger. The list is then re-sorted and, when a shake message was present, the root
     * view shakes.
     */
    protected void doReceiveMessage(List<MessageOperation> operationList) {
        //检查超出页面的消息
        boolean showPop = checkShowPopMessage();
        //监测震动消息
        boolean hasShake = false;
        int oldSize = mSdpMessages.size();
        for (MessageOperation o : operationList) {
            final ISDPMessage message = o.message;
            if (message != null) {
                //替换id不为空 先处理替换再处理其他
                String replaceId = message.getReplaceId();
                if (!TextUtils.isEmpty(replaceId)) {
                    replaceMessage(replaceId);
                }
                addMessage(message);

                //含有震动消息
                if (!hasShake && MessageUtils.isShakeMessage(message)) {
                    hasShake = true;
                }

                // Once the counter is non-zero every further message increases it, read or not, so
                // the count covers everything after the first unread arrival.
                if (!message.isRead() || (tv_new_message.getCount() != 0)) {
                    tv_new_message.addCount();
                }

                lift(message);
            }
        }

        //局部刷新消息
        int nowSize = mSdpMessages.size();
        if (oldSize < nowSize) {
            // New items are appended after oldSize messages plus the header, so with 10 messages
            // and 2 added the range starts at adapter position 11 with length 2.
            mAdapter.notifyItemRangeInserted(oldSize + 1, nowSize - oldSize);//+1 因为有个加载更多提示，占了一个位置
        }
        // 将消息重排序
        resortSdpMsgsAndNotify();
        mMultiAudioPlayerHelper.notifyDataChanged();
        onMessagesChange(mConversation, mSdpMessages);
        if (hasShake) {

            Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.im_chat_shake);
            mRoot.startAnimation(shakeAnim);
        }


        // When the user was already at the bottom, the view follows the new messages by scrolling
        // to the last adapter position, which equals the message count because of the header.
        if (showPop) {
            tv_new_message.setOnClickListener(onTextClick);
            tv_new_message.checkVisibility();
        } else {
            //避免遗留
            tv_new_message.setVisibility(View.GONE);
            mLayoutManager.scrollToPosition(mSdpMessages.size());
        }

        assert (mConversation != null);
        if (!mIsPause) {
            mConversation.isPinned();
        }
    }

    /**
     * 通过id从列表中移除消息
     *
     * @param replaceId
     * @return 移除项的index，如果没有移除任何消息，返回-1
     */
    protected int replaceMessage(String replaceId) {
        int i = 0;
        for (int size = mSdpMessages.size(); i < size; i++) {
            ISDPMessage item = mSdpMessages.get(i);
            if (replaceId.equals(item.getReplaceId())) {

                mSdpMessages.remove(item);

                //移除后也要刷新下对应的提示
                mAdapter.notifyItemRemoved(i + 1);
                return i;
            }
        }
        return -1;
    }

    /**
     * Snapshots the order, sorts with the messages' own ordering and refreshes the whole adapter
     * only if some position now holds a different object; for example [A, B, C] staying put causes
     * no refresh, while [B, A, C] causes one.
     */
    private void resortSdpMsgsAndNotify() {
        ISDPMessage srcMsg[] = new ISDPMessage[mSdpMessages.size()];

        for (int i = 0; i < mSdpMessages.size(); i++) {
            ISDPMessage msg = mSdpMessages.get(i);
            srcMsg[i] = msg;
        }

        Collections.sort(mSdpMessages);
        for (int i = 0; i < mSdpMessages.size(); i++) {
            ISDPMessage msg = mSdpMessages.get(i);
            if (msg != srcMsg[i]) {
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Handles a message from the real-time pipeline. An existing entry is replaced by the new
     * object once it reports SEND_SUCCESS, otherwise only its status is copied; a new message is
     * appended through addMessage. Time labels are then recomputed over the whole list, the list
     * is re-sorted and scrolled to the bottom, and a petal effect is tried only for a successful
     * send.
     */
    private void doSendMessage(ISDPMessage message) {
        // The forbidden-send notice is only shown while the screen is in the foreground;
        // showForbiddenString is a hook that does nothing by default.
        if (MessageStatus.SEND_FORBIDDEN.equals(message.getStatus()) && !mIsPause) {
            showForbiddenString();
        }
        int index = mSdpMessages.indexOf(message);
        if (index > -1) {

            if (message.getStatus() == MessageStatus.SEND_SUCCESS) {
                mSdpMessages.set(index, message);
            } else {
                ISDPMessage existOne = mSdpMessages.get(index);
                existOne.setStatus(message.getStatus());
            }
            mAdapter.notifyItemChanged(index + 1);
        } else {
            boolean isAdd = addMessage(message);
            if (isAdd) {
                // After addMessage the list has grown by one, so its size is the new item's
                // adapter position with the header counted.
                mAdapter.notifyItemInserted(mSdpMessages.size());
            }
        }
        //插入消息需要上一时间，需要重新计算时间间隔
        long lastTime = 0;
        for (ISDPMessage msg : mSdpMessages) {
            if (!MessageUtils.isNoNeedShowTime(msg)) {
                lastTime = MessageUtils.setTimeExtraValue(msg, lastTime);
            }
        }
        // 将消息重排序
        resortSdpMsgsAndNotify();
        mMultiAudioPlayerHelper.notifyDataChanged();
        mLayoutManager.scrollToPosition(mSdpMessages.size());
        if (message.getStatus() == MessageStatus.SEND_SUCCESS) {
            lift(message);
        }

    }

    /**
     * A null message means the whole conversation was cleared: the list is emptied, the load-more
     * header removed and all audio stopped. For a single message the time divider and time label
     * fixes must run first, because both look up the message's index while it is still in the
     * list.
     */
    private void doDeleteMessage(ISDPMessage message) {
        if (message == null) {
            mSdpMessages.clear();
            mAdapter.removeMoreProgressBar(true);
            MultiAudioPlayerHelper.stopPlay();
            mAdapter.notifyDataSetChanged();
        } else {
            //改变删除消息项之后的时间分隔信息
            updateTimeDividerOnDelete(message);
            updateTimeExtraValueOnDelete(message);
            int indexOf = mSdpMessages.indexOf(message);
            if (indexOf > -1) {
                mSdpMessages.remove(indexOf);
                mAdapter.clearLongClickDialog(message);
                // The adapter position is the list index plus one for the header, and any
                // long-click dialog still open for the message is closed first.
                mAdapter.notifyItemRemoved(indexOf + 1);
            }
            MultiAudioPlayerHelper.stopPlay(message);
        }
    }

    /**
     * The recall processor is always told the recall finished; the list is updated only when the
     * message is actually marked recalled, and then the recall flag is copied onto the instance
     * already shown.
     */
    protected void doRecallMessage(ISDPMessage message) {
        MessageRecallProcessor.INSTANCE.finishRecall(getActivity(), message);
        if (MessageUtils.isRecalledMessage(message)) {
            MultiAudioPlayerHelper.stopPlay(message);
            int index = mSdpMessages.indexOf(message);
            if (index > -1) {
                ISDPMessage existOne = mSdpMessages.get(index);
                existOne.setRecallFlag(message.getRecallFlag());
                mAdapter.clearLongClickDialog(message);
                mAdapter.notifyItemChanged(index + 1);
            }
        }
    }

    /**
     * Replaces the shown instance with the incoming one at the same index; messages not in the
     * list are ignored.
     */
    private void doStatusChanged(ISDPMessage message) {
        int index = mSdpMessages.indexOf(message);
        if (index >= 0) {
            //保留原消息的时间显示信息
            if (MessageUtils.hasKey(mSdpMessages.get(index), "time")) {
                message.addExtValue("time", message.getExtraValue("time"), false);
            }
            mSdpMessages.set(index, message);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mBottomView.onSaveInstanceState(outState);
        String conversationId = getArguments().getString(CHAT_CONVID);
        if (!TextUtils.isEmpty(conversationId)) {
            outState.putString(CHAT_CONVID, conversationId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 设置标题，没有名字时通过联系人缓存获取
     */
    protected void getChatName() {
        if (!TextUtils.isEmpty(toChatUsername)) {
            mTvTitle.setText(getChatNameString());
        } else if (!TextUtils.isEmpty(mContactId)) {
            if (mGetNameSub != null) {
                mGetNameSub.unsubscribe();
            }
            mGetNameSub = ContactCacheManager.getInstance().getDisplayName(getContactCacheType(), mContactId)
                    .subscribe(new Subscriber<CharSequence>() {
                        @Override
                        public void onCompleted() {
                            mGetNameSub = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            mGetNameSub = null;
                            mTvTitle.setText(getChatNameString());
                        }

                        @Override
                        public void onNext(CharSequence charSequence) {
                            toChatUsername = mContactId;
                            if (!TextUtils.isEmpty(charSequence)) {
                                toChatUsername = charSequence.toString();
                            }
                            mTvTitle.setText(getChatNameString());
                        }
                    });
        }
    }

    /**
     * When the font style differs from the one captured at creation, the app is relaunched from
     * its launch intent with CLEAR_TOP so every screen picks up the new style; a burn-mode switch
     * skips this.
     */
    public void onFinish(boolean isBurnMoreSwitch) {
        int currentFontStyle = FontPref.getFontStyle();
        //字体改变后重启应用
        if (mOldFontStyleRes != currentFontStyle && !isBurnMoreSwitch) {
            IMComponent.onFontSizeChanged(getActivity(), currentFontStyle);
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (mGetNameSub != null) {
            mGetNameSub.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Finishes setup once the subclass has set mConversation: it creates the burn-mode manager,
     * registers the message observer, builds the audio helper and adapter over mSdpMessages, hands
     * the bottom bar its menus, stores the unread count for the tip, then starts the first history
     * load with no anchor message.
     */
    protected void afterInitConversation() {
        if (mConversation == null) {
            ToastUtils.display(getActivity(), R.string.im_chat_conversation_init_id_fail);
            ((ChatUIInterface) getActivity()).onChatError();
            return;
        }
        mBurnModeManager = new DefaultBurnModeManager(mContactId, (BurnCallback) getActivity());
        IChatBottomFactory chatBottomFactory = getBottomMenusFactory();
        List<IBottomFunction> menus = chatBottomFactory.getMenus(mConversation);
        mConversation.addObserver(observer);
        mMultiAudioPlayerHelper = new MultiAudioPlayerHelper(mSdpMessages);
        mMultiAudioPlayerHelper.setPlayListener(this);
        mAdapter = new SDPMessageAdapter(getActivity(), mRvMessages, mSdpMessages, mConversation);
        mAdapter.setMultiCheckCallback(this);
        mPhotoViewExtraDownloader = new PhotoViewExtraDownloader(getActivity());
        mAdapter.setPhotoViewExtraDownloader(mPhotoViewExtraDownloader);
        mAdapter.setOnAudioClick(this);
        if (mBottomView != null) {
            mAdapter.setChatItemHeadLongClick(mBottomView.getChatItemHeadLongClick());
            // In burn-after-reading mode the bottom bar starts with the text input instead of the
            // function menu.
            if (mBurnModeManager.isBurn()) {
                mBottomView.hideMenuShowInput();
            }
        }
        mRvMessages.setAdapter(mAdapter);
        mBottomView.setConversation(mConversation, menus, mBurnModeManager);
        mUnreadMessageAmount = mConversation.getCount();
        getMoreMessage(mConversation, null);
    }

    /**
     * 处理从其他地方转发过来的内容
     */
    private void disposeRepost() {
        String repostData = null;
        String contentType = null;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(REPOST_DATA)) {
            repostData = bundle.getString(REPOST_DATA);
            bundle.remove(REPOST_DATA);
        }
        if (bundle.containsKey(REPOST_CONTENT_TYPE)) {
            contentType = bundle.getString(REPOST_CONTENT_TYPE);
            bundle.remove(REPOST_CONTENT_TYPE);
        }
        if (bundle.containsKey("multi_msg")) {
            ISDPMessage message = (ISDPMessage) bundle.getSerializable("multi_msg");
            bundle.remove("multi_msg");
            bundle.remove(REPOST_TYPE);
            mConversation.deleteMessage(message);
            return;
        }
        if (!TextUtils.isEmpty(repostData) && !TextUtils.isEmpty(contentType)) {
            int repostType = bundle.getInt(REPOST_TYPE, REPOST_TYPE_FORWARD);
            bundle.remove(REPOST_TYPE);
            switch (repostType) {
                // A forward that cannot be parsed is reported as a chat error, unlike
                // REPOST_TYPE_SEND_OBJECT, which skips a bad payload without notice.
                case REPOST_TYPE_FORWARD: {
                    ISDPMessage message = SDPMessageFactory.parseSDPMessage(repostData);
                    if (message == null) {
                        ToastUtils.display(getActivity(), "forward message error:" + repostData);
                        ((ChatUIInterface) getActivity()).onChatError();
                        break;
                    }
                    sendMessage(message);
                    break;
                }
                case REPOST_TYPE_SEND:
                    doSendMessageFromOtherModule(contentType, repostData);
                    break;
                case REPOST_TYPE_SEND_OBJECT: {
                    ISDPMessage message = SDPMessageFactory.parseSDPMessage(repostData);
                    if (message != null) {
                        sendMessage(message);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (bundle.containsKey(REPOST_DATAS)) {
            try {
                List<String> strMessages = bundle.getStringArrayList(REPOST_DATAS);
                if (strMessages == null || strMessages.isEmpty()) {
                    return;
                }
                for (String strMsg : strMessages) {
                    ISDPMessage message = SDPMessageFactory.parseSDPMessage(strMsg);
                    sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.remove(REPOST_DATAS);
        }
    }

    /**
     * Here the repost data is a file path, turned into an audio, picture or file message according
     * to the content type; an IMException while building it is only printed.
     */
    private void doSendMessageFromOtherModule(String repostContentType, String path) {
        if (TextUtils.isEmpty(repostContentType) || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            ISDPMessage message;
            if (repostContentType.equals(REPOST_CONTENT_TYPE_AUDIO)) {
                message = SDPMessageFactory.createAudioMessage(path);
            } else if (repostContentType.equals(REPOST_CONTENT_TYPE_IMAGE)) {
                message = SDPMessageFactory.createPictureMessage(path);
            } else if (repostContentType.equals(REPOST_CONTENT_TYPE_FILE)) {
                message = SDPMessageFactory.createFileMessage(path);
            } else {
                return;
            }
            sendMessage(message);
        } catch (IMException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the title, the no-disturb observer and the multi-select buttons; the delete button
     * shows a confirmation dialog and, on confirm, walks the selection, refreshes the list and
     * leaves multi-select mode.
     */
    protected void initActivityEvent() {
        getChatName();
        NoDisturbManager.INSTANCE.addNoDisturbObserver(noDisturbObserver);
        mBtnMultiForward.setOnClickListener(mMultiForwardListener);
        mBtnMultiDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMultiCheckList == null || mMultiCheckList.isEmpty() || mConversation == null) {
                    return;
                }
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .title(R.string.im_chat_prompt)
                        .content(R.string.im_chat_ensure_delete)
                        .negativeText(R.string.im_chat_cancel)
                        .negativeColorRes(R.color.gray)
                        .positiveText(R.string.im_chat_ok)
                        .positiveColorRes(R.color.im_chat_light_green)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog,
                                                @NonNull DialogAction dialogAction) {
                                for (ISDPMessage message : mMultiCheckList) {
                                    mConversation.isMessageRead(message);
                                }
                                mAdapter.notifyDataSetChanged();
                                cancelMultiCheck();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog,
                                                @NonNull DialogAction dialogAction) {
                            }
                        })
                        .build();
                dialog.show();
            }
        });
    }

    /**
     * Returning true keeps the message observer from queueing the message, so subclasses can claim
     * messages before the list sees them.
     */
    protected boolean specialProcess(ISDPMessage message) {
        return false;
    }

    protected void showForbiddenString() {

    }

    /**
     * The last message sits at adapter position size because of the header, so the pop is needed
     * whenever the last visible position is lower; with 30 messages and position 25 visible the
     * pop shows, with position 30 it does not.
     */
    private boolean checkShowPopMessage() {
        //检查超出页面的消息
        boolean showPop = false;
        int oldSize = mSdpMessages.size();
        LinearLayoutManager llm = mLayoutManager;
        int lastViewIndex = llm.findLastVisibleItemPosition();
        if (lastViewIndex < oldSize - 1 + 1) {
            showPop = true;
        }
        return showPop;
    }

    /**
     * Appends a message that is not already in the list and returns whether it did; its time label
     * is chained from the newest earlier message that has one, or started from zero when the list
     * is empty.
     */
    private boolean addMessage(ISDPMessage message) {
        // 检查消息是否存在
        if (!mSdpMessages.contains(message)) {
            int size = mSdpMessages.size();
            if (size != 0) {
                for (int i = size - 1; i > -1; --i) {
                    ISDPMessage lastMessage = mSdpMessages.get(i);
                    if (MessageUtils.hasKey(lastMessage, "time")) {
                        long timeValue = lastMessage.getTime();
                        // Values above 10000000000 are taken to hold seconds in the upper 32 bits,
                        // so 5 << 32 = 21474836480 becomes 5, while smaller values are used as
                        // they are.
                        if (timeValue > 10000000000L) {
                            timeValue = timeValue >> 32;//取高32位（秒）
                        }
                        MessageUtils.setTimeExtraValue(message, timeValue);
                        break;
                    }
                }
            } else {
                MessageUtils.setTimeExtraValue(message, 0);
            }
            mSdpMessages.add(message);

            return true;
        }
        return false;
    }


    /**
     * The running history load; onGetMoreScrollListener starts another only once this one has
     * ended, and onDestroy cancels it.
     */
    public Subscription mMoreMessageSubscribe;

    /**
     * Loads the page before lastMessage off the main thread. The scroll trigger is removed while
     * loading so a second load cannot start, and re-added only when a full page came back. On the
     * first page the repost arguments are handled and lift effects tried, and once loading
     * completes the list is shown and the message pipelines are built.
     */
    private void getMoreMessage(@NonNull final Conversation conversation, final ISDPMessage lastMessage) {
        mRvMessages.removeOnScrollListener(onGetMoreScrollListener);
        mMoreMessageSubscribe = getMessagesObservable(conversation, lastMessage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ISDPMessage>>() {
                    @TargetApi(21)
                    @Override
                    public void call(List<ISDPMessage> messagelist) {
                        boolean hasMessage = messagelist != null && !messagelist.isEmpty();
                        boolean isFirstEnter = mSdpMessages.isEmpty();
                        if (isFirstEnter) {
                            disposeRepost();
                        }

                        if (hasMessage) {
                            if (isFirstEnter) {
                                liftWhenIn(messagelist);
                            }
                            int messagelistSize = messagelist.size();
                            // Walking the page from its end and inserting each message at the
                            // front keeps its order: page [a, b, c] ends up as [a, b, c, ...older
                            // content]; messages already in the list are skipped.
                            for (int i = messagelistSize - 1; i >= 0; i--) {
                                ISDPMessage isdpMessage = messagelist.get(i);
                                if (!mSdpMessages.contains(isdpMessage)) {
                                    mSdpMessages.add(0, isdpMessage);
                                }
                            }
                            mMultiAudioPlayerHelper.notifyDataChanged();
                            mAdapter.notifyDataSetChanged();
                            onMessagesChange(conversation, mSdpMessages);

                            // 拉取的消息小于页数说明历史消息读取完毕.
                            int size = messagelist.size();
                            // A page shorter than CHAT_PAGE means no older history is left, so the
                            // trigger stays off and the load-more header is removed.
                            if (size >= IMGlobalVariable.CHAT_PAGE) {
                                mRvMessages.addOnScrollListener(onGetMoreScrollListener);
                            } else {
                                mRvMessages.removeOnScrollListener(onGetMoreScrollListener);
                                mAdapter.removeMoreProgressBar(!mSdpMessages.isEmpty());
                            }
                            // 保持当前可视位置
                            int index = mLayoutManager.findFirstVisibleItemPosition() + messagelist.size() + 1;
                            View v = mRvMessages.getChildAt(1);
                            final int top = v == null ? 0 : v.getTop();
                            mLayoutManager.scrollToPositionWithOffset(index, top);
                            if (isFirstEnter) {
                                mRvMessages.smoothScrollToPosition(index);
                            }
                        } else {
                            mRvMessages.removeOnScrollListener(onGetMoreScrollListener);
                            mAdapter.removeMoreProgressBar(!mSdpMessages.isEmpty());
                        }
                        if (isFirstEnter) {
                            afterGetMessages();
                            // The tip check is posted so it runs after the list has laid out, when
                            // the visible-row count it uses is valid.
                            mRvMessages.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTipOperator != null) {
                                        mTipOperator.checkTip();
                                    }
                                }
                            });

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure further loading stops and the header is removed, but the
                        // completion step that shows the list and builds the pipelines does not
                        // run.
                        mRvMessages.removeOnScrollListener(onGetMoreScrollListener);
                        mAdapter.removeMoreProgressBar(!mSdpMessages.isEmpty());
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        mRvMessages.setVisibility(View.VISIBLE);
                        initSubscriber();
                    }
                });
    }

    /**
     * 加载完历史消息以后的操作
     */
    protected void afterGetMessages() {
    }

    /**
     * Emits one page of messages in display order, with time labels and time dividers already set,
     * for getMoreMessage to insert at the front.
     */
    @NonNull
    protected Observable<List<ISDPMessage>> getMessagesObservable(final @NonNull Conversation conversation, final ISDPMessage lastMessage) {
        return Observable.create(new Observable.OnSubscribe<List<ISDPMessage>>() {
            @Override
            public void call(Subscriber<? super List<ISDPMessage>> subscriber) {
                int count = IMGlobalVariable.CHAT_PAGE;

                int unReadCount = conversation.getCount();

                // 获取未读消息，防止丢失
                if (lastMessage == null && unReadCount > 0 && unReadCount > count) {
                    count = unReadCount;
                }
                List<ISDPMessage> sdpMessagesBefore;
                sdpMessagesBefore = conversation.loadMessagesBefore(lastMessage, count);
                if (sdpMessagesBefore != null && !sdpMessagesBefore.isEmpty()) {
                    // Reversed so the page has the same order as mSdpMessages, which the time
                    // label chain and the front insertion in getMoreMessage both rely on.
                    Collections.reverse(sdpMessagesBefore);

                    long lastTime = 0;
                    for (ISDPMessage message : sdpMessagesBefore) {
                        if (!MessageUtils.isNoNeedShowTime(message)) {
                            lastTime = MessageUtils.setTimeExtraValue(message, lastTime);
                        }
                    }

                    setTimeDivider(sdpMessagesBefore);

                    if (mSdpMessages.isEmpty() && mConversation != null) {
                        mConversation.isPinned();
                    }
                }
                subscriber.onNext(sdpMessagesBefore);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * 消息有变化的时候处理
     *
     * @param conversation
     * @param mSdpMessages
     */
    protected void onMessagesChange(@NonNull Conversation conversation, @NonNull List<ISDPMessage> mSdpMessages) {
    }

    /**
     * 设置时间分隔
     *
     * @param pSdpMessagesBefore
     */
    private void setTimeDivider(List<ISDPMessage> pSdpMessagesBefore) {
        // 从时间最晚的消息开始向前遍历，同一时间段只设置一个分隔
        for (int i = pSdpMessagesBefore.size() - 1; i >= 0; --i) {
            ISDPMessage message = pSdpMessagesBefore.get(i);
            message.removeExtraValue("timeDivider", false);
            long messageTimeMillis = (message.getTime() >> 32) * 1000;
            int[] timeDivider = TimeUtils.getTimeDivider(messageTimeMillis, System.currentTimeMillis());
            if (timeDivider != null) {
                String key = timeDivider[0] + "-" + timeDivider[1];
                if (!mTimeDividers.contains(key)) {
                    mTimeDividers.add(key);

                    String dividerString = getString(TIME_DIVIDER_STRING_RES[timeDivider[0]], timeDivider[1]);
                    message.addExtValue("timeDivider", dividerString, false);
                }
            }
        }
    }

    /**
     * When a message carrying a divider is deleted, the message just before it inherits a divider
     * for its own period unless it already has one; nothing happens for the first message or one
     * without a divider.
     */
    private void updateTimeDividerOnDelete(ISDPMessage pMessage) {
        // 改变删除消息项之后的时间分隔信息
        if (MessageUtils.hasKey(pMessage, "timeDivider")) {
            int index = mSdpMessages.indexOf(pMessage);
            if (index >= 1) {
                ISDPMessage lastOne = mSdpMessages.get(index - 1);
                if (lastOne == null) {
                    // do nothing
                } else if (MessageUtils.hasKey(lastOne, "timeDivider")) {
                    // do nothing
                } else {
                    long messageTimeMillis = (lastOne.getTime() >> 32) * 1000;
                    int[] timeDivider = TimeUtils.getTimeDivider(messageTimeMillis, System.currentTimeMillis());
                    if (timeDivider != null) {
                        String dividerString = getString(TIME_DIVIDER_STRING_RES[timeDivider[0]], timeDivider[1]);
                        lastOne.addExtValue("timeDivider", dividerString, false);
                    }
                }
            }
        }
    }

    /**
     * When a deleted message carried a time label and is not the last, the following message gets
     * a label started from zero if it has none, so the label is not lost with the deleted message.
     */
    private void updateTimeExtraValueOnDelete(ISDPMessage pMessage) {
        // 改变删除消息项之后的时间extra value信息
        if (pMessage != null && !mSdpMessages.isEmpty()) {
            if (MessageUtils.hasKey(pMessage, "time")) {
                int index = mSdpMessages.indexOf(pMessage);
                // 删除的消息不是最后一条
                if (index != mSdpMessages.size() - 1) {
                    ISDPMessage nextOne = mSdpMessages.get(index + 1);
                    if (!MessageUtils.hasKey(nextOne, "time")) {
                        MessageUtils.setTimeExtraValue(nextOne, 0);
                    }
                }
            }
        }
    }

    /*---------录音部分--------*/

    @Override
    public void onAudioClick(AudioPlayInfo info) {
        // Clicking the message that is playing only stops it; clicking any other stops the current
        // playback and starts the new one.
        boolean isNewPlay = !info.equals(mMultiAudioPlayerHelper.getPlayingInfo());

        MultiAudioPlayerHelper.stopPlay();

        if (isNewPlay) {
            mMultiAudioPlayerHelper.play(getActivity(), info);
        }
    }

    @Override
    public void onStartPlay() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStopPlay() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletePlay() {
        mAdapter.notifyDataSetChanged();
    }

    /*---------录音部分 end--------*/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Other methods cast the activity to ChatUIInterface and BurnCallback without checks, so
        // attaching to any other activity fails here.
        if (!(activity instanceof ChatUIInterface)) {
            throw new IllegalArgumentException();
        }

        if (!(activity instanceof BurnCallback)) {
            throw new IllegalArgumentException();
        }

        ActivityUtil.hideSoftInput(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /*-----------发本地文件的一系列方法--------*/

    private void doSendLocalFile(Intent data) {
        if (data == null) {
            Logger.w(ChatFragment.class, "onActivityResult data is null");
            return;
        }

        if (mConversation == null) {
            Logger.w(ChatFragment.class, "onActivityResult mConversation is null");
            return;
        }

        List<String> pathList = data.getStringArrayListExtra("paths");
        if (pathList == null || pathList.size() == 0) {
            return;
        }

        for (String path : pathList) {
            File file = new File(path);

            if (!isValidUploadPath(path)) {
                continue;
            }

            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, which is enough to tell an image from another file
                // without loading pixels; outWidth and outHeight stay -1 when the file is not a
                // decodable image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                if (options.outWidth != -1 && options.outHeight != -1) {
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(path);
                    // Local files that are images are always sent as originals.
                    sendSelectedPictures(paths, true);
                } else {
                    try {
                        ISDPMessage message = SDPMessageFactory.createFileMessage(file.getAbsolutePath());
                        sendMessage(message);
                    } catch (IMException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.display(getActivity(), R.string.im_chat_file_not_exist);
            }
        }
    }

    protected boolean isValidUploadPath(String path) {
        return true;
    }

    /**
     * Asks for confirmation with the formatted video size before sending; the message comes from
     * the burn-mode manager's factory, so burn-after-reading applies when on.
     */
    private void onSmallVideoResult(Intent data) {
        //录制小视频
        if (data != null) {
            final VideoInfo videoInfo = (VideoInfo) data.getSerializableExtra("video_info");
            if (videoInfo != null) {
                String videoSizeString = Util.getSize(videoInfo.getVideoSize());

                new MaterialDialog.Builder(getContext())
                        .title(R.string.im_chat_hint)
                        .content(getString(R.string.im_chat_video_size_confirm_to_send, videoSizeString))
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                ISDPMessage message = null;
                                try {
                                    message = mBurnModeManager.getMessageFactory().createVideoMessage(videoInfo.getVideoThumbImgPath(),
                                            videoInfo.getVideoFilePath());
                                    sendMessage(message);
                                } catch (IMException imEx) {
                                    imEx.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Each HashMap in "send_list" with a non-empty md5 becomes a file message built from the md5,
     * name and size; a missing local file passes an empty path, and other entries are skipped.
     */
    private void onNetDiskResult(Intent data) {
        if (data == null) {
            Logger.w(ChatFragment.class, "onActivityResult data is null");
            return;
        }

        Serializable param = data.getSerializableExtra("send_list");
        ArrayList<?> mapList = (ArrayList<?>) param;
        Object mapParam = null;
        for (Object o : mapList) {
            mapParam = o;
            if (mapParam instanceof HashMap) {
                HashMap map = (HashMap) mapParam;
                String md5 = (String) map.get("md5");
                String fileName = (String) map.get("file_name");
                long fileSize = (Long) map.get("file_size");

                File file = (File) map.get("local_file");

                if (!TextUtils.isEmpty(md5)) {
                    String s = file == null ? "" : file.getAbsolutePath();
                    try {
                        ISDPMessage message = SDPMessageFactory.createFileMessageByMd5(md5, fileName, fileSize, s);
                        sendMessage(message);
                    } catch (IMException e) {
                        e.printStackTrace();
                        ToastUtils.display(getActivity(), e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The returned uri's path is sent as a picture message in the same two-argument form used for
     * non-original pictures; missing data, uri or path is logged and ignored.
     */
    private void onHandWriteResult(Intent data) {
        if (data == null) {
            Logger.w(ChatFragment.class, "onHandWriteResult data is null");
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            Logger.w(ChatFragment.class, "onHandWriteResult uri is null");
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Logger.w(ChatFragment.class, "onHandWriteResult path is null");
            return;
        }

        try {
            ISDPMessage message = SDPMessageFactory.createPictureMessage(path, true);
            sendMessage(message);
        } catch (IMException e) {
            e.printStackTrace();
            ToastUtils.display(getActivity(), "onHandWriteResult:" + e.getMessage());
        }
    }

    /**
     * Reads "message" as a JSON array and builds a message from its first object only; empty text,
     * unparsable JSON, an empty array or an unreadable object are logged and give null.
     */
    private ISDPMessage getMsgFromCollection(Map map) {
        String msgJsons = (String) map.get("message");
        ISDPMessage message = null;

        if (TextUtils.isEmpty(msgJsons)) {
            Logger.w("ChatFragment", " message is empty");
        } else {
            Logger.d("ChatFragment", " message = " + msgJsons);
            JSONArray array = null;
            try {
                array = new JSONArray(msgJsons);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array == null || array.length() == 0) {
                Logger.w("ChatFragment", " message can not to json array:" + msgJsons);
            } else {
                JSONObject object = null;
                try {
                    object = array.getJSONObject(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (object == null) {
                    Logger.w("ChatFragment", "object is null! " + msgJsons);
                } else {
                    message = ChatForwardMessageManager2.INSTANCE.createMessageByForward(object);
                }
            }
        }
        return message;
    }

    /**
     * Collections that carry a "message" JSON string go through ChatForwardMessageManager2, any
     * other map through ChatForwardMessageManager; a null result sends nothing.
     */
    private void onCollectionResult(Intent data) {
        if (data == null || !data.hasExtra("selected_collection")) {
            Logger.w(ChatFragment.class, "onActivityResult data is null");
            return;
        }

        Serializable param = data.getSerializableExtra("selected_collection");

        Map map = (Map) param;
        ISDPMessage message;

        if (map.containsKey("message")) {
            message = getMsgFromCollection(map);
        } else {
            message = ChatForwardMessageManager.INSTANCE.createMessageByForward(map);
        }

        if (message != null) {
            sendMessage(message);
        }
    }

    /**
     * Runs on an IO thread and uses the application context for the content resolver. Each path
     * found in the video store gets a thumbnail and is sent as a video, the rest as pictures, all
     * through the burn-mode factory. An error is wrapped with the failing path and ends the
     * stream, so the paths after it are not sent; the subscriber only prints errors.
     */
    private void sendSelectedPictures(ArrayList<String> pSelectedImage, final boolean isOriginal) {
        if (pSelectedImage == null || pSelectedImage.isEmpty()) {
            return;
        }
        //使用ApplicationContext
        final Context context = getContext().getApplicationContext();
        final ContentResolver contentResolver = context.getContentResolver();
        Observable.from(pSelectedImage).map(new Func1<String, Void>() {
            @Override
            public Void call(String result) {
                long id = isVideo(contentResolver, result);//是视频
                if (id > 0) {
                    Bitmap bitmap = null;
                    OutputStream outputStream = null;
                    try {
                        File imgFile = ImFileManager.getImageFileWithCacheFallback(context,
                                UUID.randomUUID() + ".jpg", true);
                        outputStream = new FileOutputStream(imgFile);
                        // Kind 1 is MediaStore's MINI_KIND thumbnail, compressed to JPEG at
                        // quality 80 into a cache file with a random name; when no thumbnail
                        // exists, nothing is sent for that video.
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(), id, 1, null);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                            bitmap.recycle();
                            ISDPMessage videoMessage = mBurnModeManager.getMessageFactory().createVideoMessage(imgFile.getAbsolutePath(), result);
                            sendMessage(videoMessage);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        throw OnErrorThrowable.from(OnErrorThrowable.addValueAsLastCause(e, result));
                    } catch (IMException imEx) {
                        imEx.printStackTrace();
                        throw OnErrorThrowable.from(OnErrorThrowable.addValueAsLastCause(imEx, result));
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                } else {//是图片
                    try {
                        ISDPMessage imgMessage;

                        // GIFs and pictures chosen as originals use the one-argument factory call;
                        // all others use the two-argument form with true.
                        if (Utils.isGifFile(result) || isOriginal) {
                            imgMessage = mBurnModeManager.getMessageFactory().createPictureMessage(result);
                            sendMessage(imgMessage);
                        } else {
                            imgMessage = mBurnModeManager.getMessageFactory().createPictureMessage(result, true);
                            sendMessage(imgMessage);
                        }

                    } catch (IMException imEx) {
                        imEx.printStackTrace();
                        throw OnErrorThrowable.from(OnErrorThrowable.addValueAsLastCause(imEx, result));
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    /**
     * 判断是否是视频
     *
     * @return 0，不是视频， >0 是视频
     */
    private long isVideo(ContentResolver contentResolver, String path) {
        long id = 0;

        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{path}, null);

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return id;
        }

        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        id = cursor.getLong(columnIndex);
        cursor.close();

        return id;
    }


    /*-----------发本地文件的一系列方法 end--------*/
    @Override
    public void onDestroy() {
        if (null != mConversation) {
            mConversation.removeObserver(observer);
        }
        NoDisturbManager.INSTANCE.removeNoDisturbObserver(noDisturbObserver);

        MultiAudioPlayerHelper.stopPlay();

        if (mPostDelaySubscribe != null) {
            mPostDelaySubscribe.unsubscribe();
        }

        if (mRealTimeSubscribe != null) {
            mRealTimeSubscribe.unsubscribe();
        }

        if (mMoreMessageSubscribe != null) {
            mMoreMessageSubscribe.unsubscribe();
        }

        if (mPhotoViewExtraDownloader != null) {
            mPhotoViewExtraDownloader.onDestory();
        }

        if (mLift != null) {
            mLift.destroy();
        }

        // 清除adapter
        mRvMessages.setAdapter(null);

        if (mForwardMsgChooseSubscription != null) {
            mForwardMsgChooseSubscription.unsubscribe();
        }

        for (FragmentLifeCycle fragmentLifeCycle : mFragmentLifeCycles) {
            fragmentLifeCycle.onDestroy(this);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mBottomView.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clearing the pause flag re-enables the forbidden-send notice; the title icon, adapter
        // and notifications are refreshed on every return.
        mIsPause = false;
        resetNoDisturb();
        if (mAdapter != null) {
            mAdapter.refresh();
        }
        cancelNotify();
        if (mConversation != null) {
            IMGlobalVariable.setCurrChatConversationId(mConversation.getDraft());
            if (!mSdpMessages.isEmpty()) {
                mConversation.isPinned();
            }
        } else {
            IMGlobalVariable.setCurrChatConversationId("");
        }

        //  去掉背景
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mRoot.setBackgroundResource(0);
                }
            }
        });

        //通知插件
        for (FragmentLifeCycle fragmentLifeCycle : mFragmentLifeCycles) {
            fragmentLifeCycle.onResume(this);
        }
    }

    protected void cancelNotify() {
        IMNotificationManager.INSTANCE.cancelAll();
    }

    protected CharSequence getChatNameString() {
        String name = toChatUsername;
        if (TextUtils.isEmpty(toChatUsername)) {
            name = mContactId;
        }
        return name;
    }

    /**
     * 设置noDisturb样式
     */
    protected void resetNoDisturb() {
        if (ConversationUtils.isNoDisturb(mConversation.getDraft())) {
            mTvTitle.setCompoundDrawablePadding(15);
            Drawable notIcon = CommonSkinUtils.getDrawable(getActivity(), R.drawable.chat_list_icon_not);
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, notIcon, null);
        } else {
            mTvTitle.setCompoundDrawablePadding(0);
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onPause() {
        // Audio stops and the current-conversation id is cleared whenever the screen leaves the
        // foreground.
        super.onPause();

        MultiAudioPlayerHelper.stopPlay();

        IMGlobalVariable.setCurrChatConversationId("");

        mIsPause = true;
        // 保存草稿
        if (null != mConversation) {
            ConversationLastMessage draft = mConversation.getExtension(ConversationLastMessage.class);
            if (draft != null && draft.isMentioned(mBottomView.getDraft())) {
                mConversation.removeItem(draft);
            }
        }
    }

    /**
     * 后退键点击
     *
     * @return 是否需要拦截事件
     */
    public boolean onBackPressed() {
        // Returns true when the bottom bar had something open and closed it, so the host should
        // not go back.
        return mBottomView.dismiss();
    }

    //********************************  onclICK功能事件处理  *******************/

    private View.OnClickListener onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //消息位置比较靠前, unReadCount条，需要跳到第一个unreadcount消息位置
            int index = mSdpMessages.size() - tv_new_message.getCount();
            index = index < 0 ? 0 : index;
            mRvMessages.smoothScrollToPosition(index + 1);
            tv_new_message.setVisibility(View.GONE);
        }
    };


    private RecyclerView.OnScrollListener mOnCheckNewMsgScrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView pRv, int pNewState) {
            super.onScrollStateChanged(pRv, pNewState);
        }

        @Override
        public void onScrolled(RecyclerView pRv, int pDx, int pDy) {
            super.onScrolled(pRv, pDx, pDy);
            int lastVisibleItemPosition = 0;
            if (tv_new_message.getVisibility() == View.VISIBLE) {
                lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                //+[加载更多] [新消息]
                if (tv_new_message.getCount() + lastVisibleItemPosition > mSdpMessages.size()) {
                    tv_new_message.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Loads the next older page when scrolling stops with the header visible, but only after the
     * previous load has ended and only if some message exists to anchor on.
     */
    private RecyclerView.OnScrollListener onGetMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            boolean isAtFirst = mLayoutManager.findFirstVisibleItemPosition() == 0;
            if (isAtFirst && newState == RecyclerView.SCROLL_STATE_IDLE && mConversation != null && !mSdpMessages.isEmpty() && mMoreMessageSubscribe.isUnsubscribed()) {
                getMoreMessage(mConversation, mSdpMessages.get(0));
            }
        }

    };

    private ListTouchDispatcher mOnTouchListener = new ListTouchDispatcher();
    private boolean mIsPause;
    private Subscription mForwardMsgChooseSubscription;
    /**
     * Reacts only when the changed id equals the value the conversation returns from getDraft, and
     * then refreshes the title icon.
     */
    NoDisturbObserver noDisturbObserver = new NoDisturbObserver() {
        @Override
        public void onNoDisturbStatusChanged(String conversationId, boolean status) {
            if (mConversation != null && mConversation.getDraft() != null && mConversation.getDraft().equals(conversationId)) {
                resetNoDisturb();
            }
        }
    };

    //******************************  onclick功能事件处理 end  ******************/

    public void onUserInteraction() {
        FutureManager.INSTANCE.onUserInteraction(this);
    }

    //***********************多选操作*********************//

    @Override
    public void check(ISDPMessage message) {
        if (mMultiCheckList == null) {
            mMultiCheckList = new ArrayList<>();
        }

        if (!mMultiCheckList.contains(message)) {
            mMultiCheckList.add(message);
            mBtnMultiForward.setEnabled(true);
            mBtnMultiDelete.setEnabled(true);
        }
    }


    @Override
    public void unCheck(ISDPMessage message) {
        if (mMultiCheckList != null) {
            if (mMultiCheckList.contains(message)) {
                mMultiCheckList.remove(message);
            }
            if (mMultiCheckList.isEmpty()) {
                setBtnUnEnable();
            }
        }
    }


    public void setBtnUnEnable() {
        mBtnMultiForward.setEnabled(false);
        mBtnMultiDelete.setEnabled(false);
    }

    @Override
    public void openMultiCheck() {
        mTvTitle.setText(R.string.im_chat_cancel);
        switchMultiForward(true);
        if (mAdapter != null) {
            mAdapter.setMultiCheck(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when multi-select was on and has now been turned off, which lets a back
     * press close it first.
     */
    public boolean cancelMultiCheck() {
        if (mAdapter != null && mAdapter.getMultiCheck()) {
            switchMultiForward(false);
            mTvTitle.setText(getChatNameString());
            mAdapter.setMultiCheck(false);
            mAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plugin parameter map shared with plugins; it exists only after initComponent, and
     * initChatTopMenu stores the popup under "topMenuPopup".
     */
    @Override
    public Object get(String key) {
        return pluginParamMap.get(key);
    }

    @Override
    public void put(String key, Object value) {
        pluginParamMap.put(key, value);
    }

    /**
     * Swaps the input bar for the multi-select button row; turning it off also clears every
     * message's "checked" extra, empties the selection and disables the buttons.
     */
    private void switchMultiForward(boolean enable) {
        if (enable) {
            mBottomView.setVisibility(View.INVISIBLE);
            mLnBottomMoreBtn.setVisibility(View.VISIBLE);

            if (mItemMore != null) {
                mItemMore.setVisible(false);
            }

        } else {
            if (mItemMore != null) {
                mItemMore.setVisible(true);
            }

            mBottomView.setVisibility(View.VISIBLE);
            mLnBottomMoreBtn.setVisibility(View.GONE);

            for (ISDPMessage message : mSdpMessages) {
                message.removeExtraValue("checked", false);
            }
            mAdapter.notifyDataSetChanged();

            if (mMultiCheckList != null) {
                mMultiCheckList.clear();
                this.setBtnUnEnable();
            }
        }
    }

    /**
     * Builds the forward list from the selection; a null result means nothing can be forwarded. A
     * single entry is forwarded directly to the contact picker; several are merged, after a
     * confirmation dialog when the pair's first count is non-zero.
     */
    private View.OnClickListener mMultiForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mConversation == null) {
                return;
            }

            Pair<ArrayList<ForwardMessage>, Pair<Integer, Integer>> pair = MultiForwardMessageUtils.buildForwardList(mSdpMessages, mMultiCheckList);

            if (pair == null) {
                Toast.makeText(getActivity(), R.string.im_chat_multi_forward_can_not_forward, Toast.LENGTH_SHORT).show();
                return;
            }

            final ArrayList<ForwardMessage> forwardMessages = pair.first;
            if (forwardMessages != null) {
                if (forwardMessages.size() == 1) {
                    ISDPMessage message = forwardMessages.get(0).getMessage();
                    if (MultiForwardMessageUtils.canNotForwardMessage(message)) {
                        Toast.makeText(getActivity(), R.string.im_chat_multi_forward_can_not_forward, Toast.LENGTH_SHORT).show();
                    } else {
                        SelectContactManager.startSelectContactActivityByForward(getActivity(), message, -1, REQUEST_CODE_MESSAGE_FORWARD);
                    }
                } else {

                    CharSequence chatNameString = getChatNameString();
                    final String title = MultiForwardMessageUtils.getMultiForwardTitle(getActivity(), chatNameString.toString(), pair.second.second, mConversation);
                    if (pair.second.first != 0) {
                        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                .title(R.string.im_chat_prompt)
                                .content(MultiForwardMessageUtils.getTipContent(pair.second.first))
                                .negativeText(R.string.im_chat_cancel)
                                .negativeColorRes(R.color.gray)
                                .positiveText(R.string.im_chat_ok)
                                .positiveColorRes(R.color.im_chat_light_green)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog,
                                                        @NonNull DialogAction dialogAction) {
                                    }
                                })
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog,
                                                        @NonNull DialogAction dialogAction) {
                                        multiForwardMessageChoose(forwardMessages, title);
                                    }
                                })
                                .build();
                        dialog.show();
                    } else {
                        multiForwardMessageChoose(forwardMessages, title);
                    }
                }
            }
        }
    };

    /**
     * Finds the first and last entries that carry a message. When they are the same single message
     * it is forwarded on its own. Otherwise the first summary is built off the main thread and an
     * associate message spanning the first and last times is sent to the contact picker with the
     * repost keys filled in.
     */
    private void multiForwardMessageChoose(final ArrayList<ForwardMessage> forwardMessages, final String title) {
        // 找出第一条和最后一条有效消息
        ISDPMessage firstMsg = null;
        for (int i = 0; i < forwardMessages.size(); i++) {
            final ISDPMessage msg = forwardMessages.get(i).getMessage();
            if (msg != null) {
                firstMsg = msg;
                break;
            }
        }

        ISDPMessage lastMsg = null;
        for (int i = forwardMessages.size() - 1; i >= 0; i--) {
            final ISDPMessage msg = forwardMessages.get(i).getMessage();
            if (msg != null) {
                lastMsg = msg;
                break;
            }
        }

        // 只有一条消息时直接转发
        if (firstMsg == lastMsg && firstMsg != null) {
            if (MultiForwardMessageUtils.canNotForwardMessage(firstMsg)) {
                Toast.makeText(getActivity(), R.string.im_chat_multi_forward_can_not_forward, Toast.LENGTH_SHORT).show();
            } else {
                SelectContactManager.startSelectContactActivityByForward(getActivity(), firstMsg, -1, REQUEST_CODE_MESSAGE_FORWARD);
            }
        } else {
            // 多于一条时合并转发
            Observable<CharSequence> summaryObservable = MultiForwardMessageUtils.getSummaryObservable(getActivity(), 20, forwardMessages);
            final ISDPMessage finalLastMsg = lastMsg;
            final ISDPMessage finalFirstMsg = firstMsg;
            mForwardMsgChooseSubscription = summaryObservable.first().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<CharSequence>() {
                @Override
                public void call(CharSequence summary) {
                    try {
                        final ISDPMessage associateMessage = SDPMessageFactory.createAssociateMessage(forwardMessages, finalFirstMsg.getTime(), finalLastMsg.getTime(), title, summary.toString(), mConversation.getUnreadCount());

                        Intent intent = new Intent(getActivity(), SelectContactActivity.class);
                        intent.putExtra("need_file_assist", true);
                        Bundle pBundle = new Bundle();
                        pBundle.putString("msg_title", title);
                        pBundle.putString(ChatFragment.REPOST_CONTENT_TYPE, associateMessage.getContentType());
                        pBundle.putInt(ChatFragment.REPOST_TYPE, ChatFragment.REPOST_TYPE_SEND);
                        pBundle.putString(ChatFragment.REPOST_DATA, associateMessage.toString());
                        pBundle.putSerializable("search_type", new PersonType(MultiForwardMessageUtils.ForwardPersonConfirmDlg.class));
                        pBundle.putString("title", getString(R.string.im_chat_forward));
                        pBundle.putSerializable("multi_msg", associateMessage);
                        pBundle.putSerializable("multi_msg_data", forwardMessages);
                        ArrayList<ISearchType> subtypes = new ArrayList<>();
                        subtypes.add(new GroupType(MultiForwardMessageUtils.ForwardGroupConfirmDlg.class));
                        pBundle.putSerializable("sub_search_type", subtypes);
                        intent.putExtras(pBundle);
                        startActivityForResult(intent, REQUEST_CODE_MESSAGE_FORWARD);

                    } catch (IMException e) {
                        e.printStackTrace();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }


    protected abstract void gotoDetail();


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and the bottom bar is closed before any of them.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        mBottomView.dismiss();
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                File cameraFile = mBottomView.getCameraFile();
                if (cameraFile != null && cameraFile.exists()) {
                    PreviewActivity.start(this, cameraFile.getAbsolutePath(), REQUEST_CODE_LOCAL);
                }
                break;
            case REQUEST_CODE_LOCAL:
                if (data != null) {
                    PhotoPickerResult result = data.getParcelableExtra("SELECTED_PHOTOS_V2");
                    sendSelectedPictures(result.getPathList(), result.isOriginal());
                }
                break;
            case REQUEST_CODE_SMALL_VEDIO:
                onSmallVideoResult(data);
                break;
            case 22:
                // 标记对应消息播放完成
                String localMsgId = data.getStringExtra("localMsgId");
                for (ISDPMessage sdpMessage : mSdpMessages) {
                    if (sdpMessage.getLocalMsgID().equals(localMsgId)) {
                        sdpMessage.addExtValue("play_status", "completion", false);
                        break;
                    }
                }
                break;
            case REQUEST_CODE_MESSAGE_FORWARD:
                cancelMultiCheck();
                break;
            case REQUEST_CODE_NETDISK:
                onNetDiskResult(data);
                break;
            case REQUEST_CODE_COLLECTION:
                onCollectionResult(data);
                break;
            case 4098:
                // 手写
                onHandWriteResult(data);
                break;
            case 4100:
                // 本地文件
                doSendLocalFile(data);
                break;
            default:
                break;
        }

    }


    /**
     * Does nothing without a message or a conversation; long content is split with a limit of 1000
     * before it reaches the conversation.
     */
    protected void sendMessage(ISDPMessage message) {
        if (message == null || mConversation == null) {
            return;
        }

        //对长消息进行分割处理
        List<ISDPMessage> messages = MessageUtils.splitLongMessage(message, 1000);

        for (ISDPMessage m : messages) {
            mConversation.deleteMessage(m);
        }
    }


    /**
     * Registered listeners are kept for the fragment's lifetime and never removed.
     */
    public void addFragmentLifeCycle(FragmentLifeCycle fragmentLifeCycle) {
        mFragmentLifeCycles.add(fragmentLifeCycle);
    }



    // ********** 处理放大缩小
    private class ZoomMotionManager extends MotionEventManager {

        /**
         * Routes the pinch callbacks of MotionEventManager to the fragment's zoom handlers; a
         * finger going up always ends zoom mode before the base class handles it.
         */
        @Override
        protected boolean onZoom(float value, float status) {
            //缩放了就不继续进行下去
            return handleOnZoom(value);
        }

        @Override
        protected boolean onDoubleTouchTown() {
            handleOnDoubleTouchTown();
            return false;
        }

        @Override
        protected boolean onUp(float x, float y) {
            handleOnUp();
            return super.onUp(x, y);
        }
    }


    private void notifyDatasetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    private void handleOnUp() {
        mIsOnZoom = false;
        if (mAdapter != null) {
            mAdapter.setIsOnZoom(false);
        }
    }

    /**
     * Turns the pinch scale into at most one font level step per change: with mLastScale at 1.0, a
     * scale of 1.6 raises the level by one and moves the reference to 1.6, so the next step needs
     * more than 2.1. The level is clamped between the minimum and maximum, and nothing happens
     * when FontPref reports -1.
     */
    private boolean handleOnZoom(float value) {

        boolean needEvent = true;

        float increase = value - mLastScale;
        int nowType = FontPref.getFontStyleLevel();
        int maxType = FontPref.getMaxFontStyleLevel();
        int minType = FontPref.getMinFontStyleLevel();

        int calValue = 0;

        if (increase > 0.5) {
            calValue = 1;
        } else if (increase < -0.5) {
            calValue = -1;
        }

        if (nowType != -1) {
            int here = nowType + calValue;

            if (here > maxType) {
                here = maxType;
            }

            if (here < minType) {
                here = minType;
            }

            if (here != nowType) {
                // The new level is saved, the matching style applied to the activity theme and the
                // list redrawn, so the rows pick up the new text size at once.
                FontPref.setFontStyleLevel(here);
                getActivity().getTheme().applyStyle(FontPref.getFontStyle(), true);
                notifyDatasetChanged();

                //提示
                ToastUtils.display(getActivity(), Font2StringUtil.fontToString(getResources(), here));
                mLastScale = value;
                needEvent = false;
                EventAspect.triggerEvent("IM_talk_news", "缩放");
            }
        }
        return needEvent;
    }


    /**
     * A second finger starts zoom mode: the reference scale resets, a pending long press is
     * cancelled and, from KitKat on, queued input events are dropped so no click fires
     * mid-gesture.
     */
    private void handleOnDoubleTouchTown() {
        mIsOnZoom = true;
        mLastScale = 1.0f;

        if (mRvMessages != null) {
            mRvMessages.cancelLongPress();

            // 取消掉接下来的输入事件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mRvMessages.cancelPendingInputEvents();
            }
        }

        if (mAdapter != null) {
            mAdapter.setIsOnZoom(true);
        }
    }

    /**
     * Lets plugins follow the fragment's resume and destroy.
     */
    public interface FragmentLifeCycle {
        public void onDestroy(ChatFragment target);

        public void onResume(ChatFragment target);
    }

    /**
     * 未读消息多于可见条数时提示未读条数
     */
    protected class DefaultUnReadTipOperator extends RecyclerView.OnScrollListener implements TipOperator {

        private View.OnClickListener mOnTipClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击之后就不需要显示了
                mTvTip.setVisibility(View.GONE);
                ActivityUtil.hideSoftInput(getActivity());
                int count;

                if (!mSdpMessages.isEmpty()) {
                    count = mSdpMessages.size();
                    // Tapping scrolls to the first message marked as divider, one position down
                    // for the header.
                    for (int i = 0; i < count; i++) {
                        if (MessageUtils.hasKey(mSdpMessages.get(i), "newMessageDivider")) {
                            mRvMessages.smoothScrollToPosition(i + 1);//+1头部有个更多
                            break;
                        }
                    }
                }
            }
        };

        private boolean noMoreCheck = false;

        @Override
        public void checkTip() {
            if (ChatFragment.this.isDetached() || getActivity() == null) {
                return;
            }
            if (mConversation == null || noMoreCheck) {
                return;
            }
            int unreadCount = mUnreadMessageAmount;
            final int visibleCount = mLayoutManager.findLastVisibleItemPosition() - mLayoutManager.findFirstVisibleItemPosition();
            //未读消息大于显示的条数就显示提示

            if (!mSdpMessages.isEmpty() && unreadCount > visibleCount) {
                mTvTip.setVisibility(View.VISIBLE);
                mTvTip.setText(getString(R.string.im_chat_messages_unread, unreadCount));
                mTvTip.setOnClickListener(mOnTipClickListener);
                mRvMessages.removeOnScrollListener(this);
                mRvMessages.addOnScrollListener(this);

                // 标记首个新消息
                int index = mSdpMessages.size() - mUnreadMessageAmount;
                index = index < 0 ? 0 : index;
                mSdpMessages.get(index).addExtValue("newMessageDivider", "true", false);
                mAdapter.notifyDataSetChanged();
            } else {
                afterCheckNoTip();
            }
            noMoreCheck = true;//仅仅判断一次
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (mTvTip.getVisibility() == View.VISIBLE) {
                if (mSdpMessages.isEmpty()) {
                    mTvTip.setVisibility(View.GONE);
                    mRvMessages.removeOnScrollListener(this);
                } else {
                    // 看当前位置的上一个消息项是否为NEW_MESSAGE_DIVIDER
                    final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < mSdpMessages.size()) {
                        final int dividerPosition = Math.max(0, firstVisibleItemPosition - 1);
                        if (MessageUtils.hasKey(mSdpMessages.get(dividerPosition), "newMessageDivider")) {
                            mTvTip.setVisibility(View.GONE);
                            mRvMessages.removeOnScrollListener(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the views and wires the list: the new-message scroll listener, the touch dispatcher
     * and a snapping layout manager. Zoom is set up only when the host supports it, the
     * quick-reply list starts hidden and is shared with the bottom bar, and the petal view is
     * created only for a top-level activity.
     */
    protected void initView() {
        mRvMessages = (RecyclerView) findViewById(R.id.list);
        mTvTip = (TextView) findViewById(R.id.tvChatTip);
        mBottomView = (ChatBottomView) findViewById(R.id.chatBottomView);
        mBottomView.setIsBirthdayUser(((ChatUIInterface) getActivity()).isBirthdayUser());
        mBottomView .setChatUIInterface((ChatUIInterface) getActivity());
        mLnBottomMoreBtn = (LinearLayout) findViewById(R.id.more_bottom_btn_ln);

        mBtnMultiForward = (ImageView) findViewById(R.id.multi_forward_btn);
        mBtnMultiForward.setEnabled(false);

        mBtnMultiDelete = (ImageView) findViewById(R.id.multi_delete_btn);
        mBtnMultiDelete.setEnabled(false);

        mRoot = (ResizeRelativeLayout) findViewById(R.id.root_layout);

        mRvMessages.addOnScrollListener(mOnCheckNewMsgScrollListener);
        mRvMessages.setOnTouchListener(mOnTouchListener);


        mLayoutManager = new SnappingLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvMessages.setLayoutManager(mLayoutManager);
        Activity activity = getActivity();
        if (activity != null && activity instanceof ChatUIInterface && ((ChatUIInterface) activity).isSupportZoom()) {
            mChatMotionEventManager = new ZoomMotionManager();

        }

        mLvQuickReply = (ListView) findViewById(R.id.lv_quickreply);
        mLvQuickReply.setVisibility(View.GONE);
        mBottomView.initDepView(mLvQuickReply, mRvMessages, mRoot);

        mBtnSendFlower = (RelativeLayout) findViewById(R.id.rl_chat_send_flower);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);//顶层节点，限制动画显示范围。

        if (getActivity() != null && getActivity().getParent() == null) {
            mLift = new Lift(getActivity(), mRlContent);
        }

        mTvRedEnvelope = (TextView) findViewById(R.id.tv_red_envelope);
        initChatTopMenu();
    }


    /**
     * Contract the host activity must meet; onAttach rejects any activity that does not implement
     * it.
     */
    public interface ChatUIInterface {
        void onChatError();

        void setToolbar(Toolbar toolbar);

        boolean isSupportZoom();

        boolean needBirthdayTheme();

        boolean isBirthdayUser();

        void onTransmitMsg(Bundle bundle, Class<? extends ChatFragment> aClass);
    }

    /**
     * A message paired with what happened to it; doReceiveMessage ignores the operation, while the
     * real-time pipeline switches on it.
     */
    protected static class MessageOperation {

        public ISDPMessage message;
        public MsgOperType operation;

        public MessageOperation(ISDPMessage pMessage, MsgOperType pOperation) {
            message = pMessage;
            operation = pOperation;
        }
    }

    /**
     * The real-time switch handles send, status_change, delete and recalled; any other value only
     * triggers onMessagesChange.
     */
    private enum MsgOperType {
        receive,
        status_change,
        delete,
        send,
        recalled
    }

    protected interface TipOperator {
        void checkTip();
    }

    /**
     * Runs on every touch of the message list: hides the keyboard and gives the list focus, which
     * zoom tracking requires, then passes the event to each extra listener. It returns false so
     * the list still scrolls. Listeners sit in a HashSet, so duplicates are ignored and the call
     * order is not fixed.
     */
    private class ListTouchDispatcher implements View.OnTouchListener {
        private Set<View.OnTouchListener> listeners = new HashSet<>();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ActivityUtil.hideSoftInput(ChatFragment.this.getActivity());
            mRvMessages.requestFocus();
            for (View.OnTouchListener onTouchListener : listeners) {
                onTouchListener.onTouch(v, event);
            }
            return false;
        }
    }

    protected void afterCheckNoTip() {
    }


    /**
     * Queues conversation events for the two pipelines, calling initSubscriber first so a pipeline
     * that has ended is rebuilt before onNext. Sent messages go to the batched subject and the
     * other callbacks to the real-time one. Messages claimed by specialProcess are not queued.
     */
    MessageObserver observer = new MessageObserver() {
        @Override
        public void onMessageReceived(ISDPMessage message) {
            if (message != null && !specialProcess(message)) {
               initSubscriber();

                MessageOperation operator = new MessageOperation(message, MsgOperType.send);
                mRealTimePublishSubject.onNext(operator);
            }
        }

        @Override
        public void onMessageSent(ISDPMessage message) {
            if (message != null && !specialProcess(message)) {
                initSubscriber();

                MessageOperation operator = new MessageOperation(message, MsgOperType.receive);
                mPostDelayRefreshSubject.onNext(operator);
            }
        }

        @Override
        public void onMessageChanged(ISDPMessage message, String conversationId) {
            // A null message together with an empty conversation id carries nothing to act on and
            // is only logged; a null message with an id reaches doDeleteMessage, which clears the
            // whole list.
            if (message == null && TextUtils.isEmpty(conversationId)) {
                Logger.e("chat", "notify delete message error:empty message and conversationId");
            } else {
                initSubscriber();

                MessageOperation operator = new MessageOperation(message, MsgOperType.delete);
                mRealTimePublishSubject.onNext(operator);
            }
        }

        @Override
        public void onMessageFailed(ISDPMessage message) {
            if (message != null) {
                initSubscriber();

                MessageOperation operator = new MessageOperation(message, MsgOperType.recalled);
                mRealTimePublishSubject.onNext(operator);
            }
        }
    };


    /**
     * Adds an extra touch listener for the message list, which ListTouchDispatcher calls after its
     * own handling.
     */
    protected void addListTouchListener(View.OnTouchListener listener) {
        mOnTouchListener.listeners.add(listener);
    }

    protected void removeListTouchListener(View.OnTouchListener listener) {
        mOnTouchListener.listeners.remove(listener);
    }

    protected void setActivityTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    /**
     * Kept so multi-select mode can hide the detail item and show it again afterwards.
     */
    private MenuItem mItemMore;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The detail item opens the top menu under the toolbar when one was built, otherwise it
        // goes to the detail screen.
        if (item.getItemId() == R.id.chat_menu_detail) {
            if (mTopMenu == null) {
                EventAspect.triggerEvent("IM_talk_news", "聊天设置");
                gotoDetail();
            } else {
                mTopMenu.showAsDropDown(mToolbar, 0, 1);
            }
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        inflater.inflate(R.menu.im_chat_chat, menu1);
        // The icon is resolved through the skin, from the resource returned by
        // getGotoDetailIconRes, which subclasses can override.
        mItemMore = menu1.findItem(R.id.chat_menu_detail);
        ThemeUtils.setMenuIconFromSkin(mItemMore, this.getGotoDetailIconRes());

    }

    @DrawableRes
    protected int getGotoDetailIconRes() {
        return R.drawable.general_top_icon_man;
    }

}
