/*
 * Long-click menu item that shares a text or picture message to other apps through the system
 * chooser. isEnable accepts text and rich messages whose flattened text is non-empty and any
 * picture message, skipping those for which isBurn() is true, and stores the message. onClick
 * flattens text with MessageUtils.rich2Text, and shareText decodes emotion codes before calling
 * CommonUtils.shareContent. sharePicture finds a local file for the original picture and sends it
 * with ACTION_SEND. getLabel fills mLabel, which both paths use as chooser title and subject, so
 * it must run before onClick.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.module_im.IMConst;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.im.util.MessageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import nd.sdp.android.im.core.im.util.AudioFileUtils;
import nd.sdp.android.im.sdk.im.enumConst.ContentType;
import nd.sdp.android.im.sdk.im.file.IPictureFile;
import nd.sdp.android.im.sdk.im.message.IPictureMessage;
import nd.sdp.android.im.sdk.im.message.IRichMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.ITextMessage;

public class MenuItemShare implements IChatListLongClickMenu {

    private static final String ND_IM_TEXT = "content";
    /**
     * Filled only by getLabel; until then both share paths pass null as title and subject.
     */
    private String mLabel;
    private ISDPMessage mMessage;

    @Override
    public String getLabel(Context ctx) {
        mLabel = ctx.getString(R.string.im_chat_share);
        return mLabel;
    }

    private void shareText(String msg, Context context) {

        // Emotion codes in the text are decoded to text form before the text leaves the app.
        String tipText = EmotionManager.getInstance().decodeToText(context, msg);
        CommonUtils.shareContent(context, tipText, mLabel, mLabel);
    }

    private void sharePicture(IPictureMessage msg, Context context) {
        if (msg == null || msg.getOriPicture() == null || context == null) {
            return;
        }

        IPictureFile file = msg.getOriPicture();
        String filePath = file.getPath();

        // When there is no local path or the file is gone, the image loader's disk cache entry for
        // the full-size URL is tried; if that file is absent too, filePath becomes null and a
        // toast is shown.
        if (filePath == null || !new File(filePath).exists()) {
            String picUrl = IMStringUtils.getFullImageUrl(file.getUrl(), IMConst.DEFAULT_BIG_SIZE);
            filePath = ImageLoader.getInstance().getDiskCache().get(picUrl).getAbsolutePath();
            if (!new File(filePath).exists()) {
                filePath = null;
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.display(context, R.string.im_chat_org_file_not_exist);
            return;
        }
        // Give the file an extension that matches its MIME type
        if (file.getMimeType() != null && !filePath.endsWith(file.getMimeType())) {
            // The original file is kept and copied under the suffixed name only when that copy is
            // missing, so repeated shares reuse it. Example: if getMimeType() returns "png",
            // "/x/abc" becomes "/x/abc.png".
            String oldPicFileName = filePath;
            filePath += "." + file.getMimeType();
            if (!new File(filePath).exists()) {
                AudioFileUtils.copyFile(oldPicFileName, filePath);
            }
        }

        // The file scheme makes Uri.parse yield a file URI for EXTRA_STREAM.
        if (!filePath.startsWith("file://")) {
            filePath = "file://" + filePath;
        }


        Uri uri = Uri.parse(filePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, mLabel);
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, mLabel));

    }

    @Override
    public void onClick(Context context) {

        EventAspect.triggerEvent("IM_talk_news", "分享");

        // Only text, rich and picture messages are shared; any other stored message, or none,
        // makes the click do nothing.
        if (mMessage instanceof ITextMessage || mMessage instanceof IRichMessage) {
            String result = MessageUtils.rich2Text(mMessage);


            shareText(result, context);

        } else if (mMessage instanceof IPictureMessage) {

            sharePicture((IPictureMessage) mMessage, context);
        }
    }

    @Override
    public boolean isEnable(ISDPMessage message) {
        if (null == message || message.isBurn()) {
            return false;
        }

        boolean result = false;

        mMessage = message;

        String contentType = message.getContentType();
        ContentType type = ContentType.getTypeByString(contentType);

        // Text and rich messages need non-empty flattened text. Pictures are accepted without
        // checking their files, which sharePicture checks at click time.
        if ((type == ContentType.TEXT) || type == ContentType.RICH) {

            String text = MessageUtils.rich2Text(mMessage);
            if (!TextUtils.isEmpty(text)) {

                result = true;
            }

        } else if (type == ContentType.PICTURE) {

            result = true;

        }

        return result;
    }


}
