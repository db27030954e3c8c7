/*
 * Bottom-menu entry that opens the collection send page through AppFactory for a result, so the
 * chosen item comes back to the hosting Activity under request code 27.
 */
package com.nd.module_im.viewInterface.chat.bottomMenu;

import android.app.Activity;
import android.content.Context;

import com.nd.android.sdp.im_plugin_sdk.IBottomFunction;
import com.nd.module_im.R;
import com.nd.sdp.android.common.res.StyleUtils;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.vm.PageUri;

public class BottomFunction_Collection implements IBottomFunction {
    public static final String URL_COLLECTION_SEND_PAGE = "cmp://com.nd.social.collection/collection_send_page";

    private boolean isClickEnable = true;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_collection);
    }

    @Override
    public int getAppResId() {
        return R.drawable.chat_bottom_icon_collection;
    }

    @Override
    public void onClick(final Context context) {
        if (isClickEnable) {
            isClickEnable = false;
        }
        // A themed wrapper Context is unwrapped to its Activity, because getActivityContext must
        // return an Activity for the result to be delivered.
        Activity activity = StyleUtils.contextThemeWrapperToActivity(context);
        goCollectionSendPage(activity);
    }

    /**
     * 前往收藏界面进行选择
     * */
    private void goCollectionSendPage(Activity pActivity) {
        AppFactory.instance().goPageForResult(new PageUri(URL_COLLECTION_SEND_PAGE),
                new ICallBackListener() {
                    @Override
                    public int getRequestCode() {
                        // The host Activity's result handling must test for this same value to
                        // recognise the collection reply.
                        return 27;
                    }

                    @Override
                    public Activity getActivityContext() {
                        return pActivity;
                    }
                });
    }
}
