package com.nd.module_im.viewInterface.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.nd.module_im.chatfilelist.activity.ChatFileListActivity;
import com.nd.module_im.chatfilelist.activity.ChatFileListActivity_Group;
import com.nd.module_im.m3.M3Tests;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;
import com.nd.module_im.viewInterface.chat.longClick.IChatListLongClickMenu;
import com.nd.module_im.viewInterface.chat.longClick.MessageLongClickMenuFactory;
import com.nd.module_im.viewInterface.chat.topMenu.ChatTopMenuManager;
import com.nd.module_im.viewInterface.chat.topMenu.IChatTopMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.enumConst.MessageStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

/** The chat's menus: the top menu of each chat type and what its entry opens; a message's long-press menu and its copy. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {

    private static String keys(List<IChatTopMenu> menus) {
        StringBuilder sb = new StringBuilder();
        for (IChatTopMenu menu : menus) {
            sb.append(menu.getSortName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void topMenusOfGroupAndPersonChats() throws Exception {
        M3Tests.start();
        assertEquals("file forum history notice setting", keys(ChatTopMenuManager.getInstance().buildChatTopMenu(MessageEntity.GROUP)));
        assertEquals("file history picture setting", keys(ChatTopMenuManager.getInstance().buildChatTopMenu(MessageEntity.PERSON)));

        Conversation group = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation("gc7", "7007", EntityGroupType.GROUP);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ChatTopMenuManager.getInstance().buildChatTopMenu(MessageEntity.GROUP).get(0).onClick(chat, group);
        Intent files = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatFileListActivity_Group.class.getName(), files.getComponent().getClassName());
        assertEquals(7007L, files.getLongExtra(ChatFileListActivity.EXTRA_CONTACT_ID, 0));
        assertEquals("gc7", files.getStringExtra(ChatFileListActivity.EXTRA_CONVERSATION_ID));
    }

    @Test
    public void longPressMenuOfAReceivedTextAndItsCopy() throws Exception {
        M3Tests.start();
        SDPMessageImpl text = (SDPMessageImpl) SDPMessageFactory.createTextMessage("meet at nine");
        text.setConversationId("pc7");
        text.setSender("30008");
        text.setStatus(MessageStatus.RECEIVED);
        ChatMultiCheckCallback multi = new ChatMultiCheckCallback() {
            public void openMultiCheck() { }
            public void check(ISDPMessage message) { }
            public void unCheck(ISDPMessage message) { }
        };
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        List<IChatListLongClickMenu> items = MessageLongClickMenuFactory.getInstance().buildMenuItems(text, multi);
        StringBuilder labels = new StringBuilder();
        for (IChatListLongClickMenu item : items) {
            labels.append(item.getLabel(chat)).append('|');
        }
        assertEquals("Copy|Forward|Share|Delete|More|", labels.toString());

        items.get(0).onClick(chat);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
