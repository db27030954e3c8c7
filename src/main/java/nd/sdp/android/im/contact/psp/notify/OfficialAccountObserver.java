package nd.sdp.android.im.contact.psp.notify;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;

/**
 * 公众号订阅观察器
 *
 */
public interface OfficialAccountObserver 
{
	/**
	 * 订阅
	 * @param info 公众号
	 */
	void onOfficialAccountSubed(OfficialAccountDetail info);
	
	/**
	 * 取消订阅
	 * @param info 公众号
	 */
	void onOfficialAccountUnsubed(OfficialAccountDetail info);
	
	/**
	 * 取消收藏
	 * @param info 公众号
	 */
	void onOfficialAccountUnCollect(OfficialAccountDetail info);
	
	
	/**
	 * 更新
	 * @param info 公众号
	 */
	void onOfficialAccountChanged(OfficialAccountDetail info);
	
	/**
	 * 公众号菜单变更
	 * @param info 公众号
	 */
	void onOfficialAccountMenuChanged(OfficialAccountDetail info);
	/**
	 * 注销
	 * @param pspid 公众号
	 */
	void onOfficialAccountCanceled(long pspid);
}
