/*
 * Turns a rich-text message, stored as HTML, into a Spanned with inline images and shows it in two
 * passes. The first pass runs synchronously and uses images already in the image loader's memory
 * cache, or a placeholder for the rest. The second pass runs on an io thread, loads each image
 * with loadImageSync, and swaps in the finished text on the main thread. Both passes go through
 * getRichSpan, which parses mRawMsg and asks a RichImageGetter for each image's drawable. Small
 * GIFs become animated drawables that redraw through DrawableCallback and the View. Image spans
 * are clickable and open every image of the message in a photo pager.
 */
package com.nd.module_im.im.widget.chat_listitem.item_presenter.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerFragment;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.photoviewpager.longclick.PluginPictureLongClickListener;
import com.nd.android.sdp.photoviewpager.longclick.pojo.QRDetectClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.SaveClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.SystemShareClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.ViewInBrowseClickItem;
import com.nd.module_im.IMConst;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.im.util.FileUtils;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy.ITextStragedy;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy.TextReceiveStragedy;
import com.nd.module_im.im.widget.chat_listitem.item_presenter.itemStragedy.TextSendStragedy;
import com.nd.sdp.android.common.res.utils.CommonSkinUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.droidsonroids.gif.GifDrawableBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 富文本显示逻辑控制器
 */
public class RichItemPresenter {
    /**
     * Minimum and maximum image bounds come from dimension resources and are read once in the
     * constructor; getRichSpan clamps the size along the longer side to them.
     */
    private final int mMinImgHeight;
    private final int mMinImgWidth;
    private View mView;
    private Context mContext;
    /**
     * Raw HTML of the message on display. setText compares against it to skip redundant work, and
     * getRichSpan reads it directly, so it must be set before either pass runs.
     */
    private String mRawMsg;
    /**
     * Chosen once in the constructor from the sender flag; it supplies the link colour resource
     * for every span this presenter builds.
     */
    private final ITextStragedy mTextStragedy;

    /**
     * Host of the rich text. The three drawable methods receive forwarded animation callbacks, and
     * getMessageText must return the Spannable last set, because PicClickableSpan reads its spans
     * back from it.
     */
    public static interface View {
        void setMessage(Spanned msg);

        void setTextLinkColor(Spanned msg, @ColorInt int color);

        void invalidateDrawable(Drawable drawable);

        void scheduleDrawable(Drawable drawable, Runnable what, long when);

        void unscheduleDrawable(Drawable drawable, Runnable what);

        CharSequence getMessageText();
    }

    /**
     * Background image-loading run for the current message; replaced on each new setText and
     * cancelled by cancel.
     */
    private Subscription mSubscription;

    /**
     * Held here because a drawable keeps only a weak reference to its callback.
     */
    private final DrawableCallback mDrawableCallback = new DrawableCallback();

    private int mMaxImgHeight;
    private int mMaxImgWidth;

    /**
     * bSelf true selects the send strategy, false the receive strategy; only the link colour
     * differs between them here.
     */
    public RichItemPresenter(Context context, RichItemPresenter.View view, boolean bSelf) {
        mContext = context;
        mView = view;

        mMaxImgHeight = mContext.getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_max_height);
        mMaxImgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_max_width);
        mMinImgHeight = mContext.getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_min_height);
        mMinImgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.im_chat_rich_img_min_width);

        if (bSelf) {
            mTextStragedy = new TextSendStragedy();
        }else{
            mTextStragedy = new TextReceiveStragedy();
        }
    }

    /**
     * set富文本消息内容
     *
     * @param msg 消息实体
     */
    public void setText(ISDPMessage msg) {

        // The same raw message returns at once, so rebinding an unchanged item neither flickers
        // nor reloads images. cancel does not clear mRawMsg, so after a cancel the same message is
        // not reloaded either.
        if (msg.getRawMessage().equals(mRawMsg)) {
            return;
        }
        mRawMsg = msg.getRawMessage();
        // 先设置缓存中已经有的图片, 以及异形图的占位图
        SpannableStringBuilder text = getRichSpan(new RichImageGetter() {
            @Override
            public Drawable getImageDrawable(String src, int width, int height) {
                // Only bitmaps already in memory are used here, so this first pass does no I/O.
                // The first cached bitmap for the URI is taken, whatever its size.
                MemoryCache memCache = ImageLoader.getInstance().getMemoryCache();
                List<Bitmap> bmps = MemoryCacheUtils.findCachedBitmapsForImageUri(src, memCache);
                Drawable drawable;
                if (bmps != null && !bmps.isEmpty()) {
                    Bitmap image = bmps.get(0);
                    drawable = new BitmapDrawable(mContext.getResources(), image);
                } else {
                    // Images not yet cached show the normal placeholder until the second pass
                    // replaces it.
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.general_picture_normal);
                }
                return drawable;
            }
        });

        // 显示富文本
        mView.setMessage(text);
        // 异步加载图片后, 重新显示富文本并动态显示gif
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mSubscription = Observable.create(new Observable.OnSubscribe<Spanned>() {
            @Override
            public void call(Subscriber<? super Spanned> subscriber) {
                SpannableStringBuilder span = getRichSpan(new RichImageGetter() {
                    @Override
                    public Drawable getImageDrawable(String src, int width, int height) {
                        Drawable drawable = null;
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheOnDisk(true)
                                .cacheInMemory(true)
                                .build();
                        Logger.d("RicheItemPresenter", "begin load image url=" + src);
                        // A blocking load at the computed display size, which is why the whole
                        // pass runs on Schedulers.io(). The options also store the image in the
                        // disk and memory caches, so the next first pass can find it in memory.
                        Bitmap cacheBitmap = ImageLoader.getInstance().loadImageSync(src,
                                new ImageSize(width, height),
                                options);

                        if (cacheBitmap != null) {
                            File src_file = ImageLoader.getInstance().getDiskCache().get(src);
                            if (null != src_file && src_file.exists()) {
                                Logger.d("RicheItemPresenter", "end load image file=" + src_file.getAbsolutePath());
                                // Only GIF files under 50 KB (51200 bytes) are animated; larger
                                // GIFs and every other file show the decoded bitmap. If the GIF
                                // fails to decode, the drawable stays null and the image gets the
                                // error drawable.
                                if (FileUtils.isGifFile(src_file.getAbsolutePath()) && src_file.length() < (50 * 1024L)) {
                                    try {
                                        drawable = new GifDrawableBuilder().from(src_file).build();
                                        // Without this callback the GIF's frame updates would
                                        // reach no view, and the animation would not advance on
                                        // screen.
                                        drawable.setCallback(mDrawableCallback);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    drawable = new BitmapDrawable(mContext.getResources(), cacheBitmap);
                                }
                            } else {
                                drawable = new BitmapDrawable(mContext.getResources(), cacheBitmap);
                            }
                        } else {
                            // A null return makes getRichSpan show the error drawable with no
                            // click span, so this image is left out of the photo pager.
                            Logger.w("RichItemPresenter", String.format("drawable:null src:%s", src));
                        }

                        return drawable;
                    }
                });
                subscriber.onNext(span);
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Spanned>() {
                    @Override
                    public void call(Spanned span) {
                        mView.setMessage(span);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    @NonNull
    private SpannableStringBuilder getRichSpan(RichImageGetter imageGetter) {
        SpannableStringBuilder span;
        try {
            String rawMsg = mRawMsg;
            // Encoded carriage returns are turned into <br> before parsing, so they render as line
            // breaks inside text elements.
            Document doc = Jsoup.parse(rawMsg.replaceAll("&#x0D;", "<br>"));
            Element body = doc.body();
            Element root = body.child(0);
            Elements children = root.children();
            span = new SpannableStringBuilder();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Element elem = children.get(i);
                String tag = elem.tagName();
                if ("img".equals(tag)) {
                    // Each image starts on its own line: a newline is inserted unless the previous
                    // element's inner HTML already ends in <br>.
                    if (i > 0){
                        Element pre = children.get(i - 1);
                        boolean bEndWithChangeLine = pre.html().endsWith("<br>");
                        if (!bEndWithChangeLine) {
                            span.append("\n");
                        }
                    }
                    // A single space carries the ImageSpan and the click span, covering the range
                    // [begin, begin + 1).
                    int begin = span.length();
                    span.append(" ");
                    int end = begin + 1;
                    String origin_src = elem.attr("src");
                    // The original src is kept for the click span; the display uses the
                    // thumbnail-sized URL.
                    String src = IMStringUtils.getFullImageUrl(origin_src, IMConst.DEFAULT_THUMB_SIZE);
                    // A missing or non-numeric size attribute leaves the size at 0.
                    long fileSize = 0L;
                    try {
                        fileSize = Long.parseLong(elem.attr("size"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Dimensions default to 1. If the height parses but the width does not, the
                    // parsed height is kept while the real width and height stay 1.
                    int height = 1;
                    int width = 1;
                    int realWidth = 1;
                    int realHeight = 1;
                    try {
                        height = Integer.parseInt(elem.attr("height"));
                        width = Integer.parseInt(elem.attr("width"));
                        realWidth = width;
                        realHeight = height;
                    } catch (NumberFormatException e) {
                        Logger.w(getClass().getName(), "wrong height");
                    }

                    // For positive sizes this is simply width > height; a square image goes to the
                    // vertical branch.
                    boolean bHorizantal = width / (float) height > (float) height / width;
                    if (bHorizantal) {
                        // The longer side is clamped to the range set by the dimension resources,
                        // and the other side is scaled by the real aspect ratio. With an assumed
                        // max width of 300, an 800x400 image becomes 300 wide and 400/800*300 =
                        // 150 high. The minimum check runs second, so it wins if the minimum
                        // exceeds the maximum.
                        if (width == 0 || width > mMaxImgWidth) {
                            width = mMaxImgWidth;
                        }

                        if (width == 0 || width < mMinImgWidth) {
                            width = mMinImgWidth;
                        }
                        height = (int) ((float) realHeight / realWidth * width);
                    } else {
                        // Same clamping for portrait images. With an assumed max height of 300, a
                        // 400x800 image becomes 300 high and 400/800*300 = 150 wide.
                        if (height == 0 || height > mMaxImgHeight) {
                            height = mMaxImgHeight;
                        }

                        if (height == 0 || height < mMinImgHeight) {
                            height = mMinImgHeight;
                        }

                        width = (int) ((float) realWidth / realHeight * height);
                    }
                    // Called with the scaled size, so both passes request and bound the image at
                    // the same dimensions.
                    Drawable drawable = imageGetter.getImageDrawable(src, width, height);
                    if (drawable != null) {
                        // The bounds set the space the ImageSpan takes in the text, whatever the
                        // bitmap's own size.
                        drawable.setBounds(0, 0, width, height);
                        ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        span.setSpan(imgSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The click span is attached only to images that produced a drawable;
                        // error images are not clickable.
                        PicClickableSpan clickableSpan = new PicClickableSpan(origin_src, fileSize);
                        span.setSpan(clickableSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // The error drawable gets the same bounds, so the layout does not jump
                        // between passes.
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.general_picture_error);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, width, height);
                            ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            span.setSpan(imgSpan, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    boolean isLast = (i == size - 1);
                    // A newline also follows each image unless it is the last element or the next
                    // one already begins with <br>.
                    if (!isLast && !children.get(i + 1).html().startsWith("<br>")) {
                        span.append("\n");
                    }
                } else {
                    // Html.fromHtml gets the element's inner HTML, so the element's own tag and
                    // attributes are dropped.
                    span.append(Html.fromHtml(elem.html()));
                }
            }
            // The link colour is pushed to the view on every build, in both passes.
            int linkColor = CommonSkinUtils.getColor(mContext,mTextStragedy.getLinkColor(mContext));
            mView.setTextLinkColor(span, linkColor);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("RichItemPresenter", e.getMessage());
            span = new SpannableStringBuilder();
        }
        return span;
    }

    /**
     * Stops only the background image load; the text already shown stays, and mRawMsg is kept.
     */
    public void cancel() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Lets both passes share one layout routine while choosing differently where drawables come
     * from: memory cache or blocking load.
     */
    private interface RichImageGetter {
        Drawable getImageDrawable(String src, int width, int height);
    }

    /**
     * Marks one image character and remembers its original src and size; the src is also how the
     * clicked image is found among all images in the message.
     */
    private class PicClickableSpan extends ClickableSpan {

        private final String imageSrc;
        private final long fileSize;

        public PicClickableSpan(String src, long size) {
            imageSrc = src;
            fileSize = size;
        }

        @Override
        public void onClick(android.view.View widget) {
            // A non-null tag on the widget uses up this click: the tag is cleared and nothing
            // opens.
            if (widget.getTag() != null) {
                widget.setTag(null);
            } else {
                ArrayList<PicInfo> imgSrcList = new ArrayList<>();
                int index = 0;
                // 通过rich msg 获取图片信息
                Spannable buffer = (Spannable) mView.getMessageText();
                // All image spans are read back from the text on display, so the pager lists every
                // clickable image in the message, in the order getSpans returns them.
                PicClickableSpan[] piccSpans = buffer.getSpans(0, buffer.length(), PicClickableSpan.class);
                for (int i = 0; i < piccSpans.length; i++) {
                    PicClickableSpan span = piccSpans[i];
                    // Each pager entry shows the thumbnail URL as its preview and loads the
                    // large-size URL.
                    String thumbSrc = IMStringUtils.getFullImageUrl(span.imageSrc, IMConst.DEFAULT_THUMB_SIZE);
                    String usedSrc = IMStringUtils.getFullImageUrl(span.imageSrc, IMConst.DEFAULT_BIG_SIZE);
                    imgSrcList.add(PicInfo.newBuilder().previewUrl(thumbSrc)
                            .url(usedSrc)
                            .build());
                    // The start index is the last span whose src equals this one, so with
                    // duplicate images the pager opens at the last copy.
                    if (imageSrc.equals(span.imageSrc)) {
                        index = i;
                    }
                }
                // The context must be a FragmentActivity, or this cast throws.
                PhotoViewPagerFragment fragment = PhotoViewPagerManager.startView((FragmentActivity) mContext, null, imgSrcList, index, null);
                // Long-pressing a picture in the pager offers browse, save, share and QR-detect
                // actions.
                PluginPictureLongClickListener longClickListener = new PluginPictureLongClickListener.Builder()
                        .addLongClickItem(new ViewInBrowseClickItem())
                        .addLongClickItem(new SaveClickItem())
                        .addLongClickItem(new SystemShareClickItem())
                        .addLongClickItem(new QRDetectClickItem())
                        .build();
                fragment.setOnPictureLongClickListenerV2(longClickListener);
            }
        }
    }

    /**
     * Forwards a drawable's redraw and scheduling requests to the View, which lets animated GIF
     * frames refresh the text on screen.
     */
    private class DrawableCallback implements Drawable.Callback {

        @Override
        public void invalidateDrawable(Drawable who) {
            mView.invalidateDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            mView.scheduleDrawable(who, what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            mView.unscheduleDrawable(who, what);
        }
    }
}
