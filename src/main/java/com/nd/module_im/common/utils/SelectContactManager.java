/*
 * Builds SelectContactActivity intents for forwarding a message, sharing a file or QR picture, or
 * running a caller's action on a picked person, and opens the chosen contact's chat once the
 * picker calls back. picker sets the search types, which carry the action classes ForwardToPerson
 * and ForwardToGroup. The REPOST_* extras put here come back to those classes as the picker's
 * bundle and go on through forwardMsg into the chat intent. start decides between a launch that
 * returns a result and a plain one.
 */
package com.nd.module_im.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.im.fragment.ChatFragment;
import com.nd.module_im.im.fragment.ChatFragment_Group;
import com.nd.module_im.im.fragment.ChatFragment_P2P;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.module_im.search_v2.pojo.GroupResult;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.type.GroupType;
import com.nd.module_im.search_v2.type.ISearchType;
import com.nd.module_im.search_v2.type.PersonType;

import java.util.ArrayList;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Starts the contact picker (SelectContactActivity) to send something to the picked person or group: a message
 * to forward, a file, a QR code picture, or to run a given action on the picked contact. The picked contact's chat
 * then opens with what to send in its arguments (ChatFragment.REPOST_*, sent by ChatFragment.disposeRepost).
 */
public final class SelectContactManager {

    private SelectContactManager() {
    }

    /** Sends what the picker's extras carry to the picked person. */
    public static class ForwardToPerson implements OnSearchResultClick<PersonResult> {
        @Override
        public void onClick(View view, PersonResult result, Bundle bundle) {
            // The person's id and conversation id go to forwardMsg unchanged, and P2P selects the
            // one-to-one chat fragment.
            forwardMsg(bundle, EntityGroupType.P2P, result.getId(), result.getConvId(), result.getNickname(),
                    view.getContext());
        }
    }

    /** Sends what the picker's extras carry to the picked group. */
    public static class ForwardToGroup implements OnSearchResultClick<GroupResult> {
        @Override
        public void onClick(View view, GroupResult result, Bundle bundle) {
            forwardMsg(bundle, EntityGroupType.GROUP, result.getId(), result.getConvId(), result.getName(),
                    view.getContext());
        }
    }

    /** The picker of a person, or a group (its subtype), to send to. */
    private static Intent picker(Context context, String title) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(SelectContactActivity.PARAM_TITLE, title);
        // PersonType travels as an intent extra, so it carries the action's class, which the
        // picker runs on a tapped person. The group subtype does the same for groups.
        intent.putExtra(SelectContactActivity.PARAM_SEARCH_TYPE, new PersonType(ForwardToPerson.class));
        ArrayList<ISearchType> subtypes = new ArrayList<>();
        subtypes.add(new GroupType(ForwardToGroup.class));
        intent.putExtra(SelectContactActivity.PARAM_SUB_SEARCHTYPE, subtypes);
        return intent;
    }

    public static void startSelectContactActivityByForward(Context context, ISDPMessage message) {
        // A repostType of -1 means a plain forward, and a requestCode of -1 means a launch with no
        // result.
        startSelectContactActivityByForward(context, message, -1, -1);
    }

    public static void startSelectContactActivityByForward(Context context, ISDPMessage message, int repostType) {
        startSelectContactActivityByForward(context, message, repostType, -1);
    }

    /** Forwards the message (repostType ChatFragment.REPOST_TYPE_*, -1: a forward). */
    public static void startSelectContactActivityByForward(Context context, ISDPMessage message, int repostType,
                                                           int requestCode) {
        Intent intent = picker(context, context.getString(R.string.im_chat_forward));
        // Only forwards set PARAM_NEED_FILE_ASSITANCE; send never sets it.
        intent.putExtra(SelectContactActivity.PARAM_NEED_FILE_ASSITANCE, true);
        // Any negative repostType, not only -1, becomes REPOST_TYPE_FORWARD; zero or more is
        // passed through as given.
        intent.putExtra(ChatFragment.REPOST_TYPE, repostType < 0 ? ChatFragment.REPOST_TYPE_FORWARD : repostType);
        intent.putExtra(ChatFragment.REPOST_CONTENT_TYPE, message.getContentType());
        // The message goes as its toString text, and the content type beside it tells the
        // receiving chat what kind of content that text is.
        intent.putExtra(ChatFragment.REPOST_DATA, message.toString());
        start(context, intent, requestCode);
    }

    public static void startSelectContactActivityBySendFile(Activity activity, String path) {
        send(activity, ContentType.FILE.getStringValue(), path);
    }

    public static void startSelectContactActivityBySendQRCode(Activity activity, String path) {
        send(activity, ContentType.PICTURE.getStringValue(), path);
    }

    /**
     * File and QR code sharing differ only in content type: both send the path with
     * REPOST_TYPE_SEND and never wait for a result.
     */
    private static void send(Activity activity, String contentType, String path) {
        Intent intent = picker(activity, activity.getString(R.string.im_chat_share));
        intent.putExtra(ChatFragment.REPOST_TYPE, ChatFragment.REPOST_TYPE_SEND);
        intent.putExtra(ChatFragment.REPOST_CONTENT_TYPE, contentType);
        intent.putExtra(ChatFragment.REPOST_DATA, path);
        start(activity, intent, -1);
    }

    /** The picker of a person, whom the action (an OnSearchResultClick of PersonResult) is run on. */
    @SuppressWarnings("unchecked")
    public static void startSelectContactActivityWithAction(Activity activity, String title, Class<?> action) {
        // Unlike picker, this sets no group subtype, so only persons can be picked. The cast does
        // not check the class, so the caller must pass an OnSearchResultClick of PersonResult.
        Intent intent = new Intent(activity, SelectContactActivity.class);
        intent.putExtra(SelectContactActivity.PARAM_TITLE, title);
        intent.putExtra(SelectContactActivity.PARAM_SEARCH_TYPE,
                new PersonType((Class<? extends OnSearchResultClick<PersonResult>>) action));
        start(activity, intent, -1);
    }

    private static void start(Context context, Intent intent, int requestCode) {
        // A result is asked for only when requestCode is zero or more and the context is an
        // Activity; a non-negative code with any other context starts plainly and no result
        // returns. Example: requestCode 5 from an application context takes the else branch and
        // adds FLAG_ACTIVITY_NEW_TASK.
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** Opens the chat of the contact with the bundle (what to send: ChatFragment.REPOST_*, "multi_msg"). */
    public static void forwardMsg(Bundle bundle, EntityGroupType type, String contactId, String convId,
                                  String name, Context context) {
        // GROUP selects ChatFragment_Group; every other type, P2P included, selects
        // ChatFragment_P2P.
        Class<? extends ChatFragment> chat = type == EntityGroupType.GROUP ? ChatFragment_Group.class
                : ChatFragment_P2P.class;
        Intent intent = ActivityUtil.getChatIntent(context, contactId, convId, name, chat);
        if (bundle != null) {
            // The bundle is copied so that removing keys leaves the picker's own bundle as it was.
            Bundle extras = new Bundle(bundle);
            // The search types are dropped so the chat intent does not carry the picker's own
            // settings.
            extras.remove(SelectContactActivity.PARAM_SEARCH_TYPE);
            extras.remove(SelectContactActivity.PARAM_SUB_SEARCHTYPE);
            intent.putExtras(extras);
            // These are put after putExtras, so they replace any same keys the bundle carried.
            // With a null bundle, the chat opens with only what getChatIntent set and nothing to
            // send.
            intent.putExtra(ChatFragment.CHAT_CONTACT_ID, contactId);
            intent.putExtra(ChatFragment.CHAT_CONVID, convId);
            intent.putExtra(ChatFragment.CHAT_NAME, name);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
