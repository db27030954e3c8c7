/*
 * Fetches inbox entries missing from the local record after login, page by page. setStartInboxId
 * and setLoginTime each feed a BehaviorSubject, and zip pairs their values one to one, so a run
 * starts only once both are supplied. startCompleteMessages compares the start id with the stored
 * rows and requests the first gap through loadInboxRange. saveInboxData records each message, and
 * continueCompleteMessages, given a next start id and message time, requests the next gap or
 * finishes. Finishing prunes rows older than the window before login, saves the highest inbox id
 * so later runs skip covered ids, and reports CONNECT.
 */
package nd.sdp.android.im.core.im.imCore.messageComplete;

import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.util.ImConfigPrefs;
import nd.sdp.android.im.core.utils.CollectionUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Description : 漫游消息补全管理类。<br/>
 *   设置startInboxId和登录时间后开始补全。<br/>
  */
public enum MessageCompleteManager {
    INSTANCE;

    /**
     * Equals 172800 and is compared with mLoginTime minus a stored message time.
     */
    private static final long MAX_COMPLETE_DURATION = 24 * 60 * 60 * 2;// 2天
    private long mLoginTime;//登陆时间
    /**
     * Starts true; it is false from startCompleteMessages, continueCompleteMessages or
     * pendingComplete until notifyCompleteFinished.
     */
    private boolean mIsCompleteFinished = true;// 标志补全是否完成
    private Subscription mSubscription;
    /**
     * setLoginTime emits only a placeholder null here; the time itself is read from mLoginTime.
     */
    private BehaviorSubject<Void> mLoginTimeSubject;
    private BehaviorSubject<Long> mStartInboxIdSubject;

    /**
     * Local rows from InboxDao, highest id first; reloaded at each start, loaded lazily by
     * continueCompleteMessages, and narrowed to the rows below the start id once a gap is found.
     */
    private List<InboxItem> mInboxItems;

    private static final int COUNT_PER_REQUEST = 20;

    private static final int MAX_REQUEST_COUNT = 100;

    private static final String KEY_LAST_MAX_INBOX_ID = "maxInboxIdLastTime";

    MessageCompleteManager() {
        mLoginTimeSubject = BehaviorSubject.create();
        mStartInboxIdSubject = BehaviorSubject.create();

        initSubscription();
    }

    /**
     * 设置当前的登陆时间戳
     *
     * @param pTimeStamp
     */
    public void setLoginTime(long pTimeStamp) {
        Log.d("MessageCompleteManager", "setLoginTime:" + pTimeStamp);
        if (pTimeStamp > 0) {
            mLoginTime = pTimeStamp;
            mLoginTimeSubject.onNext(null);
        }
    }

    public void setStartInboxId(long startInboxId) {
        Log.d("MessageCompleteManager", "setStartInboxId:" + startInboxId);
        mStartInboxIdSubject.onNext(startInboxId);
    }

    public void initSubscription() {
        // Dropping the previous subscription avoids two pipelines. The new subscriber at once
        // receives the latest value of each BehaviorSubject, so re-initialising after both were
        // set starts a run straight away.
        if (null != mSubscription && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }

        Log.d("MessageCompleteManager", "initSubscription");

        mSubscription = Observable.zip(mStartInboxIdSubject, mLoginTimeSubject, new Func2<Long, Void, Long>() {
            @Override
            public Long call(Long startInboxId, Void aVoid) {
                Log.d("MessageCompleteManager", "observable start:" + startInboxId);
                return startInboxId;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Long startInboxId) {
                startCompleteMessages(startInboxId);

                // A direct call of the empty onCompleted does not unsubscribe, so each later pair
                // starts another run.
                onCompleted();
            }
        });
    }

    /**
     * consumer的漫游补全入口<br/>
     * 1、本地不存在inbox记录：从startInboxId开始拉取20条<br/>
     * 2、startInboxId已在上次补全中处理过：结束补全；<br/>
     * 否则，从第一个不连续的inbox开始拉取若干条数据。
     *
     * @param startInboxId
     */
    private void startCompleteMessages(long startInboxId) {
        // 标志漫游没有完成
        mIsCompleteFinished = false;
        Log.d("MessageCompleteManager", "pending startCompleteMessages:" + startInboxId);
        if (startInboxId < 1) {
            notifyCompleteFinished();
        } else {
            mInboxItems = initInboxItems();

            if (CollectionUtils.isEmpty(mInboxItems)){// 没有本地数据
                _IMManager.instance.getCoreOperator().loadInboxRange(startInboxId, COUNT_PER_REQUEST);
            }else{
                if (isInboxIdAlreadyCompleted(startInboxId)){// server返回的inbox已经处理过了
                    deleteExpiredData();
                }else{
                    // The + 1 is needed because getFirstDiscontinuousInbox expects its first id
                    // one below its argument; e.g. start 100 becomes 101, so the search expects
                    // 100 first.
                    long[] data = getFirstDiscontinuousInbox(startInboxId + 1);
                    long firstDiscontinuousInbox = data[0];
                    if (firstDiscontinuousInbox == 0){// 没有有效的偏移量，表示本地数据已超出补全时长
                        deleteExpiredData();
                    }else{
                        Logger.d("MessageCompleteManager", "startCompleteMessages:" + firstDiscontinuousInbox + ",count=" + data[1]);
                        _IMManager.instance.getCoreOperator().loadInboxRange(firstDiscontinuousInbox, (int)data[1]);
                    }
                }
            }
        }
    }

    /**
     * 从db中读取本地inbox数据
     *
     * @return
     */
    private List<InboxItem> initInboxItems() {
        return InboxDao.loadInboxItems();
    }

    /**
     * 从startInboxId向本地缓存查询，如果数据连续，则index-1，循环以上步骤<br/>
     * 如果数据不连续，则index就是截止id.<br/>
     *
     * @param pStartInboxId
     * @return
     */
    private long[] getFirstDiscontinuousInbox(long pStartInboxId) {
        // data[0] is the inbox id to request from, with 0 meaning nothing to request, and data[1]
        // is the count.
        long[] data = new long[2];
        long expectedInboxId = pStartInboxId - 1;// 期望的offset

        List<InboxItem> usefulItems = getUsefulItemsFromCache(pStartInboxId);
        if (!CollectionUtils.isEmpty(usefulItems)) {
            long expectedTime = 0;

            // Example: argument 101 and local ids 100, 99, 95. 100 and 99 match and expected
            // becomes 98, then 95 does not match, so the result is {98, 3} for the missing ids 98,
            // 97 and 96.
            for (InboxItem item : usefulItems) {
                // 连续,则进行下一个查询
                if (item.getInboxId() == expectedInboxId) {
                    --expectedInboxId;

                    expectedTime = item.getMsgTime();// 记录本地消息最后一条消息的时间
                    continue;
                }

                // 获取到的inbox数据不连续，expectedInboxId为第一个不连续的inbox
                mInboxItems = usefulItems;
                data[0] = expectedInboxId;
                data[1] = expectedInboxId - item.getInboxId();
                // E.g. argument 501 and ids 500 then 100: the gap is 499 - 100 = 399, capped to
                // 100.
                if (data[1] > MAX_REQUEST_COUNT) {
                    // 防止出现空洞的时候拉取数据过多,造成大量数据的读取
                    data[1] = MAX_REQUEST_COUNT;
                }
                return data;
            }

            // Every row matched; expectedTime is that of the oldest one, and a value of 0 never
            // counts as expired.
            if (expectedTime > 0 && isMsgTimeExceeded(expectedTime)) {
                // 所有inbox都连续，且最早的一条已超出补全时长，则完成补全
                data[0] = 0L;
                return data;
            }

            // Continue below the oldest local row: argument 101 with ids 100 and 99 gives {98,
            // 20}.
            data[0] = expectedInboxId;
            data[1] = COUNT_PER_REQUEST;
            return data;
        } else {
            data[0] = expectedInboxId;
            data[1] = COUNT_PER_REQUEST;
        }

        return data;
    }

    /**
     * 获取缓存中inboxId小于pStartInboxId的inbox数据
     *
     * @param pStartInboxId
     * @return
     */
    private List<InboxItem> getUsefulItemsFromCache(long pStartInboxId) {
        ArrayList<InboxItem> result = new ArrayList<InboxItem>();

        // Assumes highest id first: leading rows at or above the argument are skipped and the
        // remaining tail is copied as one block.
        if (!CollectionUtils.isEmpty(mInboxItems)) {
            int size = mInboxItems.size();
            for (int i = 0; i < size; i++) {
                final InboxItem item = mInboxItems.get(i);
                if (item.getInboxId() >= pStartInboxId) {
                    continue;
                }

                result.addAll(mInboxItems.subList(i, mInboxItems.size()));
                break;
            }
        }

        return result;
    }

    /**
     * 与当前时间的时差是否在{@link #MAX_COMPLETE_DURATION}
     *
     * @return 是否超过时间差
     */
    private boolean isMsgTimeExceeded(long time) {
        // Measured from login time, not the current clock; a time exactly MAX_COMPLETE_DURATION
        // before login already counts as exceeded.
        long timePassed = mLoginTime - time;
        Logger.d("MessageCompleteManager", "timePassed:" + timePassed);
        return timePassed >= MAX_COMPLETE_DURATION;
    }

    /**
     * 获取到当前id之后的数据
     *
     * @param pStartInboxId
     * @param time
     * @return 补全是否已结束
     */
    public boolean continueCompleteMessages(long pStartInboxId, long time) {
        boolean isFinished = true;
        Logger.d("MessageCompleteManager", "pending continueCompleteMessages:"+ pStartInboxId + ",time:" + time);

        // A null snapshot means no start run has loaded it yet; the rows are loaded here and
        // RECEIVING is reported.
        if (null == mInboxItems) {
            mInboxItems = initInboxItems();

            // 改状态为漫游补全中
            mIsCompleteFinished = false;
            Log.d("MessageCompleteManager", "continueCompleteMessages but inbox items is null");
            MessageDispatcher.instance.onIMConnectionStatusChanged(IMConnectionStatus.RECEIVING);
        }

        if (pStartInboxId == Long.MAX_VALUE) {// 没有要继续的漫游了
            deleteExpiredData();
        } else if (isInboxIdAlreadyCompleted(pStartInboxId)) {// server返回的inbox已经处理过了
            deleteExpiredData();
        } else if (isMsgTimeExceeded(translateMsgTime(time))) {// 消息超时
            deleteExpiredData();
        } else {
            // Unlike startCompleteMessages, the id is passed unchanged, so pStartInboxId - 1 is
            // the first id expected locally.
            long[] data = getFirstDiscontinuousInbox(pStartInboxId);

            long firstDiscontinuousInbox = data[0];
            if (firstDiscontinuousInbox == 0) {// 没有有效的偏移量，表示本地数据已超出补全时长
                deleteExpiredData();
            } else {
                Logger.d("MessageCompleteManager", "continueCompleteMessages:" + firstDiscontinuousInbox+ ",count:" + data[1]);
                _IMManager.instance.getCoreOperator().loadInboxRange(firstDiscontinuousInbox, (int)data[1]);
                isFinished = false;
            }
        }
        return isFinished;
    }

    /**
     * 删除超出补全时长的inbox数据，并结束补全
     */
    private void deleteExpiredData() {
        // The newest row at or before the cutoff is found and rows with lower ids are deleted, so
        // that row itself remains.
        long deleteTime = mLoginTime - MAX_COMPLETE_DURATION;
        InboxItem inboxItem = InboxDao.findInboxItemByTime(deleteTime);
        if (null != inboxItem) {
            String tag = "deleteExpiredData:" + inboxItem.getInboxId() + "," + inboxItem.getMsgTime();
            if (!CollectionUtils.isEmpty(mInboxItems)) {
                InboxItem localEarliestItem = mInboxItems.get(mInboxItems.size() - 1);
                tag += ",local earliest item's id=" + localEarliestItem.getInboxId();
            }

            Logger.d("MessageCompleteManager", tag);

            InboxDao.deleteInboxItemsBefore(inboxItem.getInboxId());
        }

        // 保存此时的最大inbox
        saveMaxInboxIdThisTime();

        // 完成补录
        notifyCompleteFinished();
    }

    public void saveInboxData(long inboxId, long msgTime) {
        if (inboxId < 1 || msgTime < 1) {
            return;
        }

        InboxItem newItem = new InboxItem();
        // Only the high 32 bits of msgTime are kept, the form that isMsgTimeExceeded compares with
        // mLoginTime.
        newItem.setMsgTime(translateMsgTime(msgTime));
        newItem.setInboxId(inboxId);

        InboxDao.saveInboxItem(newItem);
    }

    /**
     * 取消息时间的高32位
     *
     * @param msgTime
     * @return
     */
    private long translateMsgTime(long msgTime) {
        return msgTime >> 32;
    }

    /**
     * 保存每次补录完成后最后一个inbox
     */
    private void saveMaxInboxIdThisTime() {
        boolean isUnknownMessagePoolEmpty = IMSDKInstanceHolder.INSTANCE.getUnknownMessagePool().isEmpty();
        // While the unknown message pool holds entries the previous maximum stays, so the next run
        // does not treat newer ids as completed.
        if (!isUnknownMessagePoolEmpty){
            Log.d("MessageCompleteManager","there is still some unknown messages,saveMaxInboxIdThisTime cancelled");
            return;
        }

        InboxItem maxInbox = InboxDao.findInboxItemByTime(Long.MAX_VALUE);
        if (null != maxInbox) {
            ImConfigPrefs.saveLong(KEY_LAST_MAX_INBOX_ID, maxInbox.getInboxId());
        }
    }

    /**
     * 判断该ID是否不大于上次补全完成时保存的最大inboxId
     *
     * @param pInboxId
     * @return
     */
    private boolean isInboxIdAlreadyCompleted(long pInboxId) {
        long maxInboxIdLastTime = ImConfigPrefs.getLong(KEY_LAST_MAX_INBOX_ID);
        // E.g. saved maximum 300: ids up to 300 count as completed, 301 does not.
        return maxInboxIdLastTime >= pInboxId;
    }

    public boolean isCompleteFinished() {
        return mIsCompleteFinished;
    }

    public void pendingComplete() {
        // Only marks a run pending and reports RECEIVING; nothing is fetched.
        mIsCompleteFinished = false;
        MessageDispatcher.instance.onIMConnectionStatusChanged(IMConnectionStatus.RECEIVING);
    }

    public void notifyCompleteFinished() {
        mIsCompleteFinished = true;
        MessageDispatcher.instance.onIMConnectionStatusChanged(IMConnectionStatus.CONNECT);
        // After reporting CONNECT it also asks the conversation manager for partner read cursors
        // in a batch.
        IMSDKInstanceHolder.INSTANCE.getConversationManager().getPartnerReadCursorBatch();
    }
}
