package nd.sdp.android.im.sdk.friend;

/**
 * 联系人观察者，用于查询联系人相关信息.
 */
public interface FriendObserver {
}
