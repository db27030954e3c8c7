/*
 * Builds the chat input bar: a text field with an emotion panel, a hold-to-record voice button, a
 * function pager inside a collapsible menu container, and an alternate menu area that can be
 * swapped in for the common bar. Two text watchers on the field switch between the send and more
 * buttons, detect a typed '@' in group chats to open a member picker, and keep @-mention spans
 * consistent while editing. Picked members come back through onAtGroupMember or onAtAll, which
 * insert AtSpans whose uids are attached to outgoing text messages. Every outgoing message is
 * built by the burn manager's factory or by SDPMessageFactory and handed to the conversation's
 * deleteMessage. setConversation supplies the conversation and burn manager, which the send paths
 * and the first onSizeChanged dereference; initDepView supplies the quick-reply list and chat list
 * and sizes the menu to the remembered keyboard height.
 */
package com.nd.module_im.im.widget.chat_bottom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nd.android.common.widget.recorder.library.AudioRecordConfig;
import com.nd.android.common.widget.recorder.library.AudioRecordManager;
import com.nd.android.common.widget.recorder.library.AudioRecordPopWindow;
import com.nd.android.common.widget.recorder.library.DefaultAudioRecordCallback;
import com.nd.android.common.widget.recorder.library.IFileNameGenerator;
import com.nd.android.common.widget.recorder.library.UUIDFileNameGenerator;
import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.android.sdp.im.common.emotion.library.IEmotionEventV2;
import com.nd.android.sdp.im.common.emotion.library.view.EmotionAppcompatEditText;
import com.nd.android.sdp.im.common.emotion.library.view.EmotionView;
import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.android.skin.util.ReflectionUtils;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.group.activity.GroupMemberAtActivity;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.util.ConversationUtils;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.util.RecentPicManager;
import com.nd.module_im.im.util.ThemeUtils;
import com.nd.module_im.im.widget.AtSpan;
import com.nd.module_im.im.widget.ResizeRelativeLayout;
import com.nd.module_im.im.widget.chat_bottom.editStyle.EditTextStyleFilter;
import com.nd.module_im.im.widget.chat_bottom.editStyle.IEditTextStyle;
import com.nd.module_im.im.widget.chat_bottom.editStyle.IEditTextStyleFilter;
import com.nd.module_im.im.widget.popView.PopQuickReply;
import com.nd.module_im.viewInterface.burn.IBurnModeManager;
import com.nd.module_im.viewInterface.chat.chatListItem.IChatItemHeadLongClick;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.sdp.android.common.res.utils.CommonSkinUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tumblr.remember.Remember;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.core.im.util.ImFileManager;
import nd.sdp.android.im.core.utils.StringUtils2;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.ControlType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.MessageFactory;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;
import nd.sdp.android.im.sdk.im.message.messageHeader.MessageHeader_At;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 底部菜单
 *
 */
public class ChatBottomView extends LinearLayout implements View.OnClickListener{

    /**
     * Input field whose text carries AtSpan marks for mentioned users; initAtMsgs reads them when
     * sending and getDraft encodes them into the draft.
     */
    private EmotionAppcompatEditText mEtText;
    //切换语音/键盘模式
    private ImageView btModeVoice, btModeText;

    private ImageView btnMore;
    private View btSend;
    private TextView buttonPressToSpeak;
    private View mIvEmotionSwitch;
    private EmotionView mEmotionView;
    /**
     * Set on the first non-zero width in onSizeChanged so the emotion panel is initialised once
     * only.
     */
    private boolean mIsEmotionInited;

    private IBurnModeManager mBurnManager;

    //用于拍照后，保存拍照图片的uri，Fragment生命周期中需要保存/恢复
    private Uri mImageUri;

    /**
     * Largest height seen for mRecyclerView in onLayout; it only grows, so it keeps the list
     * height from before the keyboard shrank it, and popQuickReply.show receives it as the list
     * height.
     */
    private int originalContentHeigh = 0;// 键盘显示前内容高度
    private ViewGroup llMenu;//菜单
    private ChatBottomViewPager gvFunction;//菜单
    private Conversation mConversation;
    private ChatFragment.ChatUIInterface mCallback;
    /**
     * 0 means no shake has been handled yet; otherwise it is the millisecond time of the last one,
     * compared with SHAKE_DURATION in getShakeAction.
     */
    private long mLastShakeTime = 0;
    private boolean mIsBirthdayUser;
    private RelativeLayout rlPspBottomSwitch; // 切换底部区域按钮
    private LinearLayout rlCommonArea; // 常规的底部表情等功能区域
    private LinearLayout rlPspMenuArea; // 特定的底部区域
    private ImageView ivPspSwitchIcon; // 切换底部区域的icon
    /**
     * Null until initMenuView builds it; while null, switchBottomShow swaps the two bottom areas
     * at once without animating.
     */
    private TranslateAnimation mHiddenAction; // 特定底部区域动画
    private PopupWindow mRecentPicPopup;

    //at相关
    private boolean mEtTextChageFromInit;
    /**
     * Pending display-name lookup started by onAtGroupMember; the subscriber clears it on
     * completion or error, and onDetachedFromWindow unsubscribes it if still set.
     */
    private Subscription mAtGroupMemberNameSub;
    /**
     * 如果用户输入@，并选择@某人，那么此字符插到哪个位置
     */
    private int mAtTextPostion;
    // 键盘高度的存储键
    public static final String KEYBOARD_HEIGHT = "keyboard_height";

    /**
     * Millisecond time of the last typing tip; 0 lets the next text change send one at once, and
     * sendText briefly sets it into the future to suppress one.
     */
    private long mlastSendTypingTipTime;

    // 快捷回复
    private ListView mLvQuickReply;
    private PopQuickReply popQuickReply;
    private RecyclerView mRecyclerView; // 对接列表
    /**
     * Copy of the replies passed to showPopQuickForSendFlower; entry 0 is compared with the
     * selected text to decide whether mQuickReplyMsg is reused.
     */
    private String[] mReplies;
    private ISDPMessage mQuickReplyMsg; // 快捷回复消息
    /**
     * Lower bound in pixels applied to the menu height whenever it is set from a keyboard height.
     */
    private int mBottomMinHeight; // 键盘和底部区域的最小高度

    /**
     * Invoked at the start of every text change, before the button and @ handling.
     */
    private Action0 mTextChangeCallback;

    /**
     * Keeps the camera Uri under "imageUri" so getCameraFile still finds the captured picture
     * after the host is recreated; the host has to call this and onRestoreInstanceState itself.
     */
    public void onSaveInstanceState (Bundle outState){
        if(mImageUri != null){
            String strUri = mImageUri.toString();
            if(!TextUtils.isEmpty(strUri)){
                outState.putString("imageUri",strUri);
            }
        }
    }

    /**
     * A missing or empty "imageUri" entry leaves mImageUri unchanged.
     */
    public void onRestoreInstanceState (Bundle savedInstanceState){
        if(savedInstanceState != null){
            String strUri = savedInstanceState.getString("imageUri");
            if(!TextUtils.isEmpty(strUri)){
                mImageUri = Uri.parse(strUri);
            }
        }
    }

    /**
     * Collapses the emotion panel, function pager and menu container so the bar starts closed each
     * time the host starts.
     */
    public void onStart() {
        if (mEmotionView != null && mEmotionView.getVisibility() == View.VISIBLE) {
            mEmotionView.setVisibility(View.GONE);
        }
        if (gvFunction != null && gvFunction.getVisibility() == View.VISIBLE) {
            gvFunction.setVisibility(View.GONE);
        }
        if (llMenu != null && llMenu.getVisibility() == View.VISIBLE) {
            llMenu.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState (Parcelable state){
        super.onRestoreInstanceState(state);
    }

    public void setChatUIInterface(ChatFragment.ChatUIInterface callback){
        mCallback = callback;
    }

    /**
     * Runs only initView; the two-argument constructor also runs initEvent, which wires the click
     * listeners and the voice recorder.
     */
    public ChatBottomView(Context context) {
        super(context);
        initView();
    }
    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initEvent();
    }

    /**
     * Inflates the layout into this vertical LinearLayout, looks up the child views, then installs
     * the touch handler and the two text watchers on the input field.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.im_chat_bottom_view, this);

        btModeText = (ImageView)findViewById(R.id.btn_set_mode_keyboard);//键盘按钮
        btModeVoice = (ImageView) findViewById(R.id.btn_set_mode_voice);//语音按钮
        btSend = findViewById(R.id.btn_send);
        buttonPressToSpeak = (TextView) findViewById(R.id.btn_press_to_speak);
        rlPspBottomSwitch = (RelativeLayout) findViewById(R.id.rl_chat_psp_switch);
        rlCommonArea = (LinearLayout) findViewById(R.id.rl_bottom);
        rlPspMenuArea = (LinearLayout) findViewById(R.id.rl_psp_chat_menu);
        ivPspSwitchIcon = (ImageView) findViewById(R.id.iv_psp_switch_icon);
        mEmotionView = (EmotionView) findViewById(R.id.evEmotion);

        mEtText = (EmotionAppcompatEditText) findViewById(R.id.et_sendmessage);
        btnMore = (ImageView) findViewById(R.id.btn_more);
        llMenu = (ViewGroup) findViewById(R.id.llMenu);
        gvFunction = (ChatBottomViewPager) findViewById(R.id.gvBottomFunction);

        setBottomDividerSkinHeight();


        mEtText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger down the open menu is collapsed through setMenuForKeyboardShow and
                // both panels are hidden before the keyboard appears; returning false lets the
                // field still handle the touch itself.
                if(MotionEvent.ACTION_DOWN==event.getAction()){
                    setMenuForKeyboardShow();
                    mEmotionView.setVisibility(View.GONE);
                    gvFunction.setVisibility(View.GONE);
                    mEtText.requestFocus();
                }
                return false;
            }
        });
        // Both watchers get every change: mStartAtTextWatcher handles buttons, @ detection and
        // typing tips, mAtTextWatcher repairs AtSpans.
        mEtText.addTextChangedListener(mStartAtTextWatcher);
        mEtText.addTextChangedListener(mAtTextWatcher);
    }

    /**
     * 设置底部的分割线高度
     */
    private void setBottomDividerSkinHeight() {
        // Reads the divider height from the skin dimension and applies it, creating MATCH_PARENT
        // layout params when the divider has none yet.
        View bottomDivider = findViewById(R.id.bottom_line);

        ViewGroup.LayoutParams params = bottomDivider.getLayoutParams();
        int dividerHeight = CommonSkinUtils.getDimensionPixelSize(getContext(), R.dimen.im_chat_chat_bottom_divider);

        if(params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
            bottomDivider.setLayoutParams(params);
        }else {
            params.height = dividerHeight;
        }

        bottomDivider.setLayoutParams(params);
    }

    /**
     * 用弹簧动画渐显按钮
     */
    private void animateShowBtn(final View... view) {
        // A new spring system per call; the spring runs from its starting value to 1.0 with
        // tension 10 and friction 5, and each update copies the current value into the alpha of
        // every passed view so they fade in together.
        SpringSystem mSpringSystem = SpringSystem.create();
        Spring springShow = mSpringSystem.createSpring();
        springShow.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(10, 5));
        springShow.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                final float mValue = (float) spring.getCurrentValue();
                for (View item : view) {
                    item.setAlpha(mValue);
                }
            }
        });
        springShow.setEndValue(1.0);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // Wires clicks for the field, more, send, both mode buttons, the emotion switch and the
        // area switch, then sets up the press-to-speak recorder.
        mEtText.setOnClickListener(editClick);
        btnMore.setOnClickListener(this);
        btSend.setOnClickListener(this);
        btModeVoice.setOnClickListener(this);
        btModeText.setOnClickListener(this);
        // Send starts hidden; mStartAtTextWatcher shows it once the field has text.
        btSend.setVisibility(View.GONE);




        mIvEmotionSwitch = findViewById(R.id.iv_emoticons_normal);
        mIvEmotionSwitch.setOnClickListener(this);
        rlPspBottomSwitch.setOnClickListener(this);// 切换底部区域

        // Recordings go to a per-user audio directory; if the lookup throws, the path stays empty,
        // an error is logged and press-to-speak gets no touch listener, so no recording can start.
        String parentPath = "";
        try {
            parentPath = ImFileManager.getAudioDir(getContext(), String.valueOf(IMGlobalVariable.getCurrentUid()));
        }catch (IMException e){
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(parentPath)){
            Logger.e("ChatBottomView", "getAudioParentPathInSDCardCache null");
        }else {
            IFileNameGenerator generator = new UUIDFileNameGenerator(parentPath);

            final Activity activity = StyleUtils.contextThemeWrapperToActivity(getContext());
            // Recording limits: at most 120 * 1000 = 120000 ms, at least 1000 ms, volume updates
            // every 300 ms, and file names come from the UUID generator inside parentPath.
            AudioRecordConfig config = new AudioRecordConfig.Builder()
                    .setMaxRecordTime(120 * 1000)
                    .setMinRecordTime(1000)
                    .setRecrodPathGenerator(generator)
                    .setVolumeChangeDuration(300)
                    .setCallback(new DefaultAudioRecordCallback(activity) {
                        @Override
                        public void startRecord() {
                            super.startRecord();
                            // Stops any audio playback as recording begins, then switches the
                            // button to its pressed text and background.
                            AudioRecordManager.stopPlayer();

                            buttonPressToSpeak.setText(R.string.im_chat_release_to_end);
                            setSpeakButtonBackground(R.attr.im_chat_bottom_chat_btn_record_press_bg);
                        }

                        @Override
                        public void recordTooLong(String pRecordPath, TimeoutException pException) {
                            // Does not call super; it dismisses the recorder popup itself, hands
                            // over the file recorded up to the limit, and resets the button.
                            AudioRecordPopWindow win = getPopupWindow();
                            if(win != null && win.isShowing()){
                                win.patchDismiss();
                            }

                            sendRecordAudio(pRecordPath);

                            buttonPressToSpeak.setText(R.string.im_chat_button_pushtotalk);
                            setSpeakButtonBackground(R.attr.im_chat_bottom_chat_btn_record_normal_bg);
                        }

                        @Override
                        public void recordSuccess(String pRecordPath) {
                            super.recordSuccess(pRecordPath);
                            sendRecordAudio(pRecordPath);

                            buttonPressToSpeak.setText(R.string.im_chat_button_pushtotalk);
                            setSpeakButtonBackground(R.attr.im_chat_bottom_chat_btn_record_normal_bg);
                        }

                        @Override
                        public void recordError(Throwable pThrowable) {
                            super.recordError(pThrowable);

                            buttonPressToSpeak.setText(R.string.im_chat_button_pushtotalk);
                            setSpeakButtonBackground(R.attr.im_chat_bottom_chat_btn_record_normal_bg);
                        }

                        @Override
                        public void tryToCancelRecord() {
                            super.tryToCancelRecord();
                            buttonPressToSpeak.setText(R.string.im_chat_release_to_cancel_record);
                            setSpeakButtonBackground(R.attr.im_chat_bottom_chat_btn_record_press_bg);
                        }

                        @Override
                        public void normalRecord() {
                            super.normalRecord();
                            buttonPressToSpeak.setText(R.string.im_chat_release_to_end);
                            setSpeakButtonBackground(R.attr.im_chat_bottom_chat_btn_record_press_bg);
                        }

                        // Builds the audio message with the burn manager's factory so the current
                        // burn mode applies, and hands it to the conversation's deleteMessage;
                        // with no conversation nothing happens, and an IMException is shown as a
                        // toast.
                        private void sendRecordAudio(String pRecordPath) {
                            try {
                                if(mConversation != null){
                                    MessageFactory factory = mBurnManager.getMessageFactory();
                                    ISDPMessage message = factory.createAudioMessage(pRecordPath);
                                    mConversation.deleteMessage(message);
                                }
                            } catch (IMException e) {
                                e.printStackTrace();
                                CommonUtils.displayToast(ChatBottomView.this.getContext(), e.getMessage());
                            }
                        }
                    })
                    .build();

            // The recorder's touch listener turns press, move and release on the button into the
            // callbacks above.
            buttonPressToSpeak.setOnTouchListener(AudioRecordManager.getTouchListener(config));
        }
    }

    @NonNull
    private void setSpeakButtonBackground(int attr) {
        Drawable drawable = CommonSkinUtils.getDrawable(getContext(),
                ThemeUtils.getAttrResourceId(getContext(), attr));
        buttonPressToSpeak.setBackgroundDrawable(drawable);
    }

    private View.OnClickListener editClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 10 * 1000 = 10000 ms minimum gap between shakes, enforced in getShakeAction.
     */
    private static final int SHAKE_DURATION = 10 * 1000; //10s后才可以再发送抖一抖消息
    /**
     * Builds a SHAKING control message, hands it to the conversation's deleteMessage and records
     * the time; it dereferences mConversation without a null check.
     */
    private void sendShakeMessage() {
        ControlType controlType = ControlType.SHAKING;
        ISDPMessage sdpMessage = SDPMessageFactory.createControlMessage(controlType);
        mConversation.deleteMessage(sdpMessage);
        mLastShakeTime = System.currentTimeMillis();
    }

    /**
     * 给会话设置工具条
     */
    public void setConversation(Conversation conversation, List<IBottomFunction> menus, IBurnModeManager burnModeManager){
        // Stores the conversation and burn manager, feeds the menu items to the pager, creates the
        // quick-reply popup if initDepView already supplied its list, restores the draft and
        // applies the field skin.
        mConversation = conversation;
        mBurnManager = burnModeManager;
        gvFunction.setBottomMenuData(menus);

        // Returns false without creating the popup while mLvQuickReply is still null.
        initPopQuickReply();

        // The saved draft is decoded twice: @ markers back into AtSpans, then emotion codes into
        // images sized to the field's text size; addTextToEt flags the change so it is not treated
        // as a typed '@'.
        String draft = ConversationUtils.getDraft(conversation);
        if(!TextUtils.isEmpty(draft)){
            int imageSzie = (int) mEtText.getTextSize();
            Spannable spanDraft = MessageUtils.decodeAtSpannable(draft);
            CharSequence cs = EmotionManager.getInstance().decode(spanDraft, imageSzie, imageSzie);
            addTextToEt(cs);
        }

        if (mEtText != null) {
            //根据生日用户和阅后即焚消息过滤器获取skin，进行EditText的skin修改
            IEditTextStyleFilter styleFilter = new EditTextStyleFilter(mIsBirthdayUser, mBurnManager.isBurn());
            IEditTextStyle skin = styleFilter.getStyle();
            mEtText.setBackgroundDrawable(skin.getBackgroundDrawble(getContext(), mEtText));
            refreshCursorDrawable(skin.getCursorDrawable(getContext()));
        }
    }

    /**
     * Creates the popup at most once and reports whether the quick-reply list is available.
     */
    private boolean initPopQuickReply() {
        if(mLvQuickReply == null){
            return false;
        }

        if(popQuickReply == null) {
            popQuickReply = new PopQuickReply(getContext(), IMGlobalVariable.getCurrentUid());
            popQuickReply.setListView(mLvQuickReply);
            // 选择快捷回复
            popQuickReply.setOnItemSelectListener(itemSelectListener);
        }

        return true;
    }

    /**
     * Returns the file behind the Uri stored by getCameraAction, after asking the media scanner to
     * index it; null when no Uri was stored.
     */
    public File getCameraFile() {
        File cameraFile = null;
        if(mImageUri != null){
            String imagePath = mImageUri.getPath();
            notifyMediaScanner(imagePath);
            cameraFile = new File(imagePath);
        }
        return cameraFile;
    }


    /**
     * 把图片加入系统相册
     * @param imagePath 图片路径
     */
    private void notifyMediaScanner(String imagePath) {
        // Broadcasts a media-scan request for the file so it appears in the system gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    // 快捷回复 选中回调
    private PopQuickReply.onItemSelectListener itemSelectListener = new PopQuickReply.onItemSelectListener() {
        @Override
        public void onItemSelect(int pos, String content) {
            // Ignored when no conversation is set; otherwise the chosen reply is handed over and
            // everything is closed through dismiss.
            if (mConversation != null) {

                //记录日志
                EventAspect.triggerEvent("IM_talk_input", "快捷回复");
                ISDPMessage msg;
                // 第一项快捷回复复用预设的消息
                if(pos == 0 && mQuickReplyMsg != null && content.equals(mReplies[0])){
                    msg = mQuickReplyMsg;
                }else{
                    MessageFactory factory = mBurnManager.getMessageFactory();
                    msg = factory.createTextMessage(content);
                }
                mConversation.deleteMessage(msg);

                // Also clears the preset reply state through dismissPopQuickReply.
                dismiss();
            }
        }
    };




    /**
     * Appends an '@' with mStartAtTextWatcher detached so the member picker is not opened, records
     * that '@' as the insertion point, then looks up the user's name to add the mention.
     */
    private IChatItemHeadLongClick mIChatItemHeadLongClick = new IChatItemHeadLongClick() {
        @Override
        public void onChatItemHeadLongClick(String uri) {
            if(!TextUtils.isEmpty(uri)&& mEtText!=null) {
                try {
                    mEtText.removeTextChangedListener(mStartAtTextWatcher);
                    mEtText.getText().append("@");
                    mEtText.addTextChangedListener(mStartAtTextWatcher);
                    //位置是输入框末尾的@
                    mAtTextPostion = mEtText.getText().length() - 1;
                    // The name lookup finishes through appendAtSpan, which places the name right
                    // after the '@' just appended.
                    onAtGroupMember(uri);
                    mEtText.requestFocus();
                }catch (Exception e){
                    Logger.e("ChatBottomView", "mIChatItemHeadLongClick error : " + e.getMessage());
                }

            }
        }
    };


    /**
     * 输入时去掉被改动的@span，删除到@span末尾时整体删除该@某人
     */
    private TextWatcher mAtTextWatcher = new TextWatcher() {
        // Length of the text before the current change, used to tell insertions from deletions.
        private int lastLength;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            lastLength = charSequence.length();

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Detaches itself while editing spans so the replace call below does not re-enter this
            // watcher.
            mEtText.removeTextChangedListener(this);
            Editable editable = mEtText.getText();
            // Insertion: an AtSpan touching the character before the insertion point is dropped,
            // so that text stays but no longer counts as a mention.
            if(charSequence.length() > lastLength){// add
                // Skips the lookup when the text was empty, where start - 1 would be -1.
                if(lastLength > 0) {
                    AtSpan[] spans = editable.getSpans(start - 1, start, AtSpan.class);
                    if (spans.length > 0) {
                        AtSpan span = spans[0];
                        editable.removeSpan(span);
                    }
                }
            }else{// delete
                // Deletion example: text "hi @Ann x" with a span over "@Ann " (3 to 8);
                // backspacing the space at 7 gives start 7 and a span now ending at 7, so 3 to 7
                // is removed and "hi x" remains; deleting inside the name leaves the span end
                // beyond start, so only the mention mark is removed.
                AtSpan[] spans = editable.getSpans(start - 1, start, AtSpan.class);
                if (spans.length > 0) {
                    AtSpan span = spans[0];
                    int spanStartPosition = editable.getSpanStart(span);
                    int spanEndPosition = editable.getSpanEnd(span);
                    if(start == spanEndPosition){
                        editable.replace(spanStartPosition, start, "");
                    }
                    editable.removeSpan(span);
                }
            }
            mEtText.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }


    };

    /**
     * 切换发送/更多按钮，处理输入@，并发送正在输入提示
     */
    private TextWatcher mStartAtTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including programmatic ones such as clearing after a send.
            if(mTextChangeCallback != null){
                mTextChangeCallback.call();
            }

            // Visibility is switched and animated only on the transition between empty and
            // non-empty, not on every keystroke.
            if (TextUtils.isEmpty(s)) {
                if (btnMore.getVisibility() == View.GONE) {
                    btnMore.setVisibility(View.VISIBLE);
                    btSend.setVisibility(View.GONE);
                    animateShowBtn(btnMore);
                }
            } else {
                if (btSend.getVisibility() == View.GONE) {
                    btnMore.setVisibility(View.GONE);
                    btSend.setVisibility(View.VISIBLE);
                    animateShowBtn(btSend);
                }
            }

            // The flag set by addTextToEt is consumed by exactly one change, so restoring a draft
            // skips @ detection while the next real edit is checked again.
            if(mEtTextChageFromInit){
                mEtTextChageFromInit = false;
            }else {
                doAtFunction(s, start, count);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change; sendTypingTip applies its own conversation and time checks.
            sendTypingTip();
        }
    };


    /**
     * Closes the quick-reply and recent-picture popups, then collapses the menu; returns true only
     * if the menu was open, so the caller can tell whether anything was collapsed.
     */
    public boolean dismiss(){
        dismissPopQuickReply();
        if(mRecentPicPopup != null){
            mRecentPicPopup.dismiss();
        }
        if(llMenu.getVisibility() == View.VISIBLE){
            gvFunction.setVisibility(View.GONE);
            mEmotionView.setVisibility(View.GONE);
            llMenu.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Clearing the preset reply, mReplies and the edit lock returns the popup to its editable
     * default list for the next ordinary show.
     */
    public void dismissPopQuickReply(){
        if(popQuickReply != null){
            popQuickReply.dismiss();
            if(mQuickReplyMsg != null || (mReplies != null && mReplies.length > 0)){
                popQuickReply.setQuickReply(null);
                mQuickReplyMsg = null;
                mReplies = null;
                popQuickReply.setAllowEdit(true);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the tallest list height seen so the quick-reply popup can use the height from
        // before the keyboard shrank the list.
        if(mRecyclerView != null && originalContentHeigh < mRecyclerView.getHeight())
            originalContentHeigh = mRecyclerView.getHeight();
    }

    /**
     * 判断menu菜单是否可见
     * @return
     */
    public boolean isMenuVisible(){
        // The menu container holds both the emotion panel and the function pager, so this is true
        // while either is shown.
        return llMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ActivityUtil.hideSoftInput(getContext());
    }

    /**
     * 显示语音模式
     */
    private void showVoiceMode() {
        // Voice mode hides the field, emotion switch and send button, and shows the press-to-speak
        // button and more.
        btModeVoice.setVisibility(View.GONE);
        btModeText.setVisibility(View.VISIBLE);
        animateShowBtn(buttonPressToSpeak);
        mEtText.setVisibility(View.GONE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        btSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
        mIvEmotionSwitch.setVisibility(GONE);

    }

    /**
     * 显示文字模式
     */
    private void showTextMode() {
        // Text mode restores the field and emotion switch and picks send or more from the field's
        // current content, as the watcher would.
        btModeVoice.setVisibility(View.VISIBLE);
        btModeText.setVisibility(View.GONE);
        mIvEmotionSwitch.setVisibility(VISIBLE);
        animateShowBtn(mEtText);
        mEtText.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mEtText.getText())) {
            btnMore.setVisibility(View.VISIBLE);
            btSend.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.GONE);
            btSend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // Send hands the whole field content to sendText; an IMException is only printed and the
        // text stays in the field because clearing comes after the hand-over.
        if (id == R.id.btn_send){//发送消息

            Editable content = mEtText.getText();
            try {
                sendText(content);
            } catch (IMException e) {
                e.printStackTrace();
            }

        }else if (id == R.id.iv_emoticons_normal){//表情
            // Toggles the emotion panel: opening hides the keyboard, opens the menu if closed and
            // shows emotions instead of the pager; closing collapses the menu, focuses the field
            // and shows the keyboard.
            showTextMode();
            if (mEmotionView.getVisibility() == View.GONE){
                hideKeyboard();//隐藏键盘
                if (llMenu.getVisibility() == View.GONE){
                    setMenuVisibleForKeyboardHidden();
                }
                gvFunction.setVisibility(View.GONE);
                mEmotionView.setVisibility(View.VISIBLE);
            }else{
                gvFunction.setVisibility(View.GONE);
                mEmotionView.setVisibility(View.GONE);
                setMenuForKeyboardShow();
                mEtText.requestFocus();
                ActivityUtil.showSoftInput(getContext(), mEtText);



            }
        }else if (id == R.id.btn_more){//菜单按钮
            // The more button first requests WRITE_EXTERNAL_STORAGE; if it is denied only a toast
            // is shown and nothing opens.
            RxPermissions.getInstance(getContext()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (!aBoolean){
                        Toast.makeText(getContext(), R.string.im_chat_no_permission, Toast.LENGTH_SHORT).show();
                    }else {
                        //记录日志
                        EventAspect.triggerEvent("IM_talk_input", "更多");
                        showTextMode();

                        // Three cases: a showing quick-reply popup closes everything; a hidden
                        // pager opens with the menu, followed by the recent-picture popup if
                        // RecentPicManager reports a change, otherwise quick replies for a person
                        // or group chat; a visible pager closes and the keyboard is brought back.
                        if(popQuickReply.isShow()){
                            dismiss();
                        }else if(gvFunction.getVisibility() == View.GONE){
                            hideKeyboard();//隐藏键盘
                            if (llMenu.getVisibility() == View.GONE){
                                setMenuVisibleForKeyboardHidden();
                            }
                            gvFunction.setVisibility(View.VISIBLE);
                            mEmotionView.setVisibility(View.GONE);

                            if(RecentPicManager.isLastChange(getContext())){
                                showRecentPic(view);
                            }else if(isQuickReplyEnable(mConversation)) {
                                // 显示快捷回复
                                popQuickReply.show(mRecyclerView, originalContentHeigh);
                            }
                        }else{
                            gvFunction.setVisibility(View.GONE);
                            mEmotionView.setVisibility(View.GONE);
                            setMenuForKeyboardShow();

                            hideMenuShowInput();
                        }
                    }
                }
            });
        }else if (id == R.id.btn_set_mode_voice){
            //记录日志
            EventAspect.triggerEvent("IM_talk_input", "点击话筒");
            //需隐藏菜单
            if (llMenu.getVisibility() == View.VISIBLE){
                // Voice mode collapses an open menu first, then hides the keyboard, so neither
                // covers the press-to-speak button.
                gvFunction.setVisibility(View.GONE);
                mEmotionView.setVisibility(View.GONE);
                llMenu.setVisibility(View.GONE);
            }
            hideKeyboard();//隐藏键盘
            showVoiceMode();
        }else if (id == R.id.btn_set_mode_keyboard) {
            EventAspect.triggerEvent("IM_talk_input", "点击键盘");
            showTextMode();
        }else if(id == R.id.rl_chat_psp_switch){
            switchBottomShow();
        }
    }

    /**
     * Asks RecentPicManager for a popup and, when one is returned, shows it above the clicked
     * view.
     */
    private void showRecentPic(final View view){
        //显示最近的picture
        mRecentPicPopup = RecentPicManager.getRecentPopup(getContext());
        if(mRecentPicPopup != null){
            // Posted so the view's screen location is read after layout; the content is measured
            // unconstrained because the popup is not laid out yet.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    //必须先测量才有值
                    int width = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
                    int height = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
                    View contentView = mRecentPicPopup.getContentView();
                    contentView.measure(width , height);

                    // Places the popup so its bottom meets the top of the button: a button top at
                    // y 1700 and a measured height of 300 give a popup at y 1400.
                    mRecentPicPopup.showAtLocation(view.getRootView(), Gravity.TOP | Gravity.START, location[0], location[1] - contentView.getMeasuredHeight());
                }
            });
        }
    }

    /**
     * 先以adjustPan显示菜单，200ms后恢复adjustResize
     */
    private void setMenuVisibleForKeyboardHidden(){
        // Switches to adjustPan while the keyboard goes away and the menu takes its place, so the
        // window pans instead of resizing; after 200 ms adjustResize returns so later keyboard
        // changes resize the layout and reach the size listener from initDepView.
        setSoftMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        llMenu.setVisibility(View.VISIBLE);
        llMenu.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSoftMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }, 200);
    }

    /**
     * 底部area开关逻辑
     */
    private void switchBottomShow(){
        // Toggles between the common bar and the alternate menu area, hiding the keyboard and,
        // when opening the alternate area, collapsing the menu and showing the keyboard icon.
        hideKeyboard();// 隐藏键盘
        if (rlCommonArea.getVisibility() == View.VISIBLE) {// 显示特定area
            if (null != mHiddenAction) {
                // The whole view slides down its own height over 200 ms and the areas are swapped
                // only when it ends; the listener is replaced on every call because the same
                // animation object is reused.
                AnimationSet set = new AnimationSet(true);
                mHiddenAction
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rlCommonArea.setVisibility(View.GONE);
                                rlPspMenuArea.setVisibility(View.VISIBLE);
                            }
                        });
                set.addAnimation(mHiddenAction);
                startAnimation(set);
            }else{
                rlCommonArea.setVisibility(GONE);
                rlPspMenuArea.setVisibility(VISIBLE);
            }
            // Menu views are notified right away, not when the slide ends.
            this.notifyMenuAreaChange(true);

            gvFunction.setVisibility(View.GONE);
            mEmotionView.setVisibility(View.GONE);
            llMenu.setVisibility(View.GONE);

            // 切换icon
            Drawable drawable = CommonSkinUtils.getDrawable(getContext(),
                R.drawable.chat_input_bottom_switchkeyboard);
            ivPspSwitchIcon.setImageDrawable(drawable);
        } else {
            if (null != mHiddenAction) {
                AnimationSet set = new AnimationSet(true);
                mHiddenAction
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rlPspMenuArea.setVisibility(View.GONE);
                                rlCommonArea.setVisibility(View.VISIBLE);
                            }
                        });
                set.addAnimation(mHiddenAction);
                startAnimation(set);
            }else {
                rlPspMenuArea.setVisibility(GONE);
                rlCommonArea.setVisibility(VISIBLE);
            }
            this.notifyMenuAreaChange(false);

            // 切换icon
            Drawable drawable = CommonSkinUtils.getDrawable(getContext(),R.drawable.chat_input_bottom_menu);
            ivPspSwitchIcon.setImageDrawable(drawable);
        }
    }

    /**
     * 通知rlPspMenuArea中的view显示或隐藏
     * @param isMenuShow true:显示 false:隐藏
     */
    private void notifyMenuAreaChange(boolean isMenuShow){
        // Only children implementing IBottomMenuView are notified; other children are skipped.
        int count = rlPspMenuArea.getChildCount();
        for (int i = 0; i < count; i++){
            View v = rlPspMenuArea.getChildAt(i);
            if (v instanceof IBottomMenuView){
                if (isMenuShow){
                    ((IBottomMenuView) v).onMenuAreaShow();
                }else {
                    ((IBottomMenuView) v).onMenuAreaHide();
                }
            }
        }
    }

    /**
     * 发送文本
     * @param content
     * @throws IMException
     */
    private void sendText(Editable content) throws IMException {
        // Empty content returns without logging or building a message.
        if(TextUtils.isEmpty(content)) return;
        //记录日志
        EventAspect.triggerEvent("IM_talk_input", "发送文字");
        if (content.length() > 0) {
            MessageFactory factory = mBurnManager.getMessageFactory();
            ISDPMessage msg = factory.createTextMessage(content.toString());
            // Uids from the field's AtSpans are copied into the At header, when the factory's
            // message has one; without spans the header is left untouched.
            String[] uids = initAtMsgs(content);
            if(uids != null){
                MessageHeader_At at = msg.getHeader(MessageHeader_At.class);
                if(at != null){
                    at.setAtUids(uids);
                }
            }
            mConversation.deleteMessage(msg);

            // Setting the time 1000 ms ahead makes the typing tip triggered by clearing the field
            // see a negative gap and skip; resetting to 0 right after lets the next keystroke send
            // a tip at once.
            mlastSendTypingTipTime = System.currentTimeMillis() + 1000;

            mEtText.setText("");
            mlastSendTypingTipTime = 0;
        }
    }

    private String[] initAtMsgs(Editable content) {
        String[] uids = null;
        AtSpan[] spans = content.getSpans(0, content.length(), AtSpan.class);
        if(spans != null && spans.length > 0){
            List<String> list = new ArrayList<>();
            for(AtSpan span : spans){
                if(!list.contains(span.uid)){
                    list.add(span.uid);
                }
            }

            uids = list.toArray(new String[list.size()]);
        }
        return uids;
    }



    /**
     * 发送gif表情消息
     *
     * @param content
     * @throws IMException
     */
    private void sendGifSmileyMsg(String content) throws IMException {
        // Builds a picture message from the JSON description made in onSizeChanged; a null message
        // is skipped and the typing-tip timer resets only after a hand-over.
        if(TextUtils.isEmpty(content)) return;
        if (content.length() > 0) {
            ISDPMessage pictureMessage = SDPMessageFactory.createPictureMessage(content);
            if (pictureMessage != null) {
                mConversation.deleteMessage(pictureMessage);
                mlastSendTypingTipTime = 0;
            }
        }
    }

    /**
     * 打开软键盘
     */
    public void openSoftInput() {
        // Toggles the keyboard only when the input method manager reports no active view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 向对方发送正在输入提示
     *
     */
    private void sendTypingTip() {
        // 会话为空或为群聊时不发送
        if (null == mConversation
                || ConversationUtils.isGroupConversation(mConversation)) {
            // No typing tips for group conversations or before a conversation is set.
            return;
        }

        // 不能太频繁发送
        if((System.currentTimeMillis() - mlastSendTypingTipTime) <= 5 * 1000){
            return;
        }

        // Reached only when more than 5 * 1000 = 5000 ms have passed: with the last tip at 10000,
        // a change at 14000 gives 4000 and is skipped, while one at 15001 gives 5001 and sends.
        ISDPMessage message = SDPMessageFactory.createControlMessage(ControlType.TYPING);
        mConversation.deleteMessage(message);
        mlastSendTypingTipTime = System.currentTimeMillis();
    }

    /**
     * 隐藏菜单并弹出键盘
     */
    public void hideMenuShowInput(){
        // Collapses the menu and both panels, focuses the field, then requests the keyboard 100 ms
        // later instead of immediately.
        llMenu.setVisibility(View.GONE);
        mEmotionView.setVisibility(View.GONE);
        gvFunction.setVisibility(View.GONE);
        mEtText.requestFocus();
        mEtText.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtText, 0);
            }
        }, 100);

    }

    /**
     * 初始化底部特殊区域view
     * @param view 菜单view
     * @param switcher2Menu true 切換到菜單
     */
    public void initMenuView(IBottomMenuView view,boolean switcher2Menu){
        // Replaces any previous content with the single given view and shows the area-switch
        // button.
        rlPspMenuArea.removeAllViews();
        rlPspMenuArea.addView(view);
        rlPspBottomSwitch.setVisibility(VISIBLE);

        //底部area出现的动画
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f);
        mHiddenAction.setDuration(200);

        // Opening straight into the menu shows it at once, without the slide and without
        // notifyMenuAreaChange, and takes the keyboard icon from a theme attribute.
        if(switcher2Menu){
            rlCommonArea.setVisibility(View.GONE);
            rlPspMenuArea.setVisibility(View.VISIBLE);

            gvFunction.setVisibility(GONE);
            mEmotionView.setVisibility(View.GONE);

            // 切换icon
            int iconId = ThemeUtils.getAttrResourceId(getContext(),
                R.attr.im_chat_bottom_switch_keyboard_icon);
            Drawable drawable = CommonSkinUtils.getDrawable(
                getContext(), iconId);
            ivPspSwitchIcon.setImageDrawable(drawable);
        }
    }

    /**
     * True only when the conversation resolves to MessageEntity.GROUP.
     */
    private boolean isAtEnable(Conversation conversation){
        boolean isAtEnable = false;
        boolean isConversationGroup = ConversationUtils.isGroupConversation(conversation);
        MessageEntity messageEntity= MessageEntity.getType(conversation.getConversationId(), isConversationGroup);
        if(messageEntity== MessageEntity.GROUP) {
            isAtEnable = true;
        }
        return isAtEnable;
    }

    /**
     * 输入单个@时打开群成员选择界面
     */
    private void doAtFunction(CharSequence charSequence, int start, int count){
        //仅群聊支持@
        if(mConversation != null && isAtEnable(mConversation) && start < charSequence.length() && start >= 0 && count == 1 && charSequence.charAt(start) ==  '@'){
            // Triggers only for group chats when exactly one character was inserted and it is '@',
            // so pasting "@x" or restoring a draft does not open the picker; the '@' index is kept
            // for appendAtSpan.
            mAtTextPostion = start;
            Object tag = mEtText.getTag(R.id.chat_id_at_function);
            // A true tag under chat_id_at_function suppresses the picker while the '@' position is
            // still recorded; the conversation id is parsed as a long, giving 0 when it does not
            // parse.
            if(tag == null || (boolean)tag == false){
                String buddyId = mConversation.getConversationId();

                hideKeyboard();
                GroupMemberAtActivity.startActivity(StyleUtils.contextThemeWrapperToActivity(getContext()), StringUtils2.parseLongOrZero(buddyId), 10111);
            }

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends a pending name lookup so it cannot touch the field after the view leaves the
        // window.
        if(mAtGroupMemberNameSub != null){
            mAtGroupMemberNameSub.unsubscribe();
        }
    }

    /**
     * Uses "all" as both the shown name and the uid.
     */
    public void onAtAll() {
        appendAtSpan("all", "all");
    }

    /**
     * Each name emitted by the contact cache is inserted through appendAtSpan, and an empty name
     * falls back to the uri; errors are shown as a toast.
     */
    public void onAtGroupMember(final String uri) {
        mAtGroupMemberNameSub = ContactCacheManager.getInstance().getDisplayNameExceptKey(ContactCacheType.USER, uri)
                .subscribe(new Subscriber<CharSequence>() {
                    @Override
                    public void onCompleted() {
                        mAtGroupMemberNameSub = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAtGroupMemberNameSub = null;
                        ToastUtils.display(getContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        showAtName(charSequence);
                    }

                    public void showAtName(CharSequence charSequence) {
                        String atName;
                        if (TextUtils.isEmpty(charSequence)) {
                            atName = uri;
                        } else {
                            atName = charSequence.toString();
                        }

                        appendAtSpan(atName, uri);
                    }
                });
    }

    private void appendAtSpan(String atName, String uid) {
        String content = mEtText.getText().toString();
        int startPosition = mAtTextPostion;
        if (startPosition + 1 > content.length()) {
            startPosition = content.length();
        }
        Editable editable = mEtText.getText();

        String showAtName = atName + " ";
        editable.insert(startPosition + 1 , showAtName);
        AtSpan atSpan = new AtSpan(uid);
        editable.setSpan(atSpan, startPosition, startPosition + showAtName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEtText.setText(editable);
        mEtText.setSelection(startPosition + 1 + showAtName.length());
    }


    /**
     * 判断快捷回复是否可用
     * @param pConversation
     * @return
     */
    public boolean isQuickReplyEnable(Conversation pConversation){
        // True for person and group conversations, false for any other message entity type.
        boolean isEnable = false;// 是否可以
        boolean isGroup = ConversationUtils.isGroupConversation(pConversation);
        MessageEntity ession = MessageEntity.getType(pConversation.getConversationId(), isGroup);
        if(ession == MessageEntity.PERSON || ession == MessageEntity.GROUP){
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Must run for quick replies to work, since initPopQuickReply needs the list; it also keeps
     * the chat list used for scrolling and popup sizing.
     */
    public void initDepView(ListView pLvQuickReply, RecyclerView pRecyclerView, ResizeRelativeLayout pResizeRelativeLayout){
        mLvQuickReply = pLvQuickReply;
        mRecyclerView = pRecyclerView;

        // 键盘和底部区域的最小高度
        mBottomMinHeight = getResources().getDimensionPixelSize(R.dimen.im_chat_bottom_min_height);
        // adjustResize is the resting mode; the pan switches in setMenuVisibleForKeyboardHidden
        // and setMenuForKeyboardShow are temporary.
        setSoftMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 键盘高度，初始化底部区域高度
        int keyboardHeight = Remember.getInt(KEYBOARD_HEIGHT, 0);
        if(keyboardHeight > 0){
            if(keyboardHeight < mBottomMinHeight) {
                keyboardHeight = mBottomMinHeight;
            }

            ViewGroup.LayoutParams params = llMenu.getLayoutParams();
            params.height = keyboardHeight;
            llMenu.requestLayout();
        }

        // 监听软键盘 影响对接列表高度回调
        pResizeRelativeLayout.setOnSizeChange(new ResizeRelativeLayout.OnSizeChange() {
            @Override
            public void onChange(int h) {
                // For a positive reported height the list scrolls to its last item; if the menu
                // height differs, the raw value is remembered, raised to the floor if smaller, and
                // the menu collapses only when no raising was needed: with a floor of 600, 800
                // sets the menu to 800 and collapses it, while 400 stores 400 and sets the menu to
                // 600 without collapsing.
                if(h > 0){
                    // for keyboard change
                    RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                    if(adapter != null) {
                        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }

                    boolean isSwitch = true;
                    ViewGroup.LayoutParams params = llMenu.getLayoutParams();
                    if(params.height != h){
                        Remember.putInt(KEYBOARD_HEIGHT, h);
                        if(h < mBottomMinHeight) {
                            h = mBottomMinHeight;
                            isSwitch = false;
                        }

                        params.height = h;

                        llMenu.requestLayout();
                        if(isSwitch){
                            setMenuForKeyboardShow();
                        }
                        requestLayout();
                    }
                }
            }
        });
    }

    /**
     *  菜单可见时先切到adjustPan，200ms后隐藏菜单并恢复adjustResize
     */
    private void setMenuForKeyboardShow(){

        // Only acts on an open menu: adjustPan keeps the layout still while the keyboard rises
        // over the menu, then after 200 ms the menu is hidden and adjustResize restored.
        if(llMenu.getVisibility() == View.VISIBLE){
            setSoftMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            llMenu.setVisibility(View.VISIBLE);
            llMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llMenu.setVisibility(View.GONE);
                    setSoftMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }, 200);
        }
    }

    /**
     * 设置键盘显示模式
     * @param pMode
     */
    private void setSoftMode(int pMode){
        // Uses the parent activity's window when the activity is embedded in another, so the mode
        // lands on the window that is actually shown.
        Activity activity = StyleUtils.contextThemeWrapperToActivity(getContext());
        if(activity.getParent() != null){
            activity = activity.getParent();
        }

        activity.getWindow().setSoftInputMode(pMode);
    }

    /**
     * 获取item 头像长按回调
     */
    public IChatItemHeadLongClick getChatItemHeadLongClick() {
        return mIChatItemHeadLongClick;
    }


    /**
     * 获取草稿
     * @return
     */
    public String getDraft() {
        // Encodes the AtSpans into the text so setConversation can restore mentions;
        // whitespace-only content and a missing field both give null.
        String content = null;
        if(mEtText != null){
            Editable text = mEtText.getText();
            Spannable spannable = (Spannable) text;
            //编码at 信息到draft中。
            content = MessageUtils.encodeAtSpannable(spannable);
            if(TextUtils.isEmpty(content.trim())){
                content = null;
            }
        }
        return content;
    }

    /**
     * 填充发送框内容并选中末尾
     *
     * @param text 要设置到mEtText的内容
     */
    private void addTextToEt(CharSequence text){
        // Empty text is ignored; the init flag is set before setText so the resulting change skips
        // @ detection, and the cursor goes to the end.
        if(!TextUtils.isEmpty(text)) {
            mEtTextChageFromInit = true;
            mEtText.setText(text);
            mEtText.requestFocus();
            mEtText.setSelection(text.length());
        }
    }

    /**
     * 显示快捷回复
     *
     * @param pReplies
     * @param voice
     * @param text
     */
    public void showPopQuickForSendFlower(String[] pReplies, String voice, String text) {
        // Needs the quick-reply list from initDepView; without it an error is logged and nothing
        // is shown.
        if(!initPopQuickReply()){
            Logger.e("ChatBottomView", "showPopQuickForSendFlower initPopQuickReply error");
            return;
        }
        mQuickReplyMsg = null;
        if(!TextUtils.isEmpty(voice)){
            try {
                // The voice JSON describes an audio file: an existing local path builds a message
                // through the burn manager's factory, otherwise one is built from md5, name,
                // duration, size, dentry id and path; any parse error is printed and can leave
                // mQuickReplyMsg null.
                JSONObject jobj = new JSONObject(voice);
                String md5 = jobj.optString("md5");
                int duration = jobj.optInt("duration", 0);
                long size = jobj.optLong("size", 0);
                String dentryId = jobj.optString("dentryId");
                String path = jobj.optString("path");

                String audioName = "";
                if(!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    audioName = file.getName();
                    if(file.exists()){
                        MessageFactory factory = mBurnManager.getMessageFactory();
                        mQuickReplyMsg = factory.createAudioMessage(path);
                    }
                }

                if(mQuickReplyMsg == null){
                    mQuickReplyMsg = SDPMessageFactory.createAudioMessageByMd5(md5, audioName, duration, size, dentryId, path);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(!TextUtils.isEmpty(text)){
            // Text is used for the preset message only when no voice description was given.
            MessageFactory factory = mBurnManager.getMessageFactory();
            mQuickReplyMsg = factory.createTextMessage(text);
        }

        // The copy keeps later changes to the caller's array from affecting the match in
        // itemSelectListener; editing is then locked until dismissPopQuickReply.
        mReplies = pReplies == null ? null : pReplies.clone();
        popQuickReply.setAllowEdit(false);
        popQuickReply.setQuickReply(mReplies);
        popQuickReply.show(mRecyclerView, originalContentHeigh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on the first non-zero width only, when the view's width can be passed to the
        // emotion panel; the group size is 14, or 6 in burn mode.
        if (w != 0 && !mIsEmotionInited) {
            mIsEmotionInited = true;
            int groupSize = 14;
            if(mBurnManager.isBurn()){
                groupSize = 6;
            }
            mEmotionView.init(groupSize, new IEmotionEventV2() {
                @Override
                public void onEmotionSend(String $encode, int pWidth, int pHeight, long pSize) {
                    Logger.d("TEST", $encode);
                    if (!TextUtils.isEmpty($encode)) { // gif
                        String filePath = EmotionManager.getInstance().decodePic($encode);
                        String extName = null;
                        if(!TextUtils.isEmpty(filePath) && (filePath.startsWith("file://") || filePath.startsWith("assets://"))){
                            extName = AudioFileUtils.getFileType(filePath);
                        }

                        if (TextUtils.isEmpty(extName)) {
                            extName = "png";
                        }
                        JSONObject json = new JSONObject();
                        try {
                            json.put("SMILEY_ID", $encode);
                            json.put("WIDTH", pWidth);
                            json.put("HEIGHT", pHeight);
                            json.put("SIZE", pSize);
                            json.put("MIME", extName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            sendGifSmileyMsg(json.toString());
                        } catch (IMException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, mEtText, getWidth());
        }
    }

    public void setTextChangeCallback(final Action0 action0) {
        mTextChangeCallback = action0;
    }

    public void setIsBirthdayUser(boolean isBirthdayUser) {
        mIsBirthdayUser = isBirthdayUser;
    }

    /**
     * A null drawable keeps the current cursor; otherwise the EditText's internal editor gets the
     * same drawable in both slots of its cursor array, and any reflection failure is only printed.
     */
    private void refreshCursorDrawable(Drawable cursorDrawable){
        if(cursorDrawable == null){
            return ;
        }
        try {
            Field editorField =
                ReflectionUtils.getDeclaredField(mEtText, "mEditor");
            if (editorField != null) {
                editorField.setAccessible(true);
                Object editorValue = editorField.get(mEtText);
                Drawable[] drawbles = new Drawable[]{cursorDrawable,cursorDrawable};
                ReflectionUtils.setFieldValue(editorValue, "mCursorDrawable", drawbles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned action stores the camera Uri that getCameraFile and onSaveInstanceState later
     * use.
     */
    public Action1<Uri> getCameraAction() {
        return new Action1<Uri>() {
            @Override
            public void call(Uri uri) {
                setImageUri(uri);
            }

            public void setImageUri(Uri imageUri) {
                mImageUri = imageUri;
            }
        };
    }

    public Action0 getShakeAction() {
        return new Action0() {
            @Override
            public void call() {
                // The first shake is always handed over; after that one within 10000 ms shows a
                // toast: last at 30000 and now 35000 gives 5000, blocked, while now 41000 gives
                // 11000, sent.
                if(mLastShakeTime == 0){
                    sendShakeMessage();
                }else{
                    if(Math.abs(System.currentTimeMillis() - mLastShakeTime) < SHAKE_DURATION){
                        ToastUtils.display(getContext(), R.string.im_chat_attach_shake_invalid);
                    }else {
                        sendShakeMessage();
                    }

                }
            }
        };
    }

    public EditText getEditText() {
        return mEtText;
    }
}
