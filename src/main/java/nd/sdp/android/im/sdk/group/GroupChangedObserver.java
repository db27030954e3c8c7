package nd.sdp.android.im.sdk.group;

import java.util.Map;

/**
 * 群变化监听，可通过此接口监听群的变化<br>
 * 如：创建新的群组，加入群组，从群组移除，群信息变化，群初始化等<br>
 */
public interface GroupChangedObserver {

    /**
     * 群初始化(此处无群组列表)
     */
    public abstract void onGroupListInit();

    /**
     * 创建了一个新的群(含有群组实例)
     * @param group 群组实例
     */
    public abstract void onCreateGroup(Group group);

    /**
     * 添加了一个新的群组(含有群组实例)
     * @param group 群组实例
     */
    public abstract void onAddGroup(Group group);

    /**
     * 从群组中移除（含有群账号）
     * @param gid 群账号
     */
    public abstract void onRemoveGroup(long gid);

    /**
     * 接受加群请求回调
     * @param group 群组实例
     */
    public abstract void onJoinGroupAccept(Group group);

    /**
     * 群信息更新通知（参数为map，含有需要修改的key）
     * @param group 被修改的群组
     * @param map 修改的字段
     */
    public abstract void onGroupInfoChange(Group group, Map<String, Object> map);

    /**
     * 初始化异常
     * @param error Error
     */
    public abstract void onGroupInitFailed(Throwable error);

}
