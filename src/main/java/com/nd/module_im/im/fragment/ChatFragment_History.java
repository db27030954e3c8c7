/*
 * Shows one conversation's message history in a RecyclerView and pages it from the server in both
 * directions. The conversation id and an optional target message id come from the arguments, and
 * the first page is requested through the presenter. When scrolling stops, another page is
 * requested: older at the top after a downward drag, newer at the bottom. Results return through
 * onMessageGet, which drops duplicates and superseded replace messages, merges the rest into the
 * shared sdpMessages list and widens the mLocalMin/mLocalMax id window. The header and footer
 * views double as in-flight flags, so each direction has at most one pending request.
 */
package com.nd.module_im.im.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.adapter.MessageHistoryAdapter;
import com.nd.module_im.im.presenter.IChatFragment_HistoryPresenter;
import com.nd.module_im.im.presenter.impl.ChatFragment_HistoryPresenter;
import com.nd.module_im.im.util.MessageUtils;
import com.nd.module_im.im.util.PhotoViewExtraDownloader;
import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;

import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 历史消息界面
 */
public class ChatFragment_History extends AbstractChatFragment implements IChatFragment_HistoryPresenter.IView {

    /**
     * Created in initOtherParams only after the conversation is found; it stays null if the
     * fragment finishes early.
     */
    private ChatFragment_HistoryPresenter mPresenter;

    public static final String KEY_MIN_ID = "min";
    public static final String KEY_MAX_ID = "max";
    public static final String KEY_MSG_ID = "msgId";
    private static final int PAGE_SIZE = 10;
    /**
     * Id window already covered, in both directions. initLocalMsgId resets it to sentinels, it is
     * saved in onSaveInstanceState, and it supplies the start ids for scroll paging.
     */
    private long mLocalMax;
    private long mLocalMin;
    /**
     * 最顶端的消息
     */
    protected ISDPMessage mFirstVisibleMessage;

    /**
     * Direction of the last finished touch gesture, set in onTouchUp and read by the scroll
     * listener to choose older or newer.
     */
    private boolean mIsPullDown;
    /**
     * -1 means no press has been recorded since the last release.
     */
    private int mLastDownY = -1;
    /**
     * Visible only while a request in that direction is pending; getMoreMessage reads this as its
     * guard.
     */
    private View mHeaderView;
    private View mFooterView;

    private PhotoViewExtraDownloader mPhotoViewDownload;

    @Override
    protected void initView() {
        super.initView();
        mHeaderView = findViewById(R.id.llGetEarlier);
        mFooterView = findViewById(R.id.llGetNewer);

        listView = (RecyclerView) findViewById(R.id.lv_message_history);
        // Hides the soft keyboard on any touch. Returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtil.hideSoftInput(getActivity());
                return false;
            }
        });
    }

    @Override
    protected void initOtherParams(Bundle savedInstanceState) {
        mConversationId = getArguments().getString("CONVERSATION_ID");
        // getLong gives 0 when the key is absent, and 0 is treated below as "start from the newest
        // messages".
        long targetMessageId = getArguments().getLong(KEY_MSG_ID);
        // Bounds are reset first so that restored values, if any, override the sentinels.
        initLocalMsgId();

        if (savedInstanceState != null) {
            // The saved id is used only when the arguments supplied none.
            if (savedInstanceState.containsKey("CONVERSATION_ID") && TextUtils.isEmpty(mConversationId)) {
                mConversationId = savedInstanceState.getString("CONVERSATION_ID");
            }
            if (savedInstanceState.containsKey("msg")) {
                // A restored list is reused as it is, so the first-page request below is skipped.
                sdpMessages = (ArrayList<ISDPMessage>) savedInstanceState.getSerializable("msg");
            }
            if (savedInstanceState.containsKey(KEY_MAX_ID)) {
                mLocalMax = savedInstanceState.getLong(KEY_MAX_ID);
            }
            if (savedInstanceState.containsKey(KEY_MIN_ID)) {
                mLocalMin = savedInstanceState.getLong(KEY_MIN_ID);
            }
        }

        mConversation = _IMManager.instance.getConversation(mConversationId);
        // Returns before the presenter and adapter exist, so nothing below may be relied on after
        // a failed lookup.
        if (mConversation == null) {
            getActivity().finish();
            ToastUtils.display(getActivity(), R.string.im_chat_conversation_init_id_fail);
            return;
        }

        mPresenter = new ChatFragment_HistoryPresenter(this);

        if (sdpMessages == null) {
            sdpMessages = new ArrayList<>();
        }

        // The adapter shares the sdpMessages list itself, so every later change to the list must
        // be followed by notifyDataSetChanged.
        adapter = new MessageHistoryAdapter(getActivity(), sdpMessages);
        adapter.setOnAudioClick(this);
        mPhotoViewDownload = new PhotoViewExtraDownloader(getContext());
        adapter.setPhotoViewExtraDownloader(mPhotoViewDownload);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(manager);
        listView.addOnScrollListener(scrollListener);

        listView.setAdapter(adapter);
        // Both indicators start hidden; otherwise the guard in getMoreMessage would block the
        // first request.
        hideFooterAndHeader();

        // Long.MAX_VALUE with isGetOlder true asks for the page older than everything, which is
        // the newest page.
        if (sdpMessages.size() == 0) {
            if (targetMessageId == 0) {
                getMoreMessage(Long.MAX_VALUE, PAGE_SIZE, true);
            } else {
                getMoreMessage(targetMessageId, PAGE_SIZE, true);
            }
        }

        super.initOtherParams(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_MAX_ID, mLocalMax);
        outState.putLong(KEY_MIN_ID, mLocalMin);
    }

    /**
     * On success, restores the view: it scrolls to the anchor's new index at the old top offset,
     * or to the last message when there is no anchor. It always hides both indicators, which also
     * releases the guard in getMoreMessage.
     */
    protected void notifyToResult(boolean isSuccess) {
        if (isSuccess) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            if (mFirstVisibleMessage != null) {
                // Keeps the anchor message in place. Example: pulled down at position 0, then 10
                // older messages are inserted, so the anchor is now at index 10, which is
                // scrolled to with the old top offset.
                int index = sdpMessages.indexOf(mFirstVisibleMessage);
                View v = listView.getChildAt(0);
                layoutManager.scrollToPositionWithOffset(index, v == null ? 0 : v.getTop());
            } else {
                layoutManager.scrollToPosition(sdpMessages.size() - 1);
            }
            notifyDataSetChanged();
        }
        hideFooterAndHeader();
    }

    @Override
    protected void onTouchDown(Rect rect, int x, int y) {
        mLastDownY = y;
    }

    @Override
    protected void onTouchUp(Rect rect, int x, int y) {
        // A release lower on screen than the press counts as a pull down. Example: press at y=300,
        // release at y=420 gives true. Resetting to -1 means a release without a recorded press
        // keeps the previous direction.
        if (mLastDownY > -1) {
            mIsPullDown = y > mLastDownY;
            mLastDownY = -1;
        }
    }

    /**
     * 在服务端获取更多的消息
     *
     * @param min 要开始获取的消息ID
     * @param limit 要获取的消息条数
     * @param isGetOlder 是否获取比min更老的消息
     */
    protected void getMoreMessage(long min, int limit, final boolean isGetOlder) {
        // Without a network, no indicator is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) { // 无网络
            ToastUtils.display(getActivity(), R.string.im_chat_network_invalid);
        } else {
            // A visible indicator for the same direction means a request is still pending, so this
            // one is dropped.
            if ((isGetOlder && (mHeaderView.getVisibility() == View.VISIBLE))
                    || (!isGetOlder && (mFooterView.getVisibility() == View.VISIBLE))) { // 已经显示了获取更多会话的提示
                Logger.d(ChatFragment_History.class.getSimpleName(), "getMore conflict");
                return;
            }
            // The indicator marks the request as pending until notifyToResult hides it.
            showGetMoreView(isGetOlder);
            mPresenter.getMoreMessages(min, limit, isGetOlder);
        }

    }

    @Override
    public void onMessageGet(Conversation.ConversationSyncResult result) {
        // A missing result only hides the indicators; the list and bounds are untouched.
        if (result == null || result.messages == null) {
            notifyToResult(false);
            return;
        }
        if (checkEmptyResult(result)) {// 返回为空，如果服务端有更多的消息，继续获取下一页
            return;
        }
        boolean isGetOlder = false;
        boolean isGetNewer = false;

        // 过滤掉已存在消息及重复的replace消息
        ArrayList<ISDPMessage> filterMessages = new ArrayList<>();
        // The direction is inferred from the returned ids, not from the request. On the first page
        // both bounds are sentinels, so both flags become true and the newer branch wins,
        // appending the page.
        for (ISDPMessage message : result.messages){
            // isUselessReplaceMessage may also remove an older copy from sdpMessages as a side
            // effect.
            if (!sdpMessages.contains(message) && !isUselessReplaceMessage(message)){
                filterMessages.add(message);
            }

            // 如果获取到的消息比当前最大的还大，说明要获取更新的消息;判断当前获取到的消息是不是比本地的连续
            // 如果小于本地最小的，说明要获取比本地更老的消息
            long msgId = message.getMsgId();
            if (!isGetNewer && msgId > mLocalMax) {
                isGetNewer = true;
            }
            if (!isGetOlder && msgId < mLocalMin) {
                isGetOlder = true;
            }
        }
        // Bounds widen from the result's startSeq (upper) and endSeq (lower), not from the message
        // ids. Example: mLocalMax 50 and startSeq 60 give 60.
        mLocalMax = Math.max(result.startSeq, mLocalMax);
        mLocalMin = Math.min(result.endSeq, mLocalMin);

        // Sorted by the messages' natural order before being merged at either end.
        Collections.sort(filterMessages);
        if (isGetNewer) { // 是要获取更新的
            // Time grouping continues from the last shown message, or from 0 when the list is
            // empty.
            long timeTemp = 0;
            if (!sdpMessages.isEmpty()) {
                timeTemp = sdpMessages.get(sdpMessages.size() - 1).getTime();
            }
            setTimeString(timeTemp, filterMessages);
            // 追加最新的消息
            sdpMessages.addAll(filterMessages);
            notifyToResult(true);
        } else if (isGetOlder) { // 是要获取更老的
            // 第一条消息的时间戳要显示
            setTimeString(0, filterMessages);
            // 插入更老的消息
            sdpMessages.addAll(0, filterMessages);
            notifyToResult(true);
        } else { // 没有获取到更多的消息
            // "No more" is toasted only when there is already something on screen.
            if (sdpMessages.size() > 0) {
                ToastUtils.display(getActivity(), R.string.im_chat_history_no_more);
            }
            notifyToResult(false);
        }
    }

    @Override
    public Conversation getConversation() {
        return mConversation;
    }

    /**
     * 检查返回的消息列表是否为空，为空且服务端边界超出本地边界时继续获取
     *
     * @param result 从服务器拉取回来的结果
     * @return 是否已继续获取
     */
    private boolean checkEmptyResult(Conversation.ConversationSyncResult result) {
        // 先让进度条不转
        notifyToResult(false);
        // 处理网络可能不返回消息列表的问题,
        if (result.messages == null || result.messages.size() == 0) {
            // An empty page whose server startSeq lies beyond the local max moves the max there
            // and asks for newer messages from it. Example: mLocalMax 40, startSeq 55 gives a new
            // fetch from 55. The notifyToResult(false) call above has already hidden the
            // indicators, so this fetch passes the guard. Returning true stops onMessageGet.
            if (mLocalMax < result.startSeq) {
                mLocalMax = result.startSeq;
                getMoreMessage(result.startSeq, PAGE_SIZE, false);
                return true;
            }
            // The same applies on the older side, using endSeq as the new lower bound.
            if (mLocalMin > result.endSeq) {
                mLocalMin = result.endSeq;
                getMoreMessage(result.endSeq, PAGE_SIZE, true);
                return true;
            }
        }

        // A non-empty page, or an empty one inside the bounds, falls through. An empty one then
        // ends in the "no more" branch of onMessageGet.
        return false;
    }

    /**
     * Messages without a replace id are always kept. Otherwise the incoming message is dropped if
     * the existing message with the same replace id has a higher id; if not, the existing one is
     * removed from sdpMessages so the incoming one takes its place.
     */
    private boolean isUselessReplaceMessage(ISDPMessage message) {
        boolean isUseless = false;
        String replaceId = message.getReplaceId();
        if (!TextUtils.isEmpty(replaceId)) {
            ISDPMessage messageToReplace = getExistReplaceMessage(replaceId, sdpMessages);
            if (messageToReplace != null) {
                if (messageToReplace.getMsgId() > message.getMsgId()) { // 比已存在的还旧，不显示
                    isUseless = true;
                } else {
                    // 移除旧的，显示新的
                    sdpMessages.remove(messageToReplace);
                }
            }
        }
        return isUseless;
    }

    /**
     * Returns the first match by replace id, or null for a null or empty list, an empty id, or no
     * match.
     */
    private ISDPMessage getExistReplaceMessage(String replaceId, ArrayList<ISDPMessage> list) {
        ISDPMessage message = null;
        if (list == null || list.isEmpty() || TextUtils.isEmpty(replaceId)) {
            return message;
        }
        for (ISDPMessage msg : list) {
            if (replaceId.equals(msg.getReplaceId())) {
                message = msg;
                break;
            }
        }
        return message;
    }

    /**
     * 设置获取更多历史消息
     *
     * @param isGetOlder 是否获取更旧的消息
     */
    private void showGetMoreView(boolean isGetOlder) {
        Logger.d("showGetMoreView", "showGetMoreView");
        if (isGetOlder) {
            if (mHeaderView != null) mHeaderView.setVisibility(View.VISIBLE);
        }
        else {
            // For newer requests the list also jumps to its last item.
            if (mFooterView != null) mFooterView.setVisibility(View.VISIBLE);

            if (adapter != null) {
                listView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    private void hideFooterAndHeader() {
        Logger.d("showGetMoreView", "hideFooterAndHeader");
        if (mHeaderView != null) mHeaderView.setVisibility(View.GONE);
        if (mFooterView != null) mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Handles a result that carries a positive message id.
            if (requestCode == 4099) {
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    long selectMsgId = bundle.getLong(KEY_MSG_ID);
                    if (selectMsgId > 0) {
                        //点击历史查询消息跳转到当前界面，展示对应消息
                        mFirstVisibleMessage = null;
                        initLocalMsgId();
                        sdpMessages.clear();
                        notifyDataSetChanged();
                        getMoreMessage(selectMsgId, PAGE_SIZE, true);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mPhotoViewDownload != null) {
            // The downloader is released before the base class tears down.
            mPhotoViewDownload.onDestory();
        }
        super.onDestroy();
    }

    /**
     * SDP服务端拉取回来的时间戳较多，特进行分组显示
     * 根据上一条消息，判断是否显示(很多拉取到的消息，设置了同一时间戳，这里只显示一个时间戳）
     *
     * @param lastTime    上一条消息的时间戳
     * @param sdpMessages 本次拉取到的消息（按顺序）
     */
    private void setTimeString(long lastTime, ArrayList<ISDPMessage> sdpMessages) {
        // Each message that needs a time is passed, with the current reference time, to
        // MessageUtils.setTimeExtraValue, and the return value becomes the new reference. Skipped
        // messages leave the reference unchanged.
        long temp = lastTime;
        for (ISDPMessage sdpMessage : sdpMessages) {
            if (MessageUtils.isNoNeedShowTime(sdpMessage)) {
                continue;
            }
            temp = MessageUtils.setTimeExtraValue(sdpMessage, temp);
        }
    }

    private void initLocalMsgId() {
        // Sentinels chosen so the first result's values widen both bounds.
        mLocalMin = Long.MAX_VALUE;
        mLocalMax = Long.MIN_VALUE;
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                // 滚动停止时，下拉加载更老的历史，上拉加载更新的消息
                case RecyclerView.SCROLL_STATE_IDLE:
                    Logger.d("history", "SCROLL_STATE_IDLE:" +  mIsPullDown);
                    // An empty list is never paged by scrolling.
                    if (adapter == null || adapter.getItemCount() == 0) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (mIsPullDown) {
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        if (firstVisibleItem == 0) {
                            // A lowest loaded id of 1 is taken as the start of the history. Older
                            // requests begin at mLocalMin - 1 so the lowest loaded id is not
                            // fetched again.
                            if (mLocalMin == 1) {
                                ToastUtils.display(getContext(), R.string.im_chat_history_no_more);
                                return;
                            }
                            // The anchor is recorded before the request so notifyToResult can keep
                            // it in place.
                            updateFirstVisibleMessage(layoutManager);
                            getMoreMessage(mLocalMin - 1, PAGE_SIZE, true);
                        }
                    } else {
                        int lastIndex = layoutManager.findLastVisibleItemPosition();
                        // Newer paging starts only when the last item is visible, and it starts
                        // from mLocalMax.
                        if (lastIndex + 1 == adapter.getItemCount()) {
                            updateFirstVisibleMessage(layoutManager);
                            getMoreMessage(mLocalMax, PAGE_SIZE, false);
                        }
                    }
                    break;
                default:break;
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        /**
         * 更新最顶端的消息
         *
         * @param layoutManager 消息列表
         */
        private void updateFirstVisibleMessage(LinearLayoutManager layoutManager) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // With nothing visible the position is -1, so the anchor is cleared and notifyToResult
            // scrolls to the end instead.
            if (firstVisibleItem > -1 && firstVisibleItem < sdpMessages.size()) {
                mFirstVisibleMessage = sdpMessages.get(firstVisibleItem);
            } else {
                mFirstVisibleMessage = null;
            }
        }
    };
}
