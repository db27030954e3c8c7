/*
 * Keeps local P2P conversations in step with the server. syncConversation queues a uri while the
 * device is offline and otherwise runs getOrCreateConversation on the io scheduler, and
 * flushPendingUris replays the queue when called. getOrCreateConversation fetches the server
 * entity group, creates the local conversation if missing, and passes the server id, or null, to
 * the P2PConversation so its held messages are either sent or failed. The two static lists are
 * shared by every caller on any thread.
 */
package nd.sdp.android.im.core.im.conversation;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroup;
import nd.sdp.android.im.core.p2PEntityGroup.P2PEntityGroupRequest;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.core.utils.SyncArrayList;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * @description 会话管理
 */
public class ConversationHelper
{
    /**
     * Keys built by buildKey for syncs in progress, so a second request for the same user and uri
     * is skipped while one runs.
     */
    private static final SyncArrayList<String> runningUris = new SyncArrayList<>();
    /**
     * Raw uris requested while offline, kept without duplicates until flushPendingUris replays
     * them.
     */
    private static final SyncArrayList<String> pendingUris = new SyncArrayList<>();

    /**
     * 同步会话信息
     */
    public static void syncConversation(final String uri)
    {
        if (TextUtils.isEmpty(uri))
        {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(SdkContext.getAppContext()))
        {
            // 保存待同步的uri
            if (!pendingUris.contains(uri))
            {
                pendingUris.add(uri);
            }
            return;
        }

        // 开始同步
        final String key = buildKey(uri);
        // The key is added and removed inside the background task, around the blocking
        // getOrCreateConversation call.
        if (!runningUris.contains(key))
        {
            Observable.create(new Observable.OnSubscribe<Object>()
            {

                @Override
                public void call(Subscriber<? super Object> subscriber)
                {
                    runningUris.add(key);
                    getOrCreateConversation(uri);
                    runningUris.remove(key);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    private static String buildKey(String uri)
    {
        // Scoping by the current uid keeps entries apart across accounts; for uid 100 and uri abc
        // the key is 100_abc.
        return SdkContext.getUidString() + "_" + uri;
    }

    public static Conversation getOrCreateConversation(String entityUri)
    {
        Conversation result = null;
        String conversationId = null;
        try
        {
            P2PEntityGroup info = P2PEntityGroupRequest.fetchByUri(entityUri);
            result = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(entityUri);
            if (info != null)
            {
                conversationId = info.getConvid();
                if (result == null)
                {
                    // Only a conversation missing locally is created; an existing one is reused
                    // and only gets its id resolved in the finally block.
                    result = IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation(conversationId, entityUri, EntityGroupType.P2P);
                }
            }
            else
            {
                Logger.e("chatLogConversationManagerHelper", "getConversationByEntityFromServer fail by null p2p entity group info:uri is:" + SdkContext.getUidString() + "," + entityUri);
            }
        }
        catch (ResourceException e)
        {
            e.printStackTrace();
            // After a request failure conversationId stays null, so a local P2PConversation found
            // here has its held messages marked failed.
            result = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversationByUri(entityUri);
            Logger.e("chatLogConversationManagerHelper", "getConversationByEntityFromServer fail by " + e.getMessage() + ":uri is:" + SdkContext.getUidString() + "," + entityUri);
        }
        finally
        {
            if (result != null && result instanceof P2PConversation)
            {
                ((P2PConversation) result).resolveConversationId(conversationId);
            }
            // 在 finally 中返回，其它异常不会向外抛出
            return result;
        }
    }

    public static void flushPendingUris()
    {
        if (!pendingUris.isEmpty())
        {
            // Holding the list's lock while replaying stops other threads from changing it
            // mid-iteration.
            synchronized (pendingUris)
            {
                for (String uri : pendingUris)
                {
                    syncConversation(uri);
                }
            }
            pendingUris.clear();
        }
    }

}
