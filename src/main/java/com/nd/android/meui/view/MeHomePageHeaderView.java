/*
 * Builds the header of a user's home page: avatar, display name with an optional business-nickname
 * icon, signature, a VIP badge, and a scrollable row of extension items. setConfig must run first,
 * because it fixes the uid, creates the header command and registers the nickname and VIP
 * observers, which are keyed by uid. refresh posts that command, and the listener stores each
 * non-null PageHeaderInfo on the UI thread and rebuilds the item row. When the command is done,
 * SignatureLoadTask fetches the user in the background, then redraws the name, nickname icon, VIP
 * badge and signature, and finally fires Callback. The observers are removed on detach and added
 * back on attach.
 */
package com.nd.android.meui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.meui.R;
import com.nd.android.meui.activity.QrCodeShowActivity;
import com.nd.android.meui.business.command.MeGetHomePageHeaderCmd;
import com.nd.android.meui.component.MeComponent;
import com.nd.android.meui.task.MeAsyncTask;
import com.nd.android.meui.util.HeadImageLoader;
import com.nd.android.meui.util.JumpHelper;
import com.nd.android.meui.util.MeUtils;
import com.nd.android.mycontact.common.UserHelper;
import com.nd.android.pagesdk.bean.PageHeaderInfo;
import com.nd.android.pagesdk.bean.PageHeaderItem;
import com.nd.android.pagesdk.dao.PageHeaderCacheDao;
import com.nd.sdp.android.ucx.BusinessNickNameHelper;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.dataProvider.KvDataProviderBase;
import com.nd.smartcan.appfactory.dataProvider.outInterface.IKvDataObserver;
import com.nd.smartcan.appfactory.dataProvider.outInterface.IKvDataProvider;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.view.PageDelegate;

import java.util.List;
import java.util.Map;

import utils.DaoExceptionHelper;
import utils.urlParam.UrlMacroparameterUtils;

/**
 * <p>Title: MeHomePageHeaderView</p>
 * <p>Description: 我的-首页信息头部View</p>
 */
public class MeHomePageHeaderView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "MeHomePageHeaderView";
	private Context mContext;

	/**
	 * Proxy handler set by setConfig; it debounces avatar clicks through message 512 and is the
	 * callback handler for the header command. When it is null, avatar clicks act at once.
	 */
	private Handler mProxyHandler;
	private User mUser;
	/**
	 * Key for avatar loading, the header command, the user lookups and both observer
	 * registrations.
	 */
	private long mUid;
	/**
	 * Written on the UI thread by postHeaderInfo; read by updateHeaderView and by
	 * SignatureLoadTask on its background thread.
	 */
	private PageHeaderInfo mHeaderInfo;
	/**
	 * When true, every click goes to the guest handler, and the nickname icon and VIP badge are
	 * skipped. setConfig resets it to false.
	 */
	private boolean mIsGuestMode = false;
	private boolean mIsMyHomePage = false;
	private Callback mCallback;
	/**
	 * Passed to every item view so item URLs can be filled in; holds the uid and, if the cached
	 * user was found, the nickname.
	 */
	private UrlMacroparameterUtils.UrlParamValue mUrlParamValue;
	/**
	 * Text items share the row width equally only when there are at most this many; more items
	 * scroll instead.
	 */
	private static final int MAX_WEIGHT_NUM = 4;
	private static final String CMP_QRCODE_ID = "com.nd.social.qr-code";
	private static final int ITEM_HORIZONAL_MARGIN = 8;//间距，单位dip
	/**
	 * Pixel margin computed lazily by getItemMarginPxValue; 0 means not yet computed.
	 */
	private int itemMarginPxValue;//间距，单位px

	private ImageView mIvAvatar;
	private TextView mTvName;
	private TextView mTvSignature;
	private HorizontalScrollView mExtContainer;
	private LinearLayout mLlGroup;
	private ImageButton mIbQrcode;
	private ImageButton mIbNext;
	private View mViewDivider;
	private ImageButton mIvIcon;
	private TextView mTvVIP;

	private MeGetHomePageHeaderCmd mMeGetHomePageHeaderCmd;
	/**
	 * Non-null only while the nickname observer is registered; it holds the uid string it was
	 * registered under.
	 */
	private String mNickNameObserverKey;
	/**
	 * Non-null only while the VIP observer is registered, so unregistering twice is harmless.
	 */
	private String mVipObserverKey;

	/**
	 * Scopes the cached header data to the logged-in account. For example, current uid 1001 gives
	 * "cache_uid=1001", and no current user or no user object gives an empty string.
	 */
	PageHeaderCacheDao.CacheExtraKey cacheExtraKey = new PageHeaderCacheDao.CacheExtraKey() {
		@Override
		public String getCacheExtraKey() {
			String extra = "";
			CurrentUser currentUser = UCManager.getInstance().getCurrentUser();
			if (currentUser != null) {
				User user = currentUser.getUser();
				if (user != null) {
					extra = "cache_uid=" + String.valueOf(user.getUid());
				}
			}
			return extra;
		}
	};

	public MeHomePageHeaderView(Context context) {
		this(context, null);
	}

	/**
	 * Fired at the end of SignatureLoadTask.onPostExecute, after the name, nickname icon, VIP
	 * badge and signature have been set.
	 */
	public interface Callback {
		void onLoadHeadFinish();
	}

	public MeHomePageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The layout is inflated directly into this LinearLayout, so the child lookups below
		// search this view's own tree. The edit-nickname icon gets its click listener only in
		// setConfig.
		mContext = context;
		setOrientation(VERTICAL);
		LayoutInflater.from(mContext).inflate(R.layout.me_view_homepage_header, this, true);

		mIvAvatar = (ImageView) findViewById(R.id.ivAvatar);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvName.setIncludeFontPadding(false);
		mIvIcon = (ImageButton) findViewById(R.id.ibIcon);
		mViewDivider = findViewById(R.id.viewDivider);
		mTvSignature = (TextView) findViewById(R.id.tvSignature);
		mExtContainer = (HorizontalScrollView) findViewById(R.id.extContainer);
		mLlGroup = (LinearLayout) findViewById(R.id.llGroup);
		mIbQrcode = (ImageButton) findViewById(R.id.ibQrcode);
		mIbNext = (ImageButton) findViewById(R.id.ibNext);
		mTvVIP = (TextView) findViewById(R.id.vipIcon);

		mTvVIP.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		mIbQrcode.setOnClickListener(this);

		// The QR button and the next arrow appear only when the QR component is present; otherwise
		// the arrow is INVISIBLE rather than GONE, so it still holds its space.
		if (AppFactory.instance().getComponent(CMP_QRCODE_ID) != null) {
			mIbQrcode.setVisibility(VISIBLE);
			mIbNext.setVisibility(VISIBLE);
		} else {
			mIbQrcode.setVisibility(GONE);
			mIbNext.setVisibility(INVISIBLE);
		}
	}

	/**
	 * 设置属性
	 * @param uid 用户Id
	 * @param isMyHomePage 是否是当前登录用户的my页面，true:是，false：不是
	 * @param callback 回调实例
	 * @param handler 代理Handler
	 */
	public void setConfig(final long uid, final boolean isMyHomePage, Callback callback, Handler handler) {
		// setConfig clears guest mode, so setGuestMode only takes effect if it is called after
		// setConfig.
		mIsGuestMode = false;
		mIsMyHomePage = isMyHomePage;
		mUid = uid;
		mProxyHandler = handler;
		mCallback = callback;
		mUrlParamValue = new UrlMacroparameterUtils.UrlParamValue();
		mUrlParamValue.uid = mUid;
		HeadImageLoader.displayAvatar(mUid, mIvAvatar);
		// Taken from the cache only; when it is null the name falls back to the uid and the URL
		// params get no nickname, until SignatureLoadTask loads a fresh user.
		mUser = User.getUserInfoFromCache(mUid);
		if (mUser != null) {
			mUrlParamValue.nickName = mUser.getNickName();
		}
		// refresh posts this command, and onAttachedToWindow treats a non-null command as proof
		// that setConfig has run.
		mMeGetHomePageHeaderCmd = new MeGetHomePageHeaderCmd(mUid, cacheExtraKey);
		// The edit-nickname icon is shown and made clickable only on the user's own page, and only
		// when a modify-nickname URL is configured.
		if (mIsMyHomePage&&!TextUtils.isEmpty(MeComponent.PROPERTY_MODIFY_NICKNAME_URL)) {
			mIvIcon.setVisibility(VISIBLE);
			mIvIcon.setOnClickListener(this);
		}
		// Re-registering drops any observer left under an earlier uid; passing null to
		// ShowBussinessNickName makes it look the nickname up synchronously.
		registerBussinessNickNameListener();
		ShowBussinessNickName(null);
		showName();
		// On someone else's page the VIP observer is removed, so a reused view stops tracking the
		// previous uid.
		if (isMyHomePage) {
			registerVIPStatusListener();
		} else {
			unregisterVIPStatusListener();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the observers that onDetachedFromWindow removed; views that were never
		// configured are skipped.
		if (mMeGetHomePageHeaderCmd != null) {
			registerBussinessNickNameListener();
			if (mIsMyHomePage) {
				registerVIPStatusListener();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing both observers here means the providers stop calling back into a detached view.
		unregisterBussinessNickNameListener();
		unregisterVIPStatusListener();
		super.onDetachedFromWindow();
	}

	/**
	 * 游客模式
	 */
	public void setGuestMode() {
		mIsGuestMode = true;
		mTvName.setText(R.string.me_login_immediately);
		mTvSignature.setVisibility(GONE);
		mTvName.setOnClickListener(this);
	}

	/**
	 * 刷新数据
	 * @param pageDelegate 刷新命令支撑类
	 */
	public void refresh(PageDelegate pageDelegate) {
		HeadImageLoader.displayAvatar(mUid, mIvAvatar);
		pageDelegate.postCommand(mMeGetHomePageHeaderCmd, headerCmdListener, null, true);
	}

	@Override
	public void onClick(View v) {
		// In guest mode the clicked view is ignored; every click is routed to the guest handler.
		if (mIsGuestMode) {
			JumpHelper.handleGuestClick(mContext);
		} else {
			final int viewId = v.getId();
			if (viewId == R.id.ivAvatar) {
				// With a proxy handler, avatar taps are debounced: any pending message 512 is
				// removed and a new one is sent after 200 ms, so taps less than 200 ms apart yield
				// one message. triggerClickAvatar is public for that delayed path.
				if (mProxyHandler != null) {
					mProxyHandler.removeMessages(512);
					Message msg = Message.obtain();
					msg.what = 512;
					mProxyHandler.sendMessageDelayed(msg, 200);
				} else {
					triggerClickAvatar();
				}
			} else if (viewId == R.id.ibQrcode) {
				//获取个人二维码并显示
				final Intent intent = new Intent(mContext, QrCodeShowActivity.class);
				// The QR activity receives the uid as a long extra named "uid".
				intent.putExtra("uid", mUid);
				mContext.startActivity(intent);
			} else if (viewId == R.id.ibIcon) {
				StringBuilder url = new StringBuilder(MeComponent.PROPERTY_MODIFY_NICKNAME_URL);
				if (url.toString().contains("?")) {
					url.append("&");
				} else {
					url.append("?");
				}
				url.append("is_send_event=true");
				AppFactory.instance().goPage(this.mContext, url.toString());
			} else if (viewId == R.id.vipIcon) {
				AppFactory.instance().goPage(mContext, "cmp://com.nd.pbl.vip-component/vipcenter");// vip中心
			}
		}
	}

	/**
	 * 触发点击头像事件。给外部调用，带延迟执行的情况下。
	 */
	public void triggerClickAvatar() {
		// Does nothing while no user is loaded, that is, on a cache miss before SignatureLoadTask
		// has stored one.
		if (mUser != null) {
			MapScriptable table = new MapScriptable();
			table.put("uid", mUser.getUid());
			AppFactory.instance().triggerEvent(mContext, "me_onClickPersonAvatar", table);
		}
	}

	/**
	 * 注册业务昵称观察者
	 */
	private void registerBussinessNickNameListener() {
		// Unregistering first prevents duplicate observers when setConfig and onAttachedToWindow
		// both register. The same listener is added under the uid key to every nickname provider.
		unregisterBussinessNickNameListener();
		List<IKvDataProvider> kvDataProviderBases = BusinessNickNameHelper.getBusinessNickNameProvider();
		if (kvDataProviderBases != null) {
			mNickNameObserverKey = String.valueOf(mUid);
			for (IKvDataProvider kvDataProviderBase : kvDataProviderBases) {
				Logger.d(TAG, "registerBussinessNickNameListener " + kvDataProviderBase.toString());
				kvDataProviderBase.addObserver(mNickNameObserverKey, bussinessNickNameChangedListener);
			}
		}
	}

	private void unregisterBussinessNickNameListener() {
		// A null key means nothing is registered, so the call returns early.
		if (mNickNameObserverKey == null) {
			return;
		}
		List<IKvDataProvider> kvDataProviderBases = BusinessNickNameHelper.getBusinessNickNameProvider();
		if (kvDataProviderBases != null) {
			for (IKvDataProvider kvDataProviderBase : kvDataProviderBases) {
				kvDataProviderBase.removeObserver(mNickNameObserverKey, bussinessNickNameChangedListener);
			}
		}
		mNickNameObserverKey = null;
	}

	/**
	 * 注册VIP状态观察者
	 */
	private void registerVIPStatusListener() {
		// The key is set only when the VIP provider exists; if the provider is missing, the key
		// stays null and unregistering does nothing.
		unregisterVIPStatusListener();
		IKvDataProvider provider = AppFactory.instance().getDataCenter().getKvProvider("com.nd.pbl.vip-component:vip-provider");
		if (provider != null) {
			Logger.v(TAG, "registerVIPStatusListener");
			mVipObserverKey = String.valueOf(mUid);
			provider.addObserver(mVipObserverKey, vipStatusChangedListener);
		}
	}

	private void unregisterVIPStatusListener() {
		if (mVipObserverKey == null) {
			return;
		}
		IKvDataProvider provider = AppFactory.instance().getDataCenter().getKvProvider("com.nd.pbl.vip-component:vip-provider");
		if (provider != null) {
			provider.removeObserver(mVipObserverKey, vipStatusChangedListener);
		}
		mVipObserverKey = null;
	}

	/**
	 * 显示VIP开通提示
	 */
	private void showVIP() {
		// Shown only outside guest mode and on the user's own page. The provider's integer for the
		// uid goes to setVIPIcon, where null hides the badge.
		if (!mIsGuestMode) {
			if (mIsMyHomePage) {
				Logger.d(TAG, "showVIP-Enter");
				IKvDataProvider provider = AppFactory.instance().getDataCenter().getKvProvider("com.nd.pbl.vip-component:vip-provider");
				if (provider != null) {
					Integer vip = provider.getInt(String.valueOf(mUid));
					setVIPIcon(vip);
				} else {
					Logger.d(TAG, "showVIP-can't find provider will return");
				}
			}
		}
	}

	private IKvDataObserver bussinessNickNameChangedListener = new IKvDataObserver() {
		@Override
		public void onChange(KvDataProviderBase kvDataProviderBase, String key, String s) {
			// post runs the update on the view's UI thread. The provider's new value is treated as
			// the icon name.
			post(new BussinessNickNameRunnable(s));
		}
	};

	private IKvDataObserver vipStatusChangedListener = new IKvDataObserver() {
		@Override
		public void onChange(KvDataProviderBase kvDataProviderBase, String s, String s1) {
			// Null values are dropped, so the badge keeps its current state.
			if (s1 != null) {
				post(new VipStatusRunnable(s1));
			}
		}
	};

	class BussinessNickNameRunnable implements Runnable {
		String iconPath = null;

		public BussinessNickNameRunnable(String value) {
			iconPath = value;
		}

		@Override
		public void run() {
			Logger.d(TAG, "BussinessNameCallback, before - setBussinessNameIcon");
			ShowBussinessNickName(iconPath);
		}
	}

	class VipStatusRunnable implements Runnable {
		Integer vip = null;
		String value = null;

		public VipStatusRunnable(String value) {
			this.value = value;
		}

		@Override
		public void run() {
			Logger.i(TAG, "VIPStatusCallback Enter, setVIP is " + value);
			try {
				// A non-numeric value is logged and ignored, leaving the badge as it is. "0" shows
				// the open prompt; "1" shows the VIP center text.
				vip = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				Logger.i(TAG, "VIPStatusCallback " + e.getMessage());
				return;
			}
			setVIPIcon(vip);
		}
	}

	/**
	 * 显示用户的名字
	 */
	private void showName() {
		String name;
		// Overwrites any nickname span in the name view, so ShowBussinessNickName has to run after
		// this to restore the icon.
		if (mUser != null) {
			name = UserHelper.getUserDisplayName(mUser);
		} else {
			name = "" + mUid;//加载不出用户对象，显示uid
		}
		mTvName.setText(name);
	}

	/**
	 * 获取显示业务昵称图标
	 * @param path  业务昵称图标名称
	 */
	private void ShowBussinessNickName(String path) {
		if (!mIsGuestMode) {//非游客模式下
			Logger.d(TAG, "ShowBussinessNickName-Enter");
			String starIconName = null;
			// A null path means the nickname is looked up synchronously for the uid, and the
			// lookup time is logged.
			if (path == null) {
				long starTime = System.currentTimeMillis();
				starIconName = BusinessNickNameHelper.getBusinessNickName(String.valueOf(mUid));
				long endTime = System.currentTimeMillis();
				long time = endTime - starTime;
				Logger.d(TAG, "ShowBussinessNickName-time is " + time);
			} else {
				starIconName = path;
			}

			// An empty icon name leaves the current name text unchanged.
			if (TextUtils.isEmpty(starIconName)) {
				Logger.d(TAG, "ShowBussinessNickName-path is null, will return");
			} else {
				String name;
				if (mUser != null) {
					name = UserHelper.getUserDisplayName(mUser);
				} else {
					name = "" + mUid;//加载不出用户对象，显示uid
				}

				int paddingValue = getResources().getDimensionPixelSize(R.dimen.me_nickname_drawble_padding);
				// The icon name is appended to the display name, and the helper builds a spannable
				// sized to the name's text size with the configured padding.
				mTvName.setText(BusinessNickNameHelper.getBusinessNickNameSpannableString(mContext, name + starIconName, paddingValue, (int) mTvName.getTextSize()));
			}
		}
	}

	/**
	 * 显示VIP会员图标
	 * @param vip  VIP状态
	 */
	private void setVIPIcon(Integer vip) {
		// null hides the badge, 0 shows the open-VIP text, and any other value, including negative
		// ones, shows the VIP center text.
		if (vip == null) {
			Logger.d(TAG, "setVIPIcon-vip is null");
			mTvVIP.setVisibility(GONE);
		} else if (vip == 0) {
			Logger.d(TAG, "setVIPIcon-vip is 0");
			mTvVIP.setVisibility(VISIBLE);
			mTvVIP.setText(getResources().getString(R.string.me_vip_open));
		} else {
			Logger.d(TAG, "setVIPIcon-vip is " + vip);
			mTvVIP.setVisibility(VISIBLE);
			mTvVIP.setText(getResources().getString(R.string.me_vip_center));
		}
	}

	private class SignatureLoadTask extends MeAsyncTask<Void, Void, Void> {
		private String signature;
		private boolean showSign = false;

		public SignatureLoadTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If no header info has arrived yet, showSign stays false, the default realm is used,
			// and the signature stays null.
			String realm = null;
			if (mHeaderInfo != null) {
				showSign = mHeaderInfo.isShowSign();
				realm = mHeaderInfo.getSignRealm();
			}
			if (TextUtils.isEmpty(realm)) {
				realm = "uc.sdp.nd";
			}
			// The fresh user replaces mUser from this background thread, so later name rendering
			// and avatar-click events use it.
			User user = MeUtils.getUser(mUid, realm, true);// 获取信息，包括签名信息
			if (user != null) {
				mUser = user;
				// When showSign is true, the signature is read from the realm's extra info under
				// realm + ".signature", e.g. "uc.sdp.nd.signature". Otherwise the header's fixed
				// sign text is used.
				if (showSign) {
					Map<String, Object> result = mUser.getRealmExInfo();
					String key = realm + ".signature";
					if (result.containsKey(key)) {
						signature = (String) result.get(key);
					}
				} else if (mHeaderInfo != null) {
					if (!showSign) {
						signature = mHeaderInfo.getSignText();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Order matters: showName overwrites the name text, so the nickname icon is applied
			// after it. The callback runs last, once everything is shown. If no user was fetched,
			// signature is null and the view is shown empty.
			showName();// 显示用户姓名
			ShowBussinessNickName(null);// 显示业务昵称图标
			showVIP();//显示Vip开通提示
			mTvSignature.setText(signature);// 显示签名
			mTvSignature.setVisibility(VISIBLE);
			if (mCallback != null) {// 回传数据显示完成
				mCallback.onLoadHeadFinish();
			}
		}

	}

	/**
	 * 更改用户头像。在uid不为0的情况下，否则不起作用。
	 */
	public void updateAvatar() {
		// uid 0 means no user is configured, so the call does nothing. The default and 80 px
		// caches are cleared before redisplaying; the larger sizes are cleared afterwards.
		if (mUid != 0) {
			HeadImageLoader.clearAvatarCache(mUid, HeadImageLoader.DEFAULT_HEAD_SIZE, CsManager.CS_FILE_SIZE.SIZE_80);
			if (mIvAvatar != null) {
				HeadImageLoader.displayAvatar(mUid, mIvAvatar);
			}
			if (mContext != null) {
				Toast.makeText(mContext, R.string.me_change_avatar_success, Toast.LENGTH_LONG).show();
			}
			HeadImageLoader.clearAvatarCache(mUid, CsManager.CS_FILE_SIZE.SIZE_160, CsManager.CS_FILE_SIZE.SIZE_240, CsManager.CS_FILE_SIZE.SIZE_320, CsManager.CS_FILE_SIZE.SIZE_640);
		}
	}

	/**
	 * 刷新更改显示头部空间
	 */
	public void updateHeaderView() {
		// A null or empty item list hides both the item row and its divider.
		if (mHeaderInfo == null || mHeaderInfo.getItems() == null || mHeaderInfo.getItems().size() == 0) {//数据为空，不显示头部
			mExtContainer.setVisibility(GONE);
			mViewDivider.setVisibility(GONE);
		} else {//显示头部
			mExtContainer.setVisibility(VISIBLE);
			mViewDivider.setVisibility(VISIBLE);
			mLlGroup.removeAllViews();

			final List<PageHeaderItem> itemList = mHeaderInfo.getItems();
			final PageHeaderItem item = itemList.get(0);
			// The first item decides the mode for all items: a non-empty icon means every item
			// uses the image-text view. For example, 3 text items get weight 1 each, while 5 text
			// items, or any image mode, wrap their content with margins and scroll horizontally.
			final boolean isImageModel = !TextUtils.isEmpty(item.getIcon());
			final boolean needWeight = !isImageModel && itemList.size() <= MAX_WEIGHT_NUM;
			// One LayoutParams instance is shared by every item added in this pass.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (needWeight) {
				params.weight = 1.0f;//设置权重，平分空间
			} else {
				int itemMarginPxValue = getItemMarginPxValue();
				params.setMargins(itemMarginPxValue, 0, itemMarginPxValue, 0);//设置间距
			}

			for (PageHeaderItem one : itemList) {
				if (!isImageModel) {//文字数字格式
					final MeTextNumberView textNumberView = new MeTextNumberView(mContext);
					textNumberView.setLayoutParams(params);
					textNumberView.setValue(one, mUrlParamValue);
					mLlGroup.addView(textNumberView);
				} else {//图文数字格式
					final MeImageTextNumberView imageTextNumberView = new MeImageTextNumberView(mContext);
					imageTextNumberView.setLayoutParams(params);
					imageTextNumberView.setValue(one, mUrlParamValue);
					mLlGroup.addView(imageTextNumberView);
				}
			}
		}
	}


	/**
	 * Cache and server results both go through postHeaderInfo, which casts mContext to Activity,
	 * so the view must be created with an Activity context.
	 */
	private IDataRetrieveListener<PageHeaderInfo> headerCmdListener = new IDataRetrieveListener<PageHeaderInfo>() {
		@Override
		public void onCacheDataRetrieve(PageHeaderInfo pageHeaderInfo, boolean b) {
			showHeaderInfo(pageHeaderInfo, b);
		}

		@Override
		public void onServerDataRetrieve(PageHeaderInfo pageHeaderInfo) {
			showHeaderInfo(pageHeaderInfo);
		}

		public void showHeaderInfo(final PageHeaderInfo model, boolean fromCache) {
			postHeaderInfo(model);
		}

		public void showHeaderInfo(final PageHeaderInfo model) {
			postHeaderInfo(model);
		}

		// A null model is ignored, keeping the previous header info and item row.
		private void postHeaderInfo(final PageHeaderInfo model) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (model != null) {
						mHeaderInfo = model;
						updateHeaderView();
					}
				}
			});
		}

		@Override
		public void done() {
			// Runs after the command completes and loads the user and signature off the UI thread.
			MeAsyncTask.executeOnExecutor(new SignatureLoadTask(mContext));// 异步加载用户信息及签名
		}

		@Override
		public void onException(final Exception e) {
			Logger.d(TAG, " onException ");
			e.printStackTrace();
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only DaoException is shown to the user; other exceptions are just printed.
					if (e instanceof DaoException) {
						DaoExceptionHelper.showDaoException(mContext, (DaoException) e);
					}
				}
			});
		}

		@Override
		public Handler getCallBackLooperHandler() {
			// Returns the proxy handler given in setConfig; it may be null.
			return mProxyHandler;
		}
	};

	/**
	 * 获取间距，int类型
	 * @return 间距int值
	 */
	private int getItemMarginPxValue() {
		// Converts 8 dip once and caches the result, e.g. 16 px at density 2. If the conversion
		// returns 0, it is redone on every call.
		if (itemMarginPxValue == 0) {
			itemMarginPxValue = MeUtils.convertDipToPx(mContext, ITEM_HORIZONAL_MARGIN);
			Logger.i(TAG, "itemMarginPxValue=" + itemMarginPxValue);
		}
		return itemMarginPxValue;
	}

	/**
	 * 跳转VIP界面
	 * @param jumpUrl 跳转url
	 * @return true-成功、false-失败
	 */
	private boolean jumpToVIPPage(String jumpUrl) {
		boolean isJump = false;
		// Guests always get false; otherwise the jump uses a fresh param set holding only the uid.
		if (mIsGuestMode) {
			isJump = false;
		} else {
			UrlMacroparameterUtils.UrlParamValue urlIndicatorParam = new UrlMacroparameterUtils.UrlParamValue();
			urlIndicatorParam.uid = mUid;
			isJump = JumpHelper.performHeaderJump(mContext, jumpUrl, urlIndicatorParam);
		}
		return isJump;
	}
}
