package nd.sdp.android.im.sdk.im.concern;

import nd.sdp.android.im.contact.friend.model.Concern;

/**
 * 管理用户关注的联系人的监听接口。
 */
public interface ConcernObserver {

    /**
     * 添加关注的监听接口
     * @param concern 被关注的联系人
     */
    void onAddConcern(Concern concern);

    /**
     * 取消关注的监听接口
     * @param uri 被取消关注的联系人uri
     */
    void onDeleteConcern(String uri);

}
