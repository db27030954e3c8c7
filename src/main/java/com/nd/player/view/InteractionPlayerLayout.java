/*
 * Custom frame layout that downloads an interaction resource by id and shows download or
 * image-load progress in its loading view. It then plays the result once and reports completion to
 * a listener. start() records the listener, registers the bus receiver and launches a
 * DownloadManager. On completion the receiver hands a "gif" resource to the image loader callbacks
 * or a "pics" resource to FrameImgUtils, which gets the same listener. A finished GIF, a failed
 * download or a tap on the image calls the listener; detaching unregisters the receiver and stops
 * both the download and frame playback.
 */
package com.nd.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nd.android.commons.bus.EventBus;
import com.nd.android.commons.bus.EventReceiver;
import com.nd.player.R;
import com.nd.player.animationlistener.OnPlayingCompleteListener;
import com.nd.player.bean.InteractionResource;
import com.nd.player.cs.DownloadManager;
import com.nd.player.cs.DownloadThread;
import com.nd.player.utils.FrameImgUtils;
import com.nd.player.utils.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class InteractionPlayerLayout extends FrameLayout {
	
	private static final String TAG = InteractionPlayerLayout.class.getSimpleName();
	
	private NdLoading mNdLoading;
	private Context mContext;
	private GifImageView mGifImageView;
	private OnPlayingCompleteListener mOnPlayingCompleteListener;
	
	/**
	 * Holds the active download; start() stops and replaces it, and detaching stops it.
	 */
	private DownloadManager mDownloadManager;
	/**
	 * Set only when a "pics" resource finishes downloading; detaching stops its playback.
	 */
	private FrameImgUtils mFrameImgUtils;
	
	public InteractionPlayerLayout(Context context) {
		super(context);
		inflate(context, R.layout.interactionplayer_layout, this);
		init(context);
	}

	public InteractionPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.interactionplayer_layout, this);
		init(context);
	}

	public InteractionPlayerLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.interactionplayer_layout, this);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public InteractionPlayerLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflate(context, R.layout.interactionplayer_layout, this);
		init(context);
	}
	
	private void init(Context context) {
		
		// The shared ImageLoader is configured only once per process; later views reuse whatever
		// configuration is already installed. The memory cache is 4 * 1024 * 1024 = 4,194,304
		// bytes, threads run at NORM_PRIORITY - 2 = 3, and LIFO order serves the most recently
		// queued image first.
		if(!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.memoryCache(new LRULimitedMemoryCache(4 * 1024 * 1024))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			
			ImageLoader.getInstance().init(config);
		}
		
		mGifImageView = (GifImageView) findViewById(R.id.giv_player);
		mNdLoading = (NdLoading) findViewById(R.id.nl_loading);
		// The application context is stored and handed to downloads and toasts instead of the
		// constructor's context.
		mContext = context.getApplicationContext();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, "interaction player view detached");
		super.onDetachedFromWindow();
		// Once the view leaves the window, these calls end event delivery, the download and frame
		// playback.
		unregisterEvents();
		if (mDownloadManager != null) {
			mDownloadManager.stop();
		}
		if (mFrameImgUtils != null) {
			mFrameImgUtils.stop();
		}
	}
	
	/**
	 * start() calls this before launching the download, so events from that download reach the
	 * receiver.
	 */
	private void registerEvents() {
		EventBus.registerReceiver(mDownloadReceiver, 
				"download.ACTION_START", 
				"download.ACTION_DOWNING",
				"download.ACTION_CANCEL",
				"download.ACTION_PRE_COMPELETE",
				"download.ACTION_COMPELETED");
	}
	
	private void unregisterEvents() {
		EventBus.unregisterReceiver(mDownloadReceiver);
	}
	
	private EventReceiver mDownloadReceiver = new EventReceiver() {
		@Override
		public void onEvent(String s, Object data) {
			if (data == null || !(data instanceof Bundle)) {
				return;
			}
			
			Bundle bundle = (Bundle) data;
			if ("download.ACTION_START".equals(s)) {
				mNdLoading.startLoading();
			} else if ("download.ACTION_DOWNING".equals(s)) {
				// Sizes arrive as strings; a missing or non-numeric value makes Long.parseLong
				// throw NumberFormatException here.
				long currentSize = Long.parseLong(bundle.getString("interaction_current_size"));
				long totalSize = Long.parseLong(bundle.getString("interaction_total_size"));
				mNdLoading.updateProgress(currentSize, totalSize);
			} else if ("download.ACTION_CANCEL".equals(s)) {
				mNdLoading.finishLoading(false, null);
				
				// A cancel with a non-empty error other than "ERROR.user_cancel" counts as a
				// failure: if a listener is set, it shows a toast and ends playback at once. A
				// user cancel or an empty message only hides the loading view.
				String errMsg = bundle.getString("interaction_error_msg", null);
				if (!TextUtils.isEmpty(errMsg)) {
					if (!"ERROR.user_cancel".equals(errMsg)) {
						if (mOnPlayingCompleteListener != null) {
							Toast.makeText(mContext, R.string.contentservicesdk_is_download_fail, Toast.LENGTH_SHORT).show();
							mOnPlayingCompleteListener.onPlayingComplete();
						}
					}
				}
			} else if ("download.ACTION_PRE_COMPELETE".equals(s)) {
				
			} else if ("download.ACTION_COMPELETED".equals(s)) {
				mNdLoading.finishLoading(false, null);
				InteractionResource res = (InteractionResource) bundle.getSerializable("interaction_data");
				if (res != null) {
					// The resource type picks the player: "gif" loads its GIF source through
					// ImageUtils, "pics" plays frames through FrameImgUtils, and any other type
					// leaves nothing playing.
					if ("gif".equals(res.getType())) {
						startPlayingGif(res.getGifSrc());
					} else if ("pics".equals(res.getType())) {
						mFrameImgUtils = new FrameImgUtils(res, mGifImageView, mOnPlayingCompleteListener);
						mFrameImgUtils.play();
					}
				}
			}
		}
	};
	
	public void startPlayingGif(String uri) {
		ImageUtils.displayGifImage(
				mGifImageView, 
				uri, 
				mImgLoadingLintener);
	}
	
	/**
	 * Each call replaces the listener and stops any previous download before starting a new one
	 * for interactionID.
	 */
	public void start(String interactionID, OnPlayingCompleteListener listener) {
		mOnPlayingCompleteListener = listener;
		// Tapping the image reports completion right away, the same signal a finished animation
		// sends.
		mGifImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnPlayingCompleteListener != null) {
					mOnPlayingCompleteListener.onPlayingComplete();
				}
			}
		});
		
		registerEvents();
		DownloadThread th = new DownloadThread(mContext, interactionID);
		if (mDownloadManager != null) {
			mDownloadManager.stop();
		}
		
		mDownloadManager = new DownloadManager(mContext, th);
		mDownloadManager.start();
	}
	
	ImageUtils.ImgLoadingLintener mImgLoadingLintener = new ImageUtils.ImgLoadingLintener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mNdLoading.startLoading();
		}
		
		@Override
		public void onLoadingProgress(long currentSize, long totalSize) {
			
		}

		@Override
		public void onProgressUpdate(String imageUri, View view, long current,
				long total) {
			// Progress is forwarded only when the total is known, that is above zero, so
			// updateProgress never receives a zero total.
			if (total > 0) {
				mNdLoading.updateProgress(current, total);
			}
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			mNdLoading.finishLoading(false, null);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, String cachedFilePath) {
			mNdLoading.finishLoading(false, null);
			// Only a file found in the disk cache and detected as a GIF is played; otherwise the
			// loading view is hidden and nothing more happens.
			if (!TextUtils.isEmpty(cachedFilePath)) {
				final File file = DiskCacheUtils.findInCache(cachedFilePath, ImageLoader.getInstance().getDiskCache());
				if (file != null) {
					boolean isGif = ImageUtils.isGifFile(file.getAbsolutePath());
					if (isGif) {
						try {
							final GifDrawable gifDrawable = new GifDrawableBuilder().from(file).build();
							// With a loop count of 1 the animation plays once, and then
							// onAnimationCompleted fires.
							gifDrawable.setLoopCount(1);
							mGifImageView.setImageDrawable(gifDrawable);
							
							gifDrawable.addAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationCompleted(int loopNumber) {
									// The drawable is recycled and completion is reported only
									// when a listener is set.
									if (mOnPlayingCompleteListener != null) {
										gifDrawable.recycle();
										mOnPlayingCompleteListener.onPlayingComplete();
									}
								}
							});
							
							gifDrawable.start();
						} catch (IOException e) {
							// A decode failure is only printed, and no completion is reported.
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			mNdLoading.finishLoading(false, null);
		}
	};
	
}
