/*
 * One entry of an article message. It is a plain serializable holder with public fields, so
 * callers set and read the fields directly; nothing checks for nulls.
 */
package nd.sdp.android.im.sdk.im.message;

import java.io.Serializable;

import nd.sdp.android.im.sdk.im.file.IPictureFile;

/**
 * 图文消息中的一条图文
 */
public class ArticleItem implements Serializable {

    /**
     * 点击后跳转的地址
     */
    public String href;

    public String title;

    public String subTitle;

    public String summary;

    /**
     * 封面图片
     */
    public IPictureFile pictureFile;
}
