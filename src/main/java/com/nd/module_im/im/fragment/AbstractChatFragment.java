/*
 * Base fragment for a read-only message list. onActivityCreated calls initView and then
 * initOtherParams, and by then the subclass must have set listView and sdpMessages, because
 * initOtherParams uses both at once. The base wires audio playback for the list's voice items and
 * reports where each touch on the list goes down and up. It also saves the conversation ID and
 * messages on state save and stops playback on destroy.
 */
package com.nd.module_im.im.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nd.module_im.R;
import com.nd.module_im.common.fragment.BaseIMFragment;
import com.nd.module_im.common.helper.AudioPlayInfo;
import com.nd.module_im.common.helper.MultiAudioPlayerHelper;
import com.nd.module_im.im.adapter.SDPMessageAdapter;
import com.nd.module_im.im.widget.chat_listitem.ChatItemView_Audio;

import java.util.ArrayList;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * A read-only list of a conversation's messages (the server history): the subclass finds its views in initView,
 * sets the conversation, list and adapter in initOtherParams, and hears where the finger goes down and up.
 */
public abstract class AbstractChatFragment extends BaseIMFragment implements ChatItemView_Audio.OnAudioClick {

    protected RecyclerView listView;
    /**
     * Set by the subclass; notifyDataSetChanged does nothing while it is null.
     */
    protected SDPMessageAdapter adapter;
    /**
     * An ArrayList, so it can be put into the saved-state Bundle as Serializable; the audio helper
     * is built on this same list.
     */
    protected ArrayList<ISDPMessage> sdpMessages;
    protected Conversation mConversation;
    protected String mConversationId;
    /**
     * Created in initOtherParams, so onAudioClick before that would throw.
     */
    private MultiAudioPlayerHelper mAudioPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_chat_fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must exist before initOtherParams registers the touch listener on
        // listView.
        initView();
        initOtherParams(savedInstanceState);
    }

    protected void initView() {
    }

    /** Called by the subclass once its list is set: the list's touches go to onTouchDown and onTouchUp. */
    protected void initOtherParams(Bundle savedInstanceState) {
        // Built on the current sdpMessages reference; replacing the field later leaves the helper
        // on the old list.
        mAudioPlayer = new MultiAudioPlayerHelper(sdpMessages);
        final Rect rect = new Rect();
        listView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Refreshed on every event, so the rect stays right after the list moves or
                // resizes. Raw coordinates are used because they are on the same screen scale as
                // the global rect.
                rv.getGlobalVisibleRect(rect);
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onTouchDown(rect, (int) e.getRawX(), (int) e.getRawY());
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTouchUp(rect, (int) e.getRawX(), (int) e.getRawY());
                }
                // Never intercepts: the rows still get every touch, and the listener only
                // observes.
                return false;
            }
        });
    }

    protected void onTouchDown(Rect rect, int x, int y) {
    }

    protected void onTouchUp(Rect rect, int x, int y) {
    }

    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAudioClick(AudioPlayInfo info) {
        // Compared before stopping; once stopped, the playing info would no longer match.
        boolean isNewPlay = !info.equals(mAudioPlayer.getPlayingInfo());
        MultiAudioPlayerHelper.stopPlay();
        // Tapping the item that is playing only stops it. Tapping another stops the current one
        // and starts the new one.
        if (isNewPlay) {
            mAudioPlayer.play(getActivity(), info);
        }
        // Rebinds every row so the voice items can redraw their playing state.
        notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ID is saved under "CONVERSATION_ID" even when null. The messages go under "msg" only
        // when the list exists.
        outState.putString("CONVERSATION_ID", mConversationId);
        if (sdpMessages != null) {
            outState.putSerializable("msg", sdpMessages);
        }
    }

    @Override
    public void onDestroy() {
        // Playback is static, so it is stopped here or it would go on after the screen closes.
        MultiAudioPlayerHelper.stopPlay();
        super.onDestroy();
    }
}
