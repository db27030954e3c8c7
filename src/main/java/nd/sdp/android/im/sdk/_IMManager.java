/*
 * Enum singleton that serves as the SDK's entry point. init stores the application context and
 * registers notification processors and per-entity message filters, while setIMManager sets the
 * user id and clears per-user caches. startIM needs a logged-in user with a positive uid, then
 * starts the syncs and the notify and core services; stopIM clears the dispatcher, session caches
 * and services and resets the uid. Most other methods delegate to the conversation manager held by
 * IMSDKInstanceHolder, to MessageDispatcher, or to the lazily created core operator, which needs a
 * stored context first.
 */
package nd.sdp.android.im.sdk;

import android.content.Context;

import com.nd.sdp.core.aidl.IMessage;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;

import java.util.List;

import nd.sdp.android.im.contact.friend.BlacklistMessageFilter;
import nd.sdp.android.im.contact.friend.FriendSyncManager;
import nd.sdp.android.im.contact.group.AcceptAllGroupMessageFilter;
import nd.sdp.android.im.contact.group.GroupInnerUtil;
import nd.sdp.android.im.contact.psp.MyOfficialAccounts;
import nd.sdp.android.im.contact.psp.notify.PspNotifyProcessor;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.IMSDKInstanceHolder;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.im.imCore.codec.ServerTimeManager;
import nd.sdp.android.im.core.im.imCore.codec.manager.CoreLayerConnector;
import nd.sdp.android.im.core.im.imCore.codec.manager.CoreOperator;
import nd.sdp.android.im.core.im.imCore.codec.manager.MessageCache;
import nd.sdp.android.im.core.im.imCore.messageComplete.MessageCompleteManager;
import nd.sdp.android.im.core.im.messageBurn.MessageBurnerFactory;
import nd.sdp.android.im.core.im.messagePool.UnknownContactProcessor;
import nd.sdp.android.im.core.orm.ImDbUtils;
import nd.sdp.android.im.core.policy.messageFilter.MessageFilter;
import nd.sdp.android.im.notifyservice.NotifyService;
import nd.sdp.android.im.sdk.fileTransmit.ImageThumbCreator;
import nd.sdp.android.im.sdk.fileTransmit.SessionProvider;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.friend.FriendService;
import nd.sdp.android.im.sdk.friend.manager.FriendManager;
import nd.sdp.android.im.sdk.group.MyGroups;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.enumConst.EntityGroupType;
import nd.sdp.android.im.sdk.im.enumConst.IMConnectionStatus;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.observer.ConnectionObserver;
import nd.sdp.android.im.sdk.im.observer.IIMDbUpgradeListener;

import rx.Observable;

public enum  _IMManager {
    /**
     * There is a single enum constant, so all state below is shared across the process.
     */
    instance;
    /**
     * Application context, set by init or setIMManager; getCoreOperator depends on it being
     * non-null.
     */
    private Context mAppContext;
    /**
     * Created lazily on first use and then kept, including across stopIM and startIM.
     */
    private CoreOperator mCoreOperator=null;
    public static final String TAG = "_IMManager";

    /**
     * 逻辑层初始化
     * 不需要检查之前的状态
     * @param appContext 应用的上下文
     */
    public void init(Context appContext)
    {
        // Stores the application context rather than the context passed in, so an Activity passed
        // here is not retained.
        mAppContext = appContext.getApplicationContext();
        SdkContext.initAppContext(mAppContext);
        PspNotifyProcessor.getInstance().registerProcessors();
        // Person messages go through the blacklist filter and group messages through the
        // accept-all filter.
        MessageFilter.instance.registerMessageFilter(MessageEntity.PERSON, new BlacklistMessageFilter());
        MessageFilter.instance.registerMessageFilter(MessageEntity.GROUP, new AcceptAllGroupMessageFilter());
    }
    /**
     * 获取底层的操作对象
     */
    public CoreOperator getCoreOperator(){
        // Returns the cached operator if there is one; otherwise builds a CoreLayerConnector from
        // the stored context. If neither init nor setIMManager has run, the context is null and
        // this throws IllegalArgumentException with an empty message.
        if(mCoreOperator!=null){
            return mCoreOperator;
        }else if(mAppContext!=null){
            mCoreOperator = new CoreLayerConnector(mAppContext);
            return mCoreOperator;
        }else{
            throw new IllegalArgumentException("");
        }
    }
    /**
     * The cast succeeds only if the core operator also implements MessageCache; otherwise it
     * throws ClassCastException.
     */
    public MessageCache getCache(){
        return (MessageCache) getCoreOperator();
    }
    public Context getContext(){
        return mAppContext;
    }
    /**
     * 设置用户uid
     * @param uid the user's id
     */
    public void setIMManager(long uid,Context ctx)
    {
        // Replaces the stored context and uid, then clears the instance holder and all message
        // burners so nothing cached under an earlier uid is reused. An already created core
        // operator is not rebuilt and keeps the context it was created with.
        mAppContext  = ctx.getApplicationContext();
        SdkContext.initAppContext(mAppContext);
        SdkContext.setUid(uid);
        IMSDKInstanceHolder.INSTANCE.clear();
        MessageBurnerFactory.INSTANCE.clearAll();
    }

    /**
     * 获取会话
     * @param conversationid the conversation id
     * @return  conversation of the conversation id
     */
    public Conversation getConversation(String conversationid) {
        return IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(conversationid);
    }

    /**
     * An unknown conversation id does nothing. Otherwise the last message, if there is one, is
     * acknowledged through the core operator before the conversation is removed from the manager;
     * the message is cast to IMessage for that call.
     */
    public void removeConversation(String conversationId){
        Conversation conversation = IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversation(conversationId);
        if(conversation != null){
            // 移除会话的时候，将会话中的最后一条消息也ack
            ISDPMessage lastMessage = conversation.getLastMessage();
            if(lastMessage != null){
                getCoreOperator().ackMessage((IMessage) lastMessage);
            }
            IMSDKInstanceHolder.INSTANCE.getConversationManager().removeConversation(conversationId);
        }
    }

    /**
     * 获取所有会话
     * @return The conversation list
     */
    public List<Conversation> getAllConversations() {
        return IMSDKInstanceHolder.INSTANCE.getConversationManager().getAllRecentConversations();
    }


    public Observable<List<Conversation>> getObservableConversations()
    {
        return IMSDKInstanceHolder.INSTANCE.getConversationManager().getConversations();
    }

    /**
     * get my friends instance
     * @return FriendService
     */
    public FriendService getMyFriends(){
        return FriendManager.getInstance();
    }


    /**
     * get my groups
     * @return MyGroups
     */
    public MyGroups getMyGroups(){
        return MyGroups.getInstance();
    }




    /**
     * 开启IM模块sdk
     * @return 是否成功
     */
    public Boolean startIM(){
        // Requires a logged-in user with a positive uid; a missing user, or a uid of 0 or less,
        // returns false and starts nothing.
        CurrentUser currentUser = UCManager.getInstance().getCurrentUser();
        if(currentUser ==null|| currentUser.getUser() == null|| currentUser.getUser().getUid() <=0  ){
            return false;
        }
        // The friend manager and the group list (MyGroups) register their notification processors
        // before any notification can arrive; the friend sync, the group list and related groups sync
        // in the background. Then start the notify service, then start and bind the core service,
        // then clear its cached state.
        FriendManager.getInstance().startSync();
        MyGroups.getInstance();
        // Uses the uid held by SdkContext, which setIMManager sets, rather than the account uid
        // read above.
        GroupInnerUtil.INSTANCE.update(getContext(), SdkContext.getUidString());
        GroupInnerUtil.INSTANCE.loadRelatedGroup();
        MyOfficialAccounts.INSTANCE.initMyOfficialAccounts(SdkContext.getUid());
        UploadManagerFactory.INSTANCE.init(new ImageThumbCreator());
        NotifyService.startNotifyService(getContext());
        getCoreOperator().startService();
        getCoreOperator().bindService();
        getCoreOperator().clearAll();
        return true;
    }

    /**
     * 结束IM模块sdk
     * @return 是否成功
     */
    public Boolean stopIM(){

        // Teardown order: the dispatcher and the message-complete subscription are reset first,
        // then the notify service is stopped and session state is cleared through stopIM(true).
        // After that the core service is unbound before it is stopped, and finally the uid is
        // reset to 0.
        MessageDispatcher.instance.clear();
        MessageCompleteManager.INSTANCE.initSubscription();

        NotifyService.stopNotifyService(getContext());
        // Shares the session and singleton clearing with the boolean overload; the flag is only
        // logged there.
        stopIM(true);
        getCoreOperator().unbindService();
        getCoreOperator().stopService();
        SdkContext.setUid(0L);

        return true;
    }


    /**
     *   清除session缓存等数据
     * @param isNormalShutdown 是否正常注销
     * @return 成功失败
     */
    public boolean stopIM(boolean isNormalShutdown){
        // The flag is only written to the upload log; every call does the same clearing and
        // returns true whatever its value.
        TransportLogUtils.UploadLogW("trans","stopIM:"+isNormalShutdown);
        // Clears the core operator's session first, then the instance holder, the file-transfer
        // session provider, the unknown-contact processor, the message burners and the friend sync
        // state.
        getCoreOperator().clearSession();
        IMSDKInstanceHolder.INSTANCE.clear();
        SessionProvider.instance.clear();
        UnknownContactProcessor.INSTANCE.clear();
        MessageBurnerFactory.INSTANCE.clearAll();
        FriendSyncManager.getInstance().reset();
        return true;
    }


    /**
     * 添加一个IM回调通知的接口，可通过 removeIMObserver移除接口
     *
     * @param iimObserver
     */
    public void addIMObserver(final ConnectionObserver iimObserver) {
        MessageDispatcher.instance.addIMObserver(iimObserver);
    }


    /**
     * Get force offline Observable
     * @return Observable
     */
    public Observable<Void> getForceOfflineObservable(){
        return MessageDispatcher.instance.getForceOffline();
    }

    /**
     * Get IM Status Observable
     * @return Observable
     */
    public Observable<IMConnectionStatus> getIMConnectionStatusObservable(){
        return MessageDispatcher.instance.getIMConnectionStatus();
    }

    /**
     * 移除添加的IM回调通知
     * @param iimObserver
     */
    public void removeIMObserver(ConnectionObserver iimObserver){
        MessageDispatcher.instance.removeIMObserver(iimObserver);
    }
    /**
     * 获取连接的状态
     * @return
     */
    public IMConnectionStatus getIMConnectStatus() {
        // Maps the core operator's raw status to IMConnectionStatus; like every core call, it
        // throws if no context has been stored.
        return IMConnectionStatus.translateStatus(getCoreOperator().getConnectionStatus());
    }

    /**
     * 获取当前的服务器统一时间
     * @return 统一时间
     */
    public long getServerTime(){
        return ServerTimeManager.getInstance().getServerTime();
    }


    /**
     * 设置DB更新监听器
     * @param listener
     */
    public void setDbUpdateListener(IIMDbUpgradeListener listener){
        // Stored in a static field of ImDbUtils, so a later call replaces the earlier listener.
        ImDbUtils.upgradeListener = listener;
    }

    /**
     * 获取所有客服会话
     * @return
     */
    public List<Conversation> getAllAgentConversation() {

        return IMSDKInstanceHolder.INSTANCE.getConversationManager().getAllAgentConversation();
    }

    /**
     * Delegates to the conversation manager, passing the agent source id, trace id and group type
     * unchanged.
     */
    public Conversation createConversation( String agentSourceId, String accosTraceId, EntityGroupType groupType) {

        return IMSDKInstanceHolder.INSTANCE.getConversationManager().createNewConversation( agentSourceId, accosTraceId, groupType);
    }


}
