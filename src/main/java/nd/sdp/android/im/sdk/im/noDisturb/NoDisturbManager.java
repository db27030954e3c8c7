/*
 * Keeps each conversation's do-not-disturb flag in step with the server and tells registered
 * observers when it changes. sync pulls changes since the last stored sync time in pages on an io
 * thread, setNoDisturb pushes one change, and both send each entry through saveOrDelete.
 * saveOrDelete writes the flag onto the loaded conversation's extension, or saves a standalone
 * extension when the conversation isn't loaded. It then posts a message to a main-looper handler
 * that calls every observer. isNoDisturb reads the flag back from the conversation extension or
 * from the stored extension records.
 */
package nd.sdp.android.im.sdk.im.noDisturb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.util.ImConfigPrefs;
import nd.sdp.android.im.core.im.conversation.ConversationExt;
import nd.sdp.android.im.core.im.conversation.ConversationExtDbOperator;
import nd.sdp.android.im.core.im.conversation.ConversationExtManager2;
import nd.sdp.android.im.core.im.conversation.ConversationExt_NoDisturb;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbCom;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbDetail;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbSimple;
import nd.sdp.android.im.core.policy.noDisturb.NoDisturbSimpleList;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationNotifiable;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 免打扰管理类
 * <p>使用NoDisturbObserver观察免打扰状态变化</p>
 * <p>由ConversationNotifiable封装会话免打扰状态</p>
 */
public enum NoDisturbManager {
    INSTANCE;
    /**
     * Page size for incremental queries; a page returning exactly this many entries triggers a
     * request for the next page.
     */
    private static final int QUERY_PAGE_SIZE = 200;
    /**
     * Preferences key holding the updateTime of the last page applied, which the next sync passes
     * as its start time.
     */
    private static final String KEY_NO_DISTURB_SYN_TIME = "KEY_NO_DISTURB_SYN_TIME";

    //noDisturb观察者模式
    private ArrayList<NoDisturbObserver> mNoDisturbObservers = new ArrayList<NoDisturbObserver>();
    private NoDisturbHandler mHandler;

    NoDisturbManager() {
        // Bound to the main looper, so observer callbacks run on the main thread whichever thread
        // called saveOrDelete.
        mHandler = new NoDisturbHandler(Looper.getMainLooper());
    }

    /**
     * 添加NoDisturbObserver
     *
     * @param pINoDisturbObserver 观察者
     */
    public void addNoDisturbObserver(NoDisturbObserver pINoDisturbObserver) {
        // Null and already registered observers are ignored, so each observer is called once per
        // change.
        if (pINoDisturbObserver != null && !mNoDisturbObservers.contains(pINoDisturbObserver)) {
            mNoDisturbObservers.add(pINoDisturbObserver);
        }
    }

    /**
     * 删除NoDisturbObserver
     *
     * @param pINoDisturbObserver 观察者
     */
    public void removeNoDisturbObserver(NoDisturbObserver pINoDisturbObserver) {
        if (pINoDisturbObserver != null) {
            mNoDisturbObservers.remove(pINoDisturbObserver);
        }
    }

    /**
     * 在后台增量同步免打扰列表，有更新时刷新UI
     */
    public void sync() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> pSubscriber) {
                long time = ImConfigPrefs.getLong(KEY_NO_DISTURB_SYN_TIME);
                // Runs on an io scheduler thread, and the UI refresh is dispatched only when at
                // least one entry was applied.
                int total = queryIncrement(0, time);
                if (total > 0) {
                    MessageDispatcher.instance.dispatchRefreshUIMessage();
                }
                pSubscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();

    }

    /**
     * Fetches the changes since time from offset start, applies each entry and returns the offset
     * after the last entry, recursing while pages are full. With 450 changes, 200 entries give 200
     * and recurse, the next 200 give 400 and recurse, and the last 50 give 450, which is returned
     * as the total. Every page uses the original time, while the stored sync time is overwritten
     * with each page's updateTime.
     */
    private int queryIncrement(int start, long time) {
        NoDisturbSimpleList noDisturbSimpleList = NoDisturbCom.getIncrement(time, start,
                QUERY_PAGE_SIZE);
        if (noDisturbSimpleList == null || noDisturbSimpleList.entities == null
                || noDisturbSimpleList.entities.isEmpty()) {
            // An empty or missing page returns start unchanged, which ends the recursion after an
            // exactly full final page.
            Logger.d("chatLog", "getIncrement no result:" + time + ",start=" + start);
        } else {
            StringBuilder
                    builder =
                    new StringBuilder("getIncrement:time=" + time + ",start=" + start + ",result:" + noDisturbSimpleList.entities
                            .size());
            for (NoDisturbSimple noDisturbSimple : noDisturbSimpleList.entities) {
                builder.append("\n" + noDisturbSimple.convid + ",time=" + noDisturbSimpleList.updateTime);
                // All entries of a page share the page's updateTime as modify time, and a null uri
                // is passed, so the uri on a loaded conversation's extension is kept.
                saveOrDelete(noDisturbSimple, noDisturbSimpleList.updateTime, null);
            }
            Logger.d("chatLog", builder.toString());
            ImConfigPrefs.saveLong(KEY_NO_DISTURB_SYN_TIME, noDisturbSimpleList.updateTime);
            start += noDisturbSimpleList.entities.size();
            if (noDisturbSimpleList.entities.size() == QUERY_PAGE_SIZE) {
                // 本页已满，继续查询下一页
                start = queryIncrement(start, time);
                return start;
            }
        }
        return start;
    }

    /**
     * 保存免打扰状态并通知观察者
     *
     * @param pSimple noDisturb简单信息
     * @param uri     noDisturb的uri, 增量同步时为null
     */
    public void saveOrDelete(NoDisturbSimple pSimple, long pModifyTime, String uri) {
        // Entries without a conversation id are skipped and notify nobody. The message's what
        // field carries the raw no_disturb value, and the handler reports true only when it equals
        // 1.
        if (pSimple != null && !TextUtils.isEmpty(pSimple.convid)) {
            updateConversation(pSimple.convid, pSimple.no_disturb == 1, pModifyTime, uri);

            Message message = mHandler.obtainMessage(pSimple.no_disturb);
            message.obj = pSimple.convid;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 设置会话免打扰
     *
     * @param isNoDisturb 是否免打扰
     */
    public boolean setNoDisturb(String convid, boolean isNoDisturb) {
        // Returns true only when convid is non-empty and NoDisturbCom returns a detail; only then
        // are the local state, the observers and the UI updated.
        if (!TextUtils.isEmpty(convid)) {
            NoDisturbDetail
                    noDisturbDetail =
                    NoDisturbCom.setNoDisturb(convid, isNoDisturb);
            if (noDisturbDetail != null) {
                saveOrDelete(noDisturbDetail.toNoDisturbSimple(),
                             noDisturbDetail.getModifyTime(), noDisturbDetail.getUri());

                MessageDispatcher.instance.dispatchRefreshUIMessage();
                return true;
            }
        }
        return false;
    }

    /**
     * --会话存在，更新会话的免打扰扩展;--会话不存在，保存免打扰扩展信息;
     *
     * @param cid                  conversationId
     * @param isNoDisturb          是否免打扰
     * @param pModifyTime          modify_time
     * @param sNoDisturbDetailUrri noDisturb的uri，可为null
     */
    private void updateConversation(String cid, boolean isNoDisturb, long pModifyTime,
                                    String sNoDisturbDetailUrri) {
        // A loaded conversation's extension is updated in place; otherwise a new extension for cid
        // is saved through ConversationExtManager2.
        Conversation
                conversation =
                IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(cid);
        if (conversation != null) {
            ConversationNotifiable
                    conversationNeedRefresh =
                    conversation.getExtension(ConversationNotifiable.class);
            if (conversationNeedRefresh != null) {
                // The extension is cast to ConversationExt_NoDisturb to set the modify time and
                // uri, so the ConversationNotifiable extension must be of that type or a
                // ClassCastException is thrown.
                conversationNeedRefresh.setNotifyEnabled(isNoDisturb);
                ((ConversationExt_NoDisturb) conversationNeedRefresh).setModifyTime(pModifyTime);
                //uri为空时不覆盖原有值
                if (!TextUtils.isEmpty(sNoDisturbDetailUrri)) {
                    ((ConversationExt_NoDisturb) conversationNeedRefresh).setUri(sNoDisturbDetailUrri);
                }
                conversation.removeItem(conversationNeedRefresh);
            }
        } else {
            //会话不存在时，直接保存扩展信息
            ConversationExt_NoDisturb conversationNoDisturb = new ConversationExt_NoDisturb();
            // In this branch a null uri is stored as given, unlike the loaded-conversation branch,
            // which keeps the old value.
            conversationNoDisturb.setUri(sNoDisturbDetailUrri);
            conversationNoDisturb.setModifyTime(pModifyTime);
            conversationNoDisturb.setNotifyEnabled(isNoDisturb);
            conversationNoDisturb.setConversationId(cid);

            final ConversationExtManager2 manager = new ConversationExtManager2(cid);
            manager.saveExt(conversationNoDisturb);
        }
    }

    /**
     * 查询是否有免打扰
     *
     * @param convid conversationId
     */
    public boolean isNoDisturb(String convid) {
        // Returns false when a loaded conversation has no notifiable extension, or when no stored
        // entry keyed NO_DISTURB parses. A ResourceException only moves on to the next stored
        // entry.
        Conversation
                conversation =
                IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(convid);
        if (conversation != null) {
            ConversationNotifiable
                    conversationNeedRefresh =
                    conversation.getExtension(ConversationNotifiable.class);
            if (conversationNeedRefresh != null) {
                return conversationNeedRefresh.isNotifyEnabled();
            }
        } else {
            List<ConversationExt> conversationExtList = ConversationExtDbOperator.queryExtByConversation(convid);
            if (conversationExtList != null) {
                for (ConversationExt conversationExt : conversationExtList) {
                    if ("NO_DISTURB".equals(conversationExt.getKey())) {
                        ConversationExt_NoDisturb
                                conversationExtNoDisturb =
                                null;
                        try {
                            conversationExtNoDisturb = ClientResourceUtils.stringToObj(conversationExt.getValue(), ConversationExt_NoDisturb.class);
                            return conversationExtNoDisturb.isNotifyEnabled();
                        } catch (ResourceException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles messages posted by saveOrDelete, where obj is the conversation id and what is 1 for
     * do-not-disturb on.
     */
    final class NoDisturbHandler extends Handler {

        public NoDisturbHandler(Looper pLooper) {
            super(pLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String conversationId = (String) msg.obj;
            // The observer list is iterated directly, so callbacks must not add or remove
            // observers, or the loop throws ConcurrentModificationException.
            for (NoDisturbObserver noDisturbObserver : mNoDisturbObservers) {
                noDisturbObserver.onNoDisturbStatusChanged(conversationId, msg.what == 1);
            }
        }
    }
}
