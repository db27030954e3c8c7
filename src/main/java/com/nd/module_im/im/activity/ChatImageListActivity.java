/*
 * Shows a four-column grid of the picture and video thumbnails in one conversation and opens a
 * tapped one in a full-screen photo pager. getPictureList reads the conversation's picture records
 * on an IO thread, drops mall emoticons when the smiley mall is enabled, turns each record into a
 * VideoInfo or PicInfo, and hands the list to the main thread, where it replaces mPicInfos and the
 * adapter's list. An IM observer set up in initEvent reruns that query whenever a message is
 * received, sent, changed or fails. onDestroy removes the observer, releases the downloader and
 * cancels the stored query. The pager calls back getPreviewView to find the visible grid ImageView
 * whose tag matches a preview URL.
 */
package com.nd.module_im.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.sdp.common.photoviewpager.PhotoViewOptions;
import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.pojo.Info;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.android.sdp.common.photoviewpager.pojo.VideoInfo;
import com.nd.android.sdp.im.common.emotion.library.EmotionManager;
import com.nd.android.sdp.photoviewpager.longclick.PluginPictureLongClickListener;
import com.nd.android.sdp.photoviewpager.longclick.pojo.QRDetectClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.SaveClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.SystemShareClickItem;
import com.nd.android.sdp.photoviewpager.longclick.pojo.ViewInBrowseClickItem;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.im.util.PhotoViewExtraDownloader;
import com.nd.module_im.im.util.PictureKeyMessageUtil;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.im.messageImpl.PictureRecord;
import nd.sdp.android.im.core.orm.message.PictureDao;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.ConnectionObserver;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会话中图片列表
 */
public class ChatImageListActivity extends BaseIMCompatActivity implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, com.nd.android.sdp.common.photoviewpager.Callback {
    /** 会话Id */
    public static final String INTENT_KEY_CONVERSATIONID = "key_conversationId";
    /** 要查询的图片的索引值 */
    public static final String KEY_POSITION = "key_position";
    /** 会话Id */
    private String mConversationId;
    /** GridView */
    private GridView mGridView;
    /** 适配器 */
    private PictureGridAdapter mAdapter;
    /** 大图列表 */
    private ArrayList<Info> mPicInfos;
    /** 从图片msg中，取图片数据 */
    private Subscription mGetPictureListSubscription;
    /** 监听消息变化, 一旦消息有变化，则重新调用getPictureList() */
    private ConnectionObserver mObserver;

    /**
     * Grid index read from KEY_POSITION, default 0; it is used only once, to scroll when the
     * adapter is first created.
     */
    private int position;

    /** 下载大图和视频的下载器 */
    private PhotoViewExtraDownloader mPhotoViewExtraDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the window background drawable, so only the layout's own background is drawn.
        this.getWindow().setBackgroundDrawable(null);

        setContentView(R.layout.im_chat_activity_image_list);
        // initComponent must run before initEvent, because initEvent attaches the click listener
        // to the mGridView that initComponent looks up.
        initComponent();
        initEvent();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {

        // Created first and unconditionally, because onDestroy calls onDestory on it without a
        // null check.
        mPhotoViewExtraDownloader = new PhotoViewExtraDownloader(this);

        mConversationId = getIntent().getStringExtra(INTENT_KEY_CONVERSATIONID);
        position = getIntent().getIntExtra(KEY_POSITION, 0);
        // Starts empty; each query result replaces this reference rather than adding to the list.
        mPicInfos = new ArrayList<Info>();

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.im_chat_image_list_title);
        }

        mGridView = (GridView) findViewById(R.id.chat_imagelist_gridview);
        // First query; the adapter is not created until its result reaches showPictures.
        getPictureList();
    }

    /**
     * 查询图片消息，属于耗时操作 通过RxJava，将它放在UI线程之外运行
     */
    private void getPictureList() {
        // The field holds only the subscription made last, and that is the one onDestroy
        // unsubscribes.
        mGetPictureListSubscription = Observable.create(new Observable.OnSubscribe<ArrayList<Info>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Info>> subscriber) {
                try {
                    ArrayList<Info> picInfos = new ArrayList<Info>();

                    List<PictureRecord> pictureRecords = PictureDao.queryKeyMessages(mConversationId,
                            new PictureDao.MessageFilter2() {
                                @Override
                                public boolean accept(PictureRecord pictureKeyMessage) {
                                    boolean add = true;
                                    String dentryId = pictureKeyMessage.getUrl();
                                    // 若开启表情商城功能，则过滤掉表情商城的表情
                                    if (CommonUtils.isSmileyMessage(dentryId) && IMComConfig.hasSmileyMall()) {
                                        String name = dentryId.replace("smiley://", "");
                                        if (EmotionManager.getInstance().isEmotionFromMall(name)) {
                                            // 属于商城表情
                                            add = false;
                                        }
                                    }

                                    return add;
                                }
                            });
                    // On a null result nothing is emitted, so showPictures never runs and the grid
                    // keeps its previous contents.
                    if (pictureRecords == null) {// 出错
                        Logger.d("ChatImageList", "Wrong Image List");
                    } else {
                        // Record order is kept, so a grid index is also the index into the list
                        // handed to the pager.
                        for (int index = 0; index < pictureRecords.size(); index++) {
                            PictureRecord pictureRecord = pictureRecords.get(index);

                            // 缩略图Path
                            String dPath = PictureKeyMessageUtil.getThumbPath(pictureRecord);
                            // 大图Path
                            String bPath = PictureKeyMessageUtil.getBigPath(pictureRecord);

                            // 判断是mp4, 还是 jpgName
                            boolean isMP4 = PictureDao.isMp4Name(pictureRecord.getName());
                            Info info;
                            // Records with an MP4 name become VideoInfo, with the original path as
                            // the video URL and the big path as the large thumbnail; all others
                            // become PicInfo.
                            if (isMP4) {
                                // 视频Path
                                String vPath = PictureKeyMessageUtil.getOriginalPath(pictureRecord);
                                info = VideoInfo.newBuilder()
                                        .videoUrl(vPath)
                                        .bigthumb(bPath)
                                        .thumb(dPath)
                                        .size(pictureRecord.getSize())
                                        .md5(pictureRecord.getMd5())
                                        .build();
                            } else {
                                String orgPath = null;
                                // The original-image URL is set only when getHasOrigin() is 1;
                                // otherwise the PicInfo gets a null origUrl.
                                if (pictureRecord.getHasOrigin() == 1) {
                                    orgPath = PictureKeyMessageUtil.getOriginalPath(pictureRecord);
                                }
                                info = PicInfo.newBuilder().previewUrl(dPath)
                                        .origUrl(orgPath)
                                        .url(bPath)
                                        .size(pictureRecord.getSize())
                                        .md5(pictureRecord.getMd5())
                                        .build();
                            }

                            picInfos.add(info);
                        }
                        // onNext is called at most once per query, and onCompleted is never
                        // signalled.
                        subscriber.onNext(picInfos);
                    }
                } catch (Exception e) {
                    // The downstream onError is empty, so a failed query leaves the grid unchanged
                    // with no log.
                    subscriber.onError(e);
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is untyped, so the value arrives as Object and is cast
                        // back to the list built in call().
                        ArrayList<Info> picInfos = (ArrayList<Info>) o;
                        showPictures(picInfos);
                    }

                    // The first result creates the adapter, attaches it and scrolls to position.
                    // Later results swap the list into the existing adapter and refresh it, so the
                    // scroll position is left alone.
                    public void showPictures(ArrayList<Info> picInfos) {
                        mPicInfos = picInfos;
                        if (mAdapter == null) {
                            mAdapter = new PictureGridAdapter();
                            mAdapter.setPicInfos(picInfos);
                            mGridView.setAdapter(mAdapter);
                            mGridView.smoothScrollToPosition(position);
                        } else {
                            mAdapter.setPicInfos(picInfos);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up button closes the activity; other items go to the superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /** 初始化事件传递 **/
    private void initEvent() {
        mGridView.setOnItemClickListener(this);

        // Every message event from any conversation reruns the whole query; the conversation id
        // passed to onMessageChanged is not checked, and the connection callbacks do nothing.
        mObserver = new ConnectionObserver() {
            @Override
            public void onConnectionStatusChanged(IMConnectionStatus connectionStatus) {

            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onMessageReceived(ISDPMessage message) {
                getPictureList();
            }

            @Override
            public void onMessageSent(ISDPMessage message) {
                getPictureList();
            }

            @Override
            public void onMessageChanged(ISDPMessage message, String conversationID) {
                getPictureList();
            }

            @Override
            public void onMessageFailed(ISDPMessage message) {
                getPictureList();
            }
        };
        // Registered with the IM manager here and removed in onDestroy.
        _IMManager.instance.addIMObserver(mObserver);
    }

    /**
     * 便捷启动
     * 
     * @param context 上下文
     * @param conversationId 会话Id
     */
    public static void start(Context context, String conversationId, int position) {
        // Both extras are read back in initComponent; position picks the cell the grid scrolls to
        // on first load.
        Intent intent = new Intent(context, ChatImageListActivity.class);
        intent.putExtra(INTENT_KEY_CONVERSATIONID, conversationId);
        intent.putExtra(KEY_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Caches the three views of a cell, so a recycled convertView skips the findViewById calls.
     */
    private static final class ViewHolder {
        ImageView imageView;
        ImageView videoIcon;
        ImageView gifIcon;
    }

    /**
     * Grid adapter over the same list object the pager receives, so a clicked position matches the
     * pager's index.
     */
    final class PictureGridAdapter extends BaseAdapter {

        public void setPicInfos(List<Info> imageList) {
            picInfos = imageList;
        }

        private List<Info> picInfos;

        /**
         * Side length of every thumbnail cell in pixels, fixed when the adapter is built.
         */
        private final int itemSize;

        public PictureGridAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;

            // The padding is subtracted from the screen width before splitting into four columns,
            // for example (1080 - 24) / 4 = 264.
            int padding = getResources().getDimensionPixelSize(R.dimen.im_chat_chatlist_padding_all);
            // 一行4个Item
            itemSize = (width - padding) / 4;
        }

        @Override
        public int getCount() {
            // A null list reports zero cells, so the grid stays empty before the first result.
            return picInfos == null ? 0 : picInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPicInfo(position);
        }

        public Info getPicInfo(int position) {
            // Returns null only when no list is set; an out-of-range position goes straight to
            // List.get.
            return picInfos == null ? null : picInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so they are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A layout is inflated only when there is no recycled view; its ViewHolder is stored
            // as the view tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(ChatImageListActivity.this).inflate(R.layout.im_chat_item_image_list,
                        parent,
                        false);
                vh.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video_icon);
                vh.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
                vh.gifIcon = (ImageView) convertView.findViewById(R.id.iv_gif_icon);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // 每个ImageView都要设置长宽
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.imageView.getLayoutParams();
            // Size is set on every bind, because a recycled view may carry layout params from
            // before.
            lp.width = itemSize;
            lp.height = itemSize;
            vh.imageView.setLayoutParams(lp);

            Info picInfo = getPicInfo(position);
            if (picInfo != null) {
                // 动态图
                String pUrl = picInfo.getPreviewUrl();
                // The GIF badge shows only when the preview URL ends with "&ext=jpg" or "gif"; an
                // empty or null URL hides it.
                if (!TextUtils.isEmpty(pUrl) && (pUrl.endsWith("&ext=jpg") || pUrl.endsWith("gif"))) {
                    // 只有这2中格式，才能显示gif图标。
                    vh.gifIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.gifIcon.setVisibility(View.GONE);
                }

                if (picInfo instanceof VideoInfo) {
                    // 显示 视频播放小图标
                    vh.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏 视频播放小图标
                    vh.videoIcon.setVisibility(View.GONE);
                }

                // The ImageView tag holds the preview URL last requested for it. When a rebind
                // brings the same URL the load is skipped, and getPreviewView matches cells by
                // this tag.
                Object tag = vh.imageView.getTag();

                if ((tag == null) || !tag.equals(picInfo.getPreviewUrl())) {
                    // 使用 UIL来fetch
                    ImageLoader.getInstance()
                            .displayImage(picInfo.getPreviewUrl(),
                                    vh.imageView,
                                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.general_picture_normal)
                                            .showImageForEmptyUri(R.drawable.general_picture_normal)
                                            .showImageOnFail(R.drawable.general_picture_error)
                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                            .considerExifParams(true)
                                            .imageScaleType(ImageScaleType.EXACTLY)
                                            .build());
                    // The tag is set after displayImage is requested, so the next bind of the same
                    // URL skips loading.
                    vh.imageView.setTag(picInfo.getPreviewUrl());
                }
            }

            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is removed first, so no message event can start another query while the
        // activity is torn down.
        _IMManager.instance.removeIMObserver(mObserver);
        mPhotoViewExtraDownloader.onDestory();
        // Cancelling a query still in flight stops showPictures from running on views of a
        // destroyed activity.
        if (mGetPictureListSubscription != null && !mGetPictureListSubscription.isUnsubscribed()) {
            mGetPictureListSubscription.unsubscribe();
        }
    }

    /**
     * The pager is given this activity as its page-change listener, but all three callbacks are
     * empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped cell's thumbnail is passed in the pager options as its ImageView.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
        // The long-click menu has four entries, in this order: view in browser, save, system share
        // and QR detection.
        PluginPictureLongClickListener longClickListener = new PluginPictureLongClickListener.Builder().addLongClickItem(new ViewInBrowseClickItem())
                .addLongClickItem(new SaveClickItem())
                .addLongClickItem(new SystemShareClickItem())
                .addLongClickItem(new QRDetectClickItem())
                .build();

        PhotoViewOptions options = new PhotoViewOptions.Builder()
                .callback(ChatImageListActivity.this)
                .imageView(imageView)
                .defaultPosition(position)
                .addOnPageChangeListener(this)
                .onPictureLongClick(longClickListener)
                .extraDownloader(mPhotoViewExtraDownloader)
                .build();
        // The pager gets mPicInfos, and defaultPosition indexes it because the adapter was given
        // the same list.
        PhotoViewPagerManager.startView(ChatImageListActivity.this, mPicInfos, options);
    }

    @Override
    public ImageView getPreviewView(String previewUrl) {
        try {
            // Only the child views the grid currently holds are scanned, so a cell scrolled out of
            // view gives null. Each child is cast to RelativeLayout, and its first child is taken
            // as the thumbnail. A cell without a tag makes toString throw, which the catch turns
            // into a null return.
            if (mGridView.getChildCount() > 0) {
                for (int i = 0; i < mGridView.getChildCount(); i++) {
                    RelativeLayout rl = (RelativeLayout) mGridView.getChildAt(i);
                    ImageView iv = (ImageView) rl.getChildAt(0);
                    Object imageUrl = iv.getTag();
                    if (previewUrl.equals(imageUrl.toString())) {
                        return iv;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
