/*
 * Shows a user's home page as a pull-to-refresh list under a header view, filled by a page command
 * that can deliver cached data and then server data. Each refresh marks two loads (header and
 * list) as incomplete, and whichever load finishes last ends the refresh animation and resets the
 * request state. Item clicks pass through a handler that holds the activity weakly, and from there
 * guests are sent to login or the item's target URI is opened. When the page belongs to the
 * current user, three local broadcasts are registered in onCreate and removed in onDestroy. After
 * server data arrives, a background task fetches message counts for each item and redraws the
 * list.
 */
package com.nd.android.meui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.meui.R;
import com.nd.android.meui.adapter.MeListAdapter;
import com.nd.android.meui.business.ListRequestState;
import com.nd.android.meui.business.command.MeGetHomePageCmd;
import com.nd.android.meui.util.JumpHelper;
import com.nd.android.meui.util.MeUtils;
import com.nd.android.meui.view.MeHomePageHeaderView;
import com.nd.android.pagesdk.bean.ItemMsg;
import com.nd.android.pagesdk.bean.PageCategoryItem;
import com.nd.android.pagesdk.bean.PageInfo;
import com.nd.android.pagesdk.dao.PageInfoCacheDao;
import com.nd.commonResource.activity.SocialBaseCompatActivity;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.network.ClientResource;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.view.PageDelegate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DaoExceptionHelper;
import utils.login.LoginNotifier;
import utils.login.SkinHelper;
import utils.urlParam.UrlMacroparameterUtils;

/**
 * <pre>
 * Description:个人主页页面
 * </pre>
 */
public class MeHomePageActivity extends SocialBaseCompatActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, MeHomePageHeaderView.Callback, SkinHelper {

    private final static String TAG = "MeHomePageActivity";

    /**
     * Local broadcast action, listened for only on the user's own page, that makes the header
     * reload its avatar.
     */
    public static final String CHANGE_AVATAR_BROADCAST = "changeAvatar";

    /**
     * Local broadcast actions for the own page: a new version redraws the list at once, and an
     * info update only flags a refresh for onRestart.
     */
    public static final String ACTION_NEW_VERSION = "com.nd.android.me.new_version";
    public static final String ACTION_UPDATE_UC_INFO = "com.nd.android.me.update_uc_info";

    /**
     * Intent extra key. When its value equals PAGE_TYPE_TAB, the up arrow in the toolbar is
     * hidden.
     */
    public static final String PARAM_PAGE_TYPE = "page_type";
    public static final String PAGE_TYPE_TAB = "page_type_tab";

    /**
     * Receives item-click messages and serves as the callback handler for the page data listener.
     * It is set to null in onDestroy.
     */
    private ActivityHandler mInternalHandler = new ActivityHandler(this);

    private boolean mIsMyHomePage = false; // 是否是我的个人主页
    /**
     * Uid of the shown page. A missing or 0 "uid" extra is replaced with the current user's uid in
     * onCreate.
     */
    private long mUid;

    private PullToRefreshListView mLvContent;
    private MeHomePageHeaderView mHeaderView;
    private MeListAdapter mAdapter;

    /**
     * The value of "need_login" in an item's addition JSON that still forces a guest to log in.
     */
    private static final int NEED_LOGIN = 1;

    /** 标识刷新状态 */
    private ListRequestState mState = ListRequestState.NORMAL;
    /**
     * Built once in onCreate, after mIsMyHomePage is settled, and reused for every refresh.
     */
    private MeGetHomePageCmd listDataCmd = null;

    /**
     * The two loads that one refresh waits for before it can end.
     */
    private enum AsyncTaskName {
        HEADER, LIST_DATA;
    }

    /**
     * Completion flag per load. Each refresh resets both flags to false, and both become true once
     * the last load reports in.
     */
    private HashMap<AsyncTaskName, Boolean> mAsyncTaskState = new HashMap<AsyncTaskName, Boolean>();


    // 游客登入 标志
    private boolean mIsGuestMode = false;
    /**
     * Becomes true once a refresh actually posts a request. From then on, a refresh without
     * network is ended early instead of loading.
     */
    private boolean mHasInitData = false;

    /**
     * Adds the logged-in uid to the page cache key so each user gets a separate cache, e.g. uid
     * 1234 gives "cache_uid=1234". With no current user or user object it returns an empty string.
     */
    PageInfoCacheDao.CacheExtraKey cacheExtraKey =new PageInfoCacheDao.CacheExtraKey() {
		@Override
		public String getCacheExtraKey() {
			String extras="";
			CurrentUser currentUser=UCManager.getInstance().getCurrentUser();
			if (currentUser != null) {
			    User user=currentUser.getUser();
			    if (user != null) {
			        extras="cache_uid="+String.valueOf(user.getUid());
			    }
			}
			
			return extras;

		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.me_activity_homepage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");//设置默认的title
        Intent intent = getIntent();
        // Defaults to 0 when the caller passed no uid.
        mUid = intent.getLongExtra("uid", 0);

        long curUid = MeUtils.getUid();
        LocalBroadcastManager lbr = LocalBroadcastManager.getInstance(MeHomePageActivity.this);
        // A uid of 0 or the current uid both count as the user's own page, e.g. no extra → 0 →
        // mUid becomes the current uid. Only this case registers the broadcast receivers.
        if (mUid == curUid || mUid == 0) {
            mIsMyHomePage = true;
            mUid = curUid;

            // 个人信息
            lbr.registerReceiver(mChangeAvatarReceiver, new IntentFilter(CHANGE_AVATAR_BROADCAST));
            // 新版本广播
            lbr.registerReceiver(mNewVersionReceiver, new IntentFilter(ACTION_NEW_VERSION));			
            // 更新用户信息广播
            lbr.registerReceiver(mUpdateUcInfoReceiver,	new IntentFilter(ACTION_UPDATE_UC_INFO));
        } else {
            mIsMyHomePage = false;
        }

        // Registered for every page, but onLogin changes the view only on the user's own page.
        LoginNotifier.getInstance().registerObserver("me_action_login_in", this);

        // The hasExtra check keeps equals from being called on an absent extra.
        if (intent.hasExtra(PARAM_PAGE_TYPE) && intent.getStringExtra(PARAM_PAGE_TYPE).equals(PAGE_TYPE_TAB)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mLvContent = (PullToRefreshListView) findViewById(R.id.lvContent);

        // 头部控件
        mHeaderView = new MeHomePageHeaderView(MeHomePageActivity.this);
        // The header is added before setAdapter below, an order that older ListView versions
        // require.
        mLvContent.getRefreshableView().addHeaderView(mHeaderView);

        mAdapter = new MeListAdapter(MeHomePageActivity.this);
        listDataCmd=new MeGetHomePageCmd(mIsMyHomePage,cacheExtraKey);
        mLvContent.setAdapter(mAdapter);
        mLvContent.setOnItemClickListener(this);
        mLvContent.setOnRefreshListener(this);

        // 初始化界面
        updateView(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * On a login event only the own page reacts; a plain init call always runs. It re-reads the
     * guest flag, takes the new uid after login, sets up the header, then starts a refresh; with
     * this pull-to-refresh library, setRefreshing(false) goes on to call onRefresh.
     */
    private void updateView(boolean islogin) {
        if(islogin&&!mIsMyHomePage)
        	return;
        // 更新游客模式标记
        mIsGuestMode = UCManager.getInstance().isGuest();

        // 重新设置登录后的uid
        if (islogin) {
            mUid = MeUtils.getUid();
        }

        // 更新顶部界面
        if (isNormalHeaderView()) {
            // A configured header is shown unless the user is a guest looking at their own page,
            // which gets the guest header.
            mHeaderView.setConfig(mUid, mIsMyHomePage, MeHomePageActivity.this, mInternalHandler);
        } else {
            mHeaderView.setGuestMode();
        }

        mLvContent.showRefreshView();
        mLvContent.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbr = LocalBroadcastManager.getInstance(MeHomePageActivity.this);

        // Receivers were registered only for the own page, so they are unregistered under the same
        // condition.
        if (mIsMyHomePage) {
            lbr.unregisterReceiver(mChangeAvatarReceiver);
            lbr.unregisterReceiver(mNewVersionReceiver);
            lbr.unregisterReceiver(mUpdateUcInfoReceiver);

            mChangeAvatarReceiver = null;
            mNewVersionReceiver = null;
            mUpdateUcInfoReceiver = null;
        }

        LoginNotifier.getInstance().unregisterObserver("me_action_login_in", this);

        mInternalHandler = null;
    }

    /**
     * Applies a refresh that the UC-info receiver deferred while the activity was in the
     * background, clearing the flag first so it runs once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mNeedRefresh) {
            mNeedRefresh = false;
            mLvContent.showRefreshView();
            mLvContent.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter, so the position already accounts for the
        // header row.
        PageCategoryItem itemInfo = (PageCategoryItem) parent.getAdapter().getItem(position);
        if (itemInfo != null) {
            Message msg = Message.obtain();
            msg.obj = itemInfo;
            msg.what = itemInfo.getWhat();
            // Handled through mInternalHandler rather than directly: what 512 clicks the avatar,
            // and any other PageCategoryItem goes to performItemClick.
            MeUtils.sendMessageDelayClearOld(msg, mInternalHandler);
        }
    }

    public void performBack(View view) {
        finish();
    }

    /**
     * Callback from the header view once its own load ends.
     */
    @Override
    public void onLoadHeadFinish() {
        onLoadAsyncTaskFinish(AsyncTaskName.HEADER);
    }

    /**
     * Whichever load finishes last ends the refresh. Example: the list finishes first, so
     * LIST_DATA is stored as true; when the header finishes later, the check finds LIST_DATA true
     * and onAllAsyncTaskFinish runs. It is synchronized because the two callbacks can come from
     * different threads.
     */
    private synchronized void onLoadAsyncTaskFinish(AsyncTaskName taskName) {
        if (checkIsOtherAsyncTaskFinish(taskName)) {
            onAllAsyncTaskFinish();
        } else {
            mAsyncTaskState.put(taskName, true);
        }
    }

    private boolean mNeedRefresh = false;
    /**
     * Redraws the list on a new-version broadcast unless the activity is finishing.
     */
    private BroadcastReceiver mNewVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    // update the uc info.
    private BroadcastReceiver mUpdateUcInfoReceiver = new BroadcastReceiver() {
        // Only sets mNeedRefresh; the reload itself happens in onRestart.
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                // 设置更新列表中UC信息标志
                mNeedRefresh = true;
            }
        }
    };

    /**
     * Reloads the header avatar whenever a change-avatar broadcast arrives.
     */
    private BroadcastReceiver mChangeAvatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mHeaderView != null) {
                mHeaderView.updateAvatar();
            }
        }
    };

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Lets only one refresh run at a time. The state stays PULL_DOWN_REFRESH until
        // onAllAsyncTaskFinish or the no-network path below sets it back to NORMAL.
        synchronized (this) {
            if (mState == ListRequestState.PULL_DOWN_REFRESH) {
                return;
            }
            mState = ListRequestState.PULL_DOWN_REFRESH;
        }

        // Without network, a toast is shown. If data was loaded before, the spinner is closed
        // after 300 ms and nothing is requested; on the first load the request still goes out, so
        // cached data can fill the list.
        if (!MeUtils.isNetWorkAvailable(this)) {
            MeUtils.showToast(MeHomePageActivity.this, R.string.me_network_not_available);
            if (mHasInitData) {
                mInternalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLvContent != null) {
                            mLvContent.onRefreshComplete();
                        }
                        mState = ListRequestState.NORMAL;
                    }
                }, 300);
                return;
            }
        }
        mHasInitData = true;
        // Both loads are set to incomplete before posting, so the refresh only ends after both
        // report back.
        setAsyncTaskState(false);
        // A new delegate for each refresh, shared by the list command and the header refresh.
        PageDelegate mPageDelegate = new PageDelegate(MeHomePageActivity.this);
        mPageDelegate.postCommand(listDataCmd, listener,null,true);
        if (isNormalHeaderView()) {
            mHeaderView.refresh(mPageDelegate);
        } else {
            onLoadAsyncTaskFinish(AsyncTaskName.HEADER);
        }
    }

    private boolean isNormalHeaderView() {
        // False only for a guest on their own page. Another user's page always gets the normal
        // header, even for a guest.
        return !mIsGuestMode || !mIsMyHomePage;
    }

    private void setAsyncTaskState(boolean isComplete) {
        AsyncTaskName[] values = AsyncTaskName.values();
        for (AsyncTaskName key : values) {
            mAsyncTaskState.put(key, isComplete);
        }
    }

    /**
     * Separator and group rows are ignored. For guests, login is required unless the addition JSON
     * holds need_login other than 1: a missing key reads as 0 and opens the item, while empty or
     * invalid JSON keeps the login requirement.
     */
    private void performItemClick(PageCategoryItem itemInfo) {
        if (itemInfo != null && itemInfo.getItemLevel() != PageCategoryItem.ItemLevel.SEPARATOR && itemInfo.getItemLevel() != PageCategoryItem.ItemLevel.GROUP) {

            // 如果是访客模式，跳转到登录页面
            if (mIsGuestMode) {
                boolean needLogin = true;
                String addition = itemInfo.getAddition();
                if (!TextUtils.isEmpty(addition)) {
                    try {
                        JSONObject jsonObject = new JSONObject(addition);
                        int needLoginInt = jsonObject.optInt("need_login");
                        if (needLoginInt == NEED_LOGIN) {
                            needLogin = true;
                        } else {
                            needLogin = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (needLogin) {
                    JumpHelper.handleGuestClick(this);
                    return;
                }
            }

            // Items without a target URI show a "future function" toast. Otherwise the jump gets
            // the page uid and the cached nickname as URL macro values, and the item's tip is
            // dismissed.
            String uri = itemInfo.getTargetUri();
            if (TextUtils.isEmpty(uri)) {
                MeUtils.showToast(this, R.string.me_future_function);
            } else {
                Logger.i(TAG, "onItemClick uri : " + uri);
                UrlMacroparameterUtils.UrlParamValue urlParamValue = new UrlMacroparameterUtils.UrlParamValue();
                urlParamValue.uid = mUid;
                User userInfo = User.getUserInfoFromCache(mUid);
                if (userInfo != null) {
                    urlParamValue.nickName = userInfo.getNickName();
                }
                JumpHelper.performJump(MeHomePageActivity.this, uri, itemInfo.getTargetType(), urlParamValue);

                mAdapter.dismissTip(itemInfo);
            }
        }
    }

    /**
     * Returns true when every load except the given one is marked complete. With two loads, this
     * checks just the other one.
     */
    private boolean checkIsOtherAsyncTaskFinish(AsyncTaskName asyncTask) {
        boolean isFinshed = true;
        AsyncTaskName[] values = AsyncTaskName.values();
        for (AsyncTaskName key : values) {
            if (asyncTask != key) {
                Boolean taskFinished = mAsyncTaskState.get(key);
                if (!taskFinished.booleanValue()) {
                    isFinshed = false;
                    break;
                }
            }
        }
        return isFinshed;
    }

    /**
     * Marks every load complete, closes the pull animation and sets the state back to NORMAL so
     * the next refresh is accepted.
     */
    private synchronized void onAllAsyncTaskFinish() {
        setAsyncTaskState(true);
        mLvContent.onRefreshComplete();
        mState = ListRequestState.NORMAL;
    }

    /**
     * Cached and server results both go to showPageInfo. done ends the list load, and callbacks
     * run on the looper of the handler returned below.
     */
    private IDataRetrieveListener<PageInfo> listener = new IDataRetrieveListener<PageInfo>() {

        @Override
        public void onCacheDataRetrieve(PageInfo model, boolean expire) {
            onCacheDataLoaded(model, expire);
        }

        @Override
        public void onServerDataRetrieve(PageInfo result) {
            onServerDataLoaded(result);
        }

        // The expire flag is not used; cached data is shown as it is.
        public void onCacheDataLoaded(PageInfo result,boolean expire){
            Logger.d(TAG, "onCacheData result " + result);
            showPageInfo(result,true);

        }

        public void onServerDataLoaded(PageInfo result){
            Logger.d(TAG, "onServerDataRetrieve result " + result);
            showPageInfo(result,false);
        }

        // A null result changes nothing. UI work is posted to the UI thread, and message counts
        // are fetched only for server data, never for cached data.
        private void showPageInfo(final PageInfo result,final boolean fromCache){

            if (result!=null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(result.getPageTitle())) {
                            getSupportActionBar().setTitle(result.getPageTitle());
                        }
                        List<PageCategoryItem> meItemInfos = MeUtils.getItemInfoList(result);
                        if (meItemInfos != null) {
                            mAdapter.setItemList(meItemInfos);
                            mAdapter.notifyDataSetChanged();
                            if(!fromCache){
                                new MsgCountLoadTask(meItemInfos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                });
            }
        }
        @Override
        public void done() {
            Logger.d(TAG, "done");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 我的页面显示默认的列表数据
                    if (ifShowDefaultItem()) {
                        List<PageCategoryItem> meItemInfos = MeUtils.getMyDefaultItemInfoList(MeHomePageActivity.this);
                        mAdapter.setItemList(meItemInfos);
                        mAdapter.notifyDataSetChanged();
                    }

                    // The default title is used only when no page title was set by the loaded
                    // data.
                    if(TextUtils.isEmpty(getSupportActionBar().getTitle())){
                        setDefaultTitle();
                    }
                    // Marks the list load finished, which may end the refresh if the header is
                    // already done.
                    onLoadAsyncTaskFinish(AsyncTaskName.LIST_DATA);
                }
            });
        }

        @Override
        public void onException(final Exception exception) {
            Logger.d(TAG, " onException ");
            if (exception != null) {
                exception.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only DaoException is shown to the user; other exceptions are just
                        // printed.
                        if (exception instanceof DaoException) {
                            DaoExceptionHelper.showDaoException(MeHomePageActivity.this, (DaoException) exception);
                        }
                    }
                });
            }
        }

        @Override
        public Handler getCallBackLooperHandler() {
            return mInternalHandler;
        }
    };

    private void setDefaultTitle() {
        if (mIsMyHomePage) {
            getSupportActionBar().setTitle(R.string.me_my_homepage_title);
        } else {
            getSupportActionBar().setTitle(R.string.me_other_homepage_title);
        }
    }

    /**
     * Always false for another user's page. Example: on the own page, data holding one GROUP item
     * gives true, and so does null or an empty list.
     */
    private boolean ifShowDefaultItem() {
        if (!mIsMyHomePage) {
            return false;
        } else {
            List<PageCategoryItem> data = mAdapter.getData();
            return data == null || data.size() == 0 || (data.size() == 1 && data.get(0).getItemLevel() == PageCategoryItem.ItemLevel.GROUP);
        }
    }

    /**
     * Holds the activity through a weak reference so queued messages do not keep a finished
     * activity alive. Messages that arrive after it is collected are dropped.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<MeHomePageActivity> activityRef;

        public ActivityHandler(MeHomePageActivity activity) {
            this.activityRef = new WeakReference<MeHomePageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeHomePageActivity activity = activityRef.get();
            if (activity != null) {
                // 512: request to click the avatar in the header
                if (msg.what == 512) {
                    if (activity.mHeaderView != null) {
                        activity.mHeaderView.triggerClickAvatar();
                    }
                } else if (msg.obj != null && msg.obj instanceof PageCategoryItem) {
                    PageCategoryItem itemInfo = (PageCategoryItem) msg.obj;
                    activity.performItemClick(itemInfo);
                }
            }
        }
    }

    @Override
    public void onLogin() {
        // Skipped while finishing; updateView then ignores the login unless this is the user's own
        // page.
        if (!isFinishing()) {
            updateView(true);
        }
    }

    @Override
    public void onLoginCancel() {
    }

    /**
     * 异步加载项的提示数据
     * 
     */
    private class MsgCountLoadTask extends AsyncTask<Void, PageCategoryItem, Void> {
        /**
         * The same item objects the adapter shows; counts are written into them in place.
         */
        private List<PageCategoryItem> items;

        public MsgCountLoadTask(List<PageCategoryItem> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadMsgCounts(params);
        }

        /**
         * For each item whose addition JSON has a valid "msg_url", it GETs an ItemMsg, stores the
         * count and tip flag on the item, and publishes it. A parse or request failure skips only
         * that item, and a null or empty list does nothing.
         */
        protected Void loadMsgCounts(Void... params) {
            if (items == null || items.size() == 0) {
                return null;
            }
            for (PageCategoryItem item : items) {
                String addition = item.getAddition();
                if (TextUtils.isEmpty(addition)) {
                    continue;
                }
                try {
                    String msgUrl = new JSONObject(addition).optString("msg_url");
                    if (JumpHelper.isValidUrl(msgUrl)) {
                        try {
                            ItemMsg appMsg = new ClientResource(msgUrl).get(ItemMsg.class);
                            item.setMsgCount(appMsg.getMsgCount());
                            item.setShowTip(appMsg.getHasTip());

                            // Delivers the updated item to onProgressUpdate on the UI thread.
                            publishProgress(item);
                        } catch (ResourceException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(PageCategoryItem... items) {
            publishMsgUpdate(items);
        }

        /**
         * Redraws the whole list for any update, and skips the redraw once the activity is
         * finishing.
         */
        protected void publishMsgUpdate(PageCategoryItem... items) {
            super.onProgressUpdate(items);
            if (items == null || items.length == 0 || isFinishing()) {
                return;
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
}
