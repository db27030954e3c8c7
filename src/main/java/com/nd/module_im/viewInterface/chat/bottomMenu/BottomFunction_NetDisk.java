/*
 * Bottom-menu entry that picks a file from the network disk. It first rejects a session whose
 * title is still empty. It then records an analytics event and opens the netdisk page through
 * AppFactory, returning the choice to the hosting Activity under request code 26. The conversation
 * is fixed at construction and used only for the title check.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.vm.PageUri;

import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSession;

public class BottomFunction_NetDisk implements IBottomFunction {

    /**
     * The query string asks the netdisk page for its single-choice list mode.
     */
    public static final String URL_CHOOSE_FILE_FROM_NETDISK = "cmp://com.nd.social.netdisk/netdisk_main?netdisk_key_file_list_activity_mode=netdisk_key_single_choice";

    private boolean isClickEnable = true;

    @NonNull
    private Conversation mConversation;

    public BottomFunction_NetDisk(@NonNull Conversation conversation) {
        this.mConversation = conversation;
    }

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_attach_net_disk);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_cloud;
    }

    @Override
    public void onClick(final Context context) {
        // Only a ConversationSession has a title to check; other conversation types go straight to
        // the picker. An empty title, such as "" for a session not yet set up, shows a toast and
        // returns before the event is recorded or any page opens.
        if (mConversation instanceof ConversationSession) {
            if (TextUtils.isEmpty(((ConversationSession) mConversation).getTitle())) {
                ToastUtils.display(context, R.string.im_chat_conversation_init_id_fail);
                return ;
            }
        }

        if (isClickEnable) {
            isClickEnable = false;
        }

        EventAspect.triggerEvent("IM_talk_input", "发送云盘文件");

        // The page result is routed to this Activity, so a themed wrapper context is unwrapped
        // first.
        Activity activity = StyleUtils.contextThemeWrapperToActivity(context);
        selectFileFromNetDisk(activity);
    }

    /**
     * 前往网盘进行选择
     * */
    private void selectFileFromNetDisk(Activity pActivity) {
        AppFactory.instance().goPageForResult(new PageUri(URL_CHOOSE_FILE_FROM_NETDISK),
                new ICallBackListener() {
                    @Override
                    public int getRequestCode() {
                        return 26;
                    }

                    @Override
                    public Activity getActivityContext() {
                        return pActivity;
                    }
                });
    }
}
