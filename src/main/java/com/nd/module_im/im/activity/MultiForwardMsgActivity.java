/*
 * Shows a list of forwarded chat messages in a vertical list, either as a preview of messages
 * about to be sent or as the contents of a combined message opened elsewhere. The static start
 * overloads pack the title and messages into the intent, and onCreate binds the views and then
 * calls initData. initData either reads the list straight from the intent or fetches it
 * asynchronously from the combined message. Both paths end in setListData, which checks each
 * entry, sets time dividers, builds the adapter and sets the subtitle. The menu and presenter
 * callbacks handle forwarding the combined message again and saving or deleting its collection
 * entry.
 */
package com.nd.module_im.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.adapter.MultiForwardMsgAdapter;
import com.nd.module_im.im.presenter.IMultiMsgCollectPresenter;
import com.nd.module_im.im.presenter.impl.MultiMsgCollectPresenter;
import com.nd.module_im.im.util.MessageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ForwardMessage;
import nd.sdp.android.im.sdk.im.message.IAssociateMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ForwardMessageFetcher;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MultiForwardMsgActivity extends BaseIMCompatActivity implements IMultiMsgCollectPresenter.IView{

    private static final String PARAM_TITLE = "preview_title";
    private static final String PARAM_MSGS = "msgs";
    private static final String PARAM_IS_PREVIEW = "is_preview";
    private static final String PARAM_MSG = "associate_msg";
    private static final String PARAM_SOURCE_ID = "source_id";
    /**
     * Each loaded message carries this extra with value "true" before it reaches the adapter.
     */
    public static final String MULTI_FORWARD_SHOW_NAME = "multi_forward_show_name";

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MultiForwardMsgAdapter mAdapter;
    private ImageView mTvForward;
    private IMultiMsgCollectPresenter mCollectPresenter;
    private MaterialDialog mProgressDialog;
    /**
     * Set only on the non-preview path, so it stays null in preview mode; onCreateOptionsMenu uses
     * that to decide whether to show a menu at all.
     */
    private IAssociateMessage mAssociateMessage;
    /**
     * A non-empty value means the message was opened from a saved collection entry, which shows
     * delete instead of collect in the menu.
     */
    private String mCollectSourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_multi_forward_msg);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        setSupportActionBar(mToolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.rvMessages);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mTvForward = (ImageView) findViewById(R.id.tvForward);
        // The presenter reports progress and delete results back through the IView methods this
        // activity implements.
        mCollectPresenter = new MultiMsgCollectPresenter(this);

        // Must run after the views above are bound, since both branches touch mTvForward,
        // mProgressBar or the recycler view.
        initData();
    }

    @Override
    protected void initTheme() {
        setTheme(R.style.im_chat_IMModuleTheme_Normal);
    }

    private void initData() {

        Intent intent = getIntent();
        String title = intent.getStringExtra(PARAM_TITLE);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setTitle(title);

        // True only when launched through the ArrayList overload of start, which sets this flag
        // together with the chat target extras.
        if (intent.getBooleanExtra(PARAM_IS_PREVIEW, false)){//是否是从发送消息框中点进来的
            mTvForward.setVisibility(View.VISIBLE);
            mTvForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将转发的对象发送给某人
                    Bundle bundle = getIntent().getExtras();
                    // These keys are written by the preview start overload after merging the
                    // caller's bundle, and the whole extras bundle is passed on to the forward
                    // call.
                    String chatType = bundle.getString("chatType");
                    EntityGroupType chatTp = EntityGroupType.getType(chatType);
                    SelectContactManager.forwardMsg(bundle, chatTp, bundle.getString("contactId"), bundle.getString("conversationId"), bundle.getString("name"), v.getContext());
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // In this mode the extra holds the ArrayList given to the preview start overload, so
            // the cast yields that list.
            Serializable msgs= intent.getSerializableExtra(PARAM_MSGS);
            List<ForwardMessage> forwardMessages=(List<ForwardMessage>)msgs;
            setListData(forwardMessages);
        } else {//从其他地方跳进来的（发送消息框外的）
            mAssociateMessage = (IAssociateMessage) intent.getSerializableExtra(PARAM_MSG);
            // The progress bar is hidden again by the error handler or by the completion action; a
            // successful emission alone does not hide it.
            mProgressBar.setVisibility(View.VISIBLE);
            //获取复合消息中的转发消息
            ForwardMessageFetcher.fetchForwardMessages(mAssociateMessage)
                    .compose(this.getActivityLifecycleProvider().<List<ForwardMessage>>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<List<ForwardMessage>>() {
                        // Results are delivered on the main thread, so setListData can touch views
                        // directly; bindToLifecycle ties the subscription to the activity's
                        // lifecycle.
                        @Override
                        public void call(List<ForwardMessage> messages) {
                            onMessagesLoaded(messages);
                        }

                        public void onMessagesLoaded(List<ForwardMessage> forwardMessages){
                            setListData(forwardMessages);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onLoadError(throwable);
                        }

                        // A failed fetch leaves the list empty and only hides the progress bar,
                        // with no message to the user.
                        public void onLoadError(Throwable throwable){
                            throwable.printStackTrace();
                            // can not fetch forward messages
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
        }

        //是否收藏过的判断
        mCollectSourceId = intent.getStringExtra(PARAM_SOURCE_ID);
    }

    /**
     * An empty list returns at once, leaving no adapter set and no subtitle.
     */
    private void setListData(List<ForwardMessage> forwardMessages) {
        if (forwardMessages.size() == 0) {
            return;
        }
        // Entries with no SDP message must have a custom type of exactly two parts split on "|":
        // "a|b" passes, while "a" or "a|b|c" closes the activity without showing anything.
        for (ForwardMessage forwardMessage : forwardMessages) {
            ISDPMessage sdpMessage = forwardMessage.getMessage();
            if (sdpMessage == null) {
                String customType = forwardMessage.getCustomType();
                String[] customTypes = customType.split("\\|");
                if (customTypes.length != 2) {
                    finish();
                    return;
                }
            } else {
                sdpMessage.addExtValue(MULTI_FORWARD_SHOW_NAME, "true", false);
            }
        }

        // Dividers are set before the adapter is built, so the first bind already sees them.
        setTimeDivider(forwardMessages);

        mAdapter = new MultiForwardMsgAdapter(this, forwardMessages);
        mRecyclerView.setAdapter(mAdapter);
        // The subtitle range comes from the first and last entries that have an SDP message,
        // skipping custom-type entries at either end.
        ISDPMessage firstMsg = null;
        for (int i = 0; i < forwardMessages.size(); i++) {
            ISDPMessage temp = forwardMessages.get(i).getMessage();
            if (temp != null) {
                firstMsg = temp;
                break;
            }
        }

        ISDPMessage lastMsg = null;
        for (int i = forwardMessages.size() - 1; i >= 0; i--) {
            ISDPMessage temp = forwardMessages.get(i).getMessage();
            if (temp != null) {
                lastMsg = temp;
                break;
            }
        }

        // Both are null together when no entry has an SDP message; the title is then left without
        // a subtitle.
        if (firstMsg == null || lastMsg == null) {
            return;
        }

        long startTime = firstMsg.getTime();
        long endTime = lastMsg.getTime();
        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setSubtitle(MessageUtils.getMessageTime(startTime) + "~" + MessageUtils.getMessageTime(endTime));
    }

    /**
     * 打开转发消息页面
     */
    public static void start(@NonNull Context context, @NonNull String previewTitle, @NonNull IAssociateMessage message, @NonNull String sourceId) {
        Intent intent = new Intent(context, MultiForwardMsgActivity.class);
        intent.putExtra(PARAM_TITLE, previewTitle);
        // In this overload the same message object is written under both keys; the non-preview
        // path in initData reads only the PARAM_MSG key.
        intent.putExtra(PARAM_MSG, message);
        intent.putExtra(PARAM_MSGS, message);
        intent.putExtra(PARAM_SOURCE_ID, sourceId);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above but without a source id, so the menu offers collect rather than
     * delete.
     */
    public static void start(@NonNull Context context, @NonNull String previewTitle, @NonNull IAssociateMessage message) {
        Intent intent = new Intent(context, MultiForwardMsgActivity.class);
        intent.putExtra(PARAM_TITLE, previewTitle);
        intent.putExtra(PARAM_MSG, message);
        intent.putExtra(PARAM_MSGS, message);
        context.startActivity(intent);
    }

    public static void start(@NonNull Activity context, @NonNull Bundle bundle, @NonNull String previewTitle, @NonNull ArrayList<ForwardMessage> forwardMessages, EntityGroupType chatType, String contactId, String conversationId, String name){
        Intent intent = new Intent(context, MultiForwardMsgActivity.class);
        intent.putExtra(PARAM_TITLE, previewTitle);
        intent.putExtra(PARAM_MSGS, forwardMessages);
        intent.putExtra(PARAM_IS_PREVIEW, true);
        // The caller's bundle is merged first, so the chat target keys written next replace any
        // entries with the same names in it.
        intent.putExtras(bundle);
        intent.putExtra("chatType",chatType.getTypeString());
        // String.valueOf turns a null contactId into the text "null".
        intent.putExtra("contactId", String.valueOf(contactId));
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("name", name);
        // Started for a result with request code 0; the forward button returns RESULT_OK once the
        // messages are handed on.
        context.startActivityForResult(intent, 0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Walks the messages in order, passing a running time value from one to the next, starting at
     * 0, and skips entries without an SDP message.
     */
    private void setTimeDivider(List<ForwardMessage> forwardMessages) {

        long lastTimeValue = 0;

        for (int i = 0; i < forwardMessages.size(); i++) {
            ForwardMessage forwardMessage = forwardMessages.get(i);
            ISDPMessage msg = forwardMessage.getMessage();
            if(msg == null){
                continue;
            }


            // Clears any divider left from an earlier pass, so calling this twice on the same
            // messages does not stack old markers.
            msg.removeExtraValue("timeDivider", false);

            lastTimeValue = MessageUtils.setTimeExtraValue(msg, lastTimeValue);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated in preview mode, where mAssociateMessage is null.
        if (mAssociateMessage != null) {
            getMenuInflater().inflate(R.menu.im_chat_multi_msg_menu, menu);
            MenuItem collectMenuItem = menu.findItem(R.id.chat_menu_collection);
            MenuItem deleteMenuItem = menu.findItem(R.id.chat_menu_delete);
            // Collect needs both an unsaved message and collection enabled in the component
            // config; when both fail, neither collect nor delete is shown.
            collectMenuItem.setVisible(TextUtils.isEmpty(mCollectSourceId) && IMComConfig.isCollectionAvailable());
            deleteMenuItem.setVisible(!TextUtils.isEmpty(mCollectSourceId));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Forward returns true without passing the item to the superclass; collect and delete fall
        // through to it and return its result.
        boolean isGoOn = true;
        if (item.getItemId() == R.id.chat_menu_forward) {
            forwardMsg();
        } else {
            //收藏或者删除收藏
            if (item.getItemId() == R.id.chat_menu_collection) {
                mCollectPresenter.collect(this, mAssociateMessage);
            } else if (item.getItemId() == R.id.chat_menu_delete) {
                delete();
            }
            isGoOn = super.onOptionsItemSelected(item);
        }
        return isGoOn;
    }

    /**
     * 删除收藏
     */
    private void delete() {
        // Asks for confirmation first; the presenter's delete runs only from the positive button.
        new MaterialDialog.Builder(this).title(R.string.im_chat_collection)
                .content(R.string.im_chat_ensure_delete)
                .positiveText(R.string.im_chat_agree)
                .negativeText(R.string.im_chat_button_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The outcome comes back through onDeleteSuccess or onDeleteFaild, and the
                        // presenter may wrap the call with showPending and dismissPend.
                        mCollectPresenter.delete(MultiForwardMsgActivity.this, mCollectSourceId);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Returns true when cloning fails, and in that case no contact picker opens; returns false
     * after starting the picker with the cloned copy.
     */
    private boolean forwardMsg() {
        ISDPMessage forwardMsg;
        try {
            forwardMsg = SDPMessageFactory.cloneMessage(mAssociateMessage);
        } catch (IMException e) {
            e.printStackTrace();
            return true;
        }

        // The analytics event fires only after a successful clone.
        EventAspect.triggerEvent("IM_talk_news", "转发");
        SelectContactManager.startSelectContactActivityByForward(MultiForwardMsgActivity.this, forwardMsg);
        return false;
    }

    @Override
    public void showPending(int resId) {
        // Each call builds a new dialog and replaces the field, so dismissPend closes only the
        // most recent one.
        mProgressDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .cancelable(false)
                .content(resId)
                .show();
    }

    @Override
    public void dismissPend() {
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDeleteSuccess() {
        // The toast uses the application context, and the activity closes right after it is shown.
        ToastUtils.display(getApplicationContext(), R.string.im_chat_delet_success);
        finish();
    }

    @Override
    public void onDeleteFaild(Throwable e) {
        ToastUtils.display(this, R.string.im_chat_delet_faild);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is null when the list was empty or never loaded, so it is only released when
        // one was created.
        if (mAdapter != null){
            mAdapter.onDestroy();
        }
    }
}
