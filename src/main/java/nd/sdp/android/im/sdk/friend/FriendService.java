package nd.sdp.android.im.sdk.friend;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;

import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendRequest;
import nd.sdp.android.im.contact.friend.model.ResultGetFriends;
import nd.sdp.android.im.sdk.im.concern.ConcernObserver;

/**
 * 联系人服务.
 */
public interface FriendService {

    /**
     * 获取好友Id
     *
     * @param offset 偏移量
     * @param count  取得个数
     * @return 好友Id数据
     */
    List<String> getFriendIds(int offset, int count);

    /**
     * 获取好友请求
     *
     * @param userId 用户Id
     * @param offset 偏移量
     * @param count  条数
     * @return 好友请求数组
     */
    List<FriendRequest> getFriendRequests(String userId, int offset, int count);

    /**
     * 通过type取得用户关注类型.
     *
     * @param targetId 对方的UserId
     * @param pType    关注类型
     * @return 关注关系
     */
    Concern getConcern(String targetId, int pType);

    /**
     * 通过uidOfTwo取得用户关注类型.
     *
     * @param targetId  用户id
     * @param uidOfTwo  用户id
     * @return 关注关系
     */
    Concern findConcern(String targetId, String uidOfTwo);

    /**
     * 通过分组ID获得好友数据.
     *
     * @param groupId 分组ID
     * @param offset  取好友数据的偏移量
     * @param count   取好友数据的最大数量
     * @return 返回查询好友数据
     */
    ResultGetFriends getFriendsPage(long groupId, int offset, int count);

    /**
     * 注册黑名单变化监听器
     *
     * @param pBlackListListener 黑名单监听器
     */
    void registerBlackListListener(BlackListListener pBlackListListener);

    /**
     * 注册好友关系变化监听器
     *
     * @param pFriendListener 好友关系监听器
     */
    void registerFriendListener(FriendListener pFriendListener);

    /**
     * 注册分组变化监听器
     *
     * @param pFriendGroupListener 好友分组监听器
     */
    void registerFriendGroupListener(FriendGroupListener pFriendGroupListener);

    /**
     * 注册联系人模块的观察对象，用于查询联系人信息
     *
     * @param pObserver 观察者
     */
    void registerFriendObserver(FriendObserver pObserver);

    /**
     * 注册关注的监听器
     *
     * @param pConcernObserver 关注的监听器
     */
    void registerConcernObserver(ConcernObserver pConcernObserver);

    /**
     * 移动好友到分组.
     *
     * @param uri          好友uri
     * @param newGroupId 新分组id
     * @return 返回结果 移动成功
     * @throws DaoException 抛出Dao异常
     */
    boolean moveFriendToGroup(String uri, long newGroupId) throws DaoException;

    /**
     * 接受好友加请求.
     *
     * @param pentity 好友请求的entity数据
     * @return 处理结果
     * @throws DaoException 抛出Dao异常
     */
    boolean acceptFriendRequest(FriendRequest pentity) throws DaoException;

    /**
     * 移除本地以及服务器的好友分组.
     *
     * @param friendGroupId 好友分组ID.
     * @throws DaoException 抛出Dao异常
     */
    void removeFriendGroup(long friendGroupId) throws DaoException;

    /**
     * 取消注册黑名单变化监听器
     *
     * @param pBlackListListener 黑名单监听器
     */
    void unregisterBlackListListener(BlackListListener pBlackListListener);

    /**
     * 取消注册好友关系变化监听器
     *
     * @param pFriendListener 好友关系监听器
     */
    void unregisterFriendListener(FriendListener pFriendListener);

    /**
     * 取消注册分组变化监听器
     *
     * @param pFriendGroupListener 好友分组监听器
     */
    void unregisterFriendGroupListener(FriendGroupListener pFriendGroupListener);

    /**
     * 取消注册联系人模块的观察对象，用于查询联系人信息
     *
     * @param pObserver 观察者
     */
    void unregisterFriendObserver(FriendObserver pObserver);

    /**
     * 取消注册关注对象，用于查询关注信息
     *
     * @param pConcernObserver 观察者
     */
    void unregisterConcernObserver(ConcernObserver pConcernObserver);

    /**
     * 取得分组列表.
     *
     * @return 返回分组列表.
     * @throws Exception 抛出异常
     */
    List<FriendGroup> getFriendGroups() throws Exception;

    /**
     * 获取用户好友申请
     *
     * @return 好友申请列表
     */
    List<FriendRequest> getAllFriendRequests();

    /**
     * 判断用户是否在黑名单中
     *
     * @param userId 用户Id
     * @return 用户是否在黑名单中
     * @throws DaoException 抛出Dao异常
     */
    boolean isBlackListed(String userId) throws DaoException;

    /**
     * 获取好友数量.
     *
     * @return 返回好友数量
     */
    long getFriendCount();

    /**
     * 是否有用户关注你.
     *
     * @param userId 用户id
     * @return 是否已经关注该用户
     * @throws DaoException 抛出Dao异常
     */
    boolean isConcerned(String userId) throws DaoException;

    /**
     * 返回最后更新时间.
     *
     * @return 返回最后更新时间
     */
    long getLastUpdateTime();

    /**
     * 用户是否请求了好友.
     *
     * @param userId 用户Id
     * @return 用户是否请求了好友
     * @throws DaoException 抛出Dao异常
     */
    boolean isFriendRequestPending(String userId) throws DaoException;

    /**
     * 获取关注列表
     *
     * @return Concern 列表
     */
    List<Concern> getConcerns();

    /**
     * 判断用户是否屏蔽.
     *
     * @param uri 用户id
     * @return 是否屏蔽
     * @throws DaoException 抛出Dao异常
     */
    boolean isMuted(String uri) throws DaoException;

    /**
     * 判断用户是否是好友.
     *
     * @param userId 用户Id
     * @return 判断用户是否是好友
     * @throws DaoException 抛出Dao异常
     */
    boolean isFriendDeleted(String userId) throws DaoException;

    /**
     * 获取指定用户所属的好友分组
     *
     * @param userId 用户Id
     * @return FriendGroup 好友分组
     * @throws DaoException 抛出Dao异常
     */
    FriendGroup getFriendGroupOf(String userId) throws DaoException;

    /**
     * 获取是否设置备注名
     *
     * @param uri 用户id
     * @return 好友备注名称
     */
    String getRemarkOf(String uri);

    /**
     * 判断用户是否在线.
     *
     * @param uri 用户id
     * @return 好友在线与否
     */
    boolean isFriendOnline(String uri);

    /**
     * 判断用户是否被拉到黑名单.
     *
     * @param uri 用户id
     * @return 好友在黑名单与否
     */
    boolean isFriendBlocked(String uri);

    /**
     * 根据用户id获取指定好友.
     *
     * @param uri 用户id
     * @return 用户好友数据
     */
    Friend getFriend(String uri);

    /**
     * 获取用户关注关系.
     *
     * @param targetId 用户id
     * @return 关注关系
     *@throws DaoException 抛出Dao异常
     */
    Concern getConcernOf(String targetId) throws DaoException;

    /**
     * 获取用户是否被指定用户关注.
     *
     * @param userId 用户id
     * @return 关注关系
     *@throws DaoException 抛出Dao异常
     */
    boolean isConcernedBy(String userId) throws DaoException;

    /**
     * 获取用户关注关系.
     *
     * @param uri 用户id
     * @return 关注关系
     * @throws DaoException 抛出Dao异常
     */
    Concern getConcernStatus(String uri) throws DaoException;
}
