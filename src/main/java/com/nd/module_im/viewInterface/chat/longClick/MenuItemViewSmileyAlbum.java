/*
 * Offers opening the album of a picture message whose original picture url uses the smiley scheme.
 * On click it navigates to the emotion mall's album page and passes that url as a query parameter.
 * isEnable stores the message for onClick, so it must be called first.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.net.Uri;

import com.nd.smartcan.appfactory.AppFactory;

import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import com.nd.module_im.R;

import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

/**
 * Long-click item that opens the emotion-mall album of a smiley picture (shown when the mall is there).
 */
public class MenuItemViewSmileyAlbum implements IChatListLongClickMenu {

    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        return ctx.getString(R.string.im_chat_view_smiley_album);
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (message == null || message.isBurn()) {
            return false;
        }
        mMessage = message;
        String url = message instanceof IPictureMessage && ((IPictureMessage) message).getOriPicture() != null
                ? ((IPictureMessage) message).getOriPicture().getUrl() : null;
        return url != null && url.startsWith("smiley://");
    }

    @Override
    public void onClick(Context context) {
        if (context == null || mMessage == null) {
            return;
        }
        // Uri.encode escapes the url, so its own ':', '/' and any '&' stay inside the single url
        // parameter.
        AppFactory.instance().goPage(context, "cmp://com.nd.social.emotionmall/album?url="
                + Uri.encode(((IPictureMessage) mMessage).getOriPicture().getUrl()));
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MenuItemViewSmileyAlbum)) {
            return super.equals(o);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
