package nd.sdp.android.im.sdk.group;

import nd.sdp.android.im.contact.group.local_model.RelatedGroup;

/**
 * MyGroups delivers related-group removals and updates to these callbacks on the main thread.
 */
public interface RelatedGroupObserver {
	/**
	 * 相关群被删除
	 * 
	 * @param pGroupId
	 */
	void onRelatedGroupRemoved(long pGroupId);

	/**
	 * 相关群被更新
	 * 
	 * @param pRemoveGroupDb
	 */
	void onRelatedGroupUpdated(RelatedGroup pRemoveGroupDb);

	/**
	 * 相关群初始化
	 */
	void onRelatedGroupsInit();

	/**
	 * 发生异常
	 * 
	 * @param pError
	 */
	void onRelatedGroupError(Throwable pError);
}
