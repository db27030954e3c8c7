/*
 * Chat screen for system and agent contacts, built on ChatFragment by overriding its hooks.
 * initConversation reuses a known conversation or builds one from the contact's entity type, and
 * specialProcess claims control messages before the base class sees them. The bottom menu is left
 * empty, and names are read from the agent contact cache. initActivityEvent registers a broadcast
 * receiver that onDestroy unregisters. The options menu turns the detail item into a clear-history
 * action that opens a confirmation dialog.
 */
package com.nd.module_im.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.android.common.widget.recorder.library.AudioRecordManager;
import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.im.util.ThemeUtils;
import com.nd.module_im.viewInterface.chat.bottomMenu.IChatBottomFactory;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.IControlMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * 系统消息聊天
 *
 */
public class ChatFragment_System extends ChatFragment {

    /**
     * Created and registered in initActivityEvent and null until then, which is why onDestroy
     * checks it before unregistering.
     */
    private BroadcastReceiver mBroadcastReceiver; // 消息广播

    @Override
    protected void initConversation(String contactId) {
        // Looks the conversation up by the passed contactId; only when none exists is one built
        // from the entity type of mContactId.
        mConversation = _IMManager.instance.getConversation(contactId);
        if (mConversation == null) {
            // The false argument asks for the non-group type; when no type matches, APP_AGENT is
            // the fallback, so getConversation is always called on some entity.
            MessageEntity type = MessageEntity.getType(mContactId, false);
            if (type == null) {
                type = MessageEntity.APP_AGENT;
            }
            mConversation = type.getConversation(mContactId);
        }
        // Runs on both branches, after mConversation has been set.
        afterInitConversation();
    }

    /**
     * Does nothing, so a call from the base class opens no detail screen; the detail menu item is
     * repurposed in onOptionsItemSelected.
     */
    @Override
    protected void gotoDetail() {

    }

    @Override
    protected boolean specialProcess(ISDPMessage msg) {
        // Control messages return true here without reaching the base implementation; every other
        // message is handled by ChatFragment.
        if (msg instanceof IControlMessage) {
            return true;
        }
        return super.specialProcess(msg);
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected boolean isSupportLift() {
        return false;
    }

    @Override
    protected IChatBottomFactory getBottomMenusFactory() {
        return new IChatBottomFactory() {
            @NonNull
            @Override
            public List<IBottomFunction> getMenus(@NonNull Conversation conversation) {
                // A new empty list on each call, so no bottom functions are offered whatever the
                // conversation is.
                return new ArrayList<IBottomFunction>();
            }
        };
    }

    @Override
    protected ContactCacheType getContactCacheType() {
        return ContactCacheType.AGENT;
    }

    private void deleteHistory() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.im_chat_clear_chat_history)
                .content(R.string.im_chat_sure_clear_chat_history).positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Playback is stopped before the list is emptied so audio from a message that
                // disappears from the screen does not keep playing.
                AudioRecordManager.stopPlayer();
                mConversation.isMuted();
                // Only the in-memory message list is cleared and the adapter refreshed;
                // removeMoreProgressBar(true) also drops the load-more indicator.
                mSdpMessages.clear();
                mAdapter.notifyDataSetChanged();
                mAdapter.removeMoreProgressBar(true);
            }
        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void initActivityEvent() {
        super.initActivityEvent();
        // 初始化广播接收器
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String contactId = intent.getStringExtra("RESULT_CONTACT_ID");
                    // When mContactId is set, broadcasts for other contacts are ignored; with
                    // mContactId null every broadcast is accepted.
                    if (mContactId != null && !mContactId.equals(contactId)) {
                        return;
                    }
                    String conversationId = intent
                            .getStringExtra("RESULT_CONVERSATION_ID");
                    // The received id becomes the global current chat conversation id; it is null
                    // if the intent carries no such extra.
                    IMGlobalVariable.setCurrChatConversationId(conversationId);

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GET_CONVERSATION_ID");
        // Registered on the activity, so the receiver stays active until onDestroy unregisters it
        // through the same activity.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Reuses the detail item from the base menu, swapping in a skinned trash icon and a
        // clear-history title.
        final MenuItem item = menu.findItem(R.id.chat_menu_detail);
        ThemeUtils.setMenuIconFromSkin(item, R.drawable.general_top_icon_trash_android);
        item.setTitle(R.string.im_chat_clear_history);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;

        // The detail item opens the clear-history confirmation and reports the event handled;
        // other items fall through to the base class.
        if (menuItem.getItemId() == R.id.chat_menu_detail)
        {
            deleteHistory();
        }
        else
        {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }
}
