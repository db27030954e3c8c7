/*
 * Turns official-account system pushes into local store updates and observer notifications.
 * registerProcessors, called from MyOfficialAccounts.initMyOfficialAccounts, registers one shared
 * BusinessProcessor for seven notify types, and its onSystemMessage parses the raw message as JSON
 * and dispatches on the type. Each handler rechecks the type and the "cmd" field, reads "oa_id",
 * updates the store, then calls OfficialAccountNotifier. Subscribe, collect and info changes
 * refetch the account from the server; unsubscribe deletes the row, uncollect hides it, menu
 * changes blank the menu and cancel marks the status.
 */
package nd.sdp.android.im.contact.psp.notify;

import com.nd.smartcan.core.restful.ResourceException;

import nd.sdp.android.im.contact.psp.MyOfficialAccounts;
import nd.sdp.android.im.contact.psp.OfficialAccountUtil;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.contact.psp.core.OfficialAccountService;
import nd.sdp.android.im.contact.psp.database.PspDatabaseProvider;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessor;
import nd.sdp.android.im.core.im.imCore.businessProcessor.BusinessProcessorFactory;
import nd.sdp.android.im.core.im.messageImpl.SystemMessageImpl;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号推送消息处理器
 *
 */
public class PspNotifyProcessor {
	/**
	 * 单例引用
	 */
	private static PspNotifyProcessor instance = new PspNotifyProcessor();
	
	/**
	 * 取得实例
	 * @return 单例
	 */
	public static synchronized PspNotifyProcessor getInstance() {
		return instance;
	}
	
	/**
	 * 公众号推送消息处理器
	 */
	private BusinessProcessor processor = new BusinessProcessor() {
		@Override
		public void onSystemMessage(SystemMessageImpl pMessage) {
			// Messages without a notify type are ignored, and a raw body that is not valid JSON is
			// printed and dropped before any handler runs.
			if (pMessage != null) {
				SystemNotify pNotify = pMessage.getSystemNotify();
				if (pNotify != null) {
					JSONObject pObject = null;
					try {
						pObject = new JSONObject(pMessage.getRawMessage());
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					// Subscribe and collect share handleSubscribe, which accepts either type and
					// either cmd.
					switch (pNotify) {
					case PSP_SUBSCRIBE_VALUE: // 订阅
						handleSubscribe(pNotify, pObject);
						break;
					case PSP_UNSUBSCRIBE_VALUE: // 取消订阅
						handleUnsubscribe(pNotify, pObject);
						break;
					case PSP_COLLECT_VALUE: // 收藏
						handleSubscribe(pNotify, pObject);
						break;
					case PSP_UNCOLLECT_VALUE:
						handleUncollect(pNotify, pObject); // 取消收藏
						break;
					case PSP_CHANGE_INFO_VALUE: // 更新公众号资料
						handleChangeInfo(pNotify, pObject);
						break;
					case PSP_CHANGE_MENU_VALUE: // 更新公众号菜单
						handleChangeMenu(pNotify, pObject);
						break;
					case PSP_CANCEL_VALUE: // 公众号被注销
						handleCancel(pNotify, pObject);
						break;
					default:
						break;
					}
				}
			}
		}

		@Override
		public boolean handleSystemNotify(SystemNotify pNotify, JSONObject pObject) {
			return pNotify.getValue();
		}
	};
	
	/**
	 * 注册处理器
	 */
	public void registerProcessors() {
		// The same processor instance serves all seven types, which is why onSystemMessage has to
		// branch on the type.
		BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_SUBSCRIBE_VALUE, processor);		// 订阅
	    BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_UNSUBSCRIBE_VALUE, processor);		// 取消订阅
	    BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_COLLECT_VALUE, processor);			// 收藏
	    BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_UNCOLLECT_VALUE, processor);		// 取消收藏
	    BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_CHANGE_INFO_VALUE, processor);		// 更新公众号资料
	    BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_CHANGE_MENU_VALUE, processor);		// 更新公众号菜单
	    BusinessProcessorFactory.instance.registerBusinessProcessor(SystemNotify.PSP_CANCEL_VALUE, processor);			// 公众号被注销
	}
	
	/**
	 * 公众号操作接口
	 */
	private OfficialAccountService getOper() {
		// Builds a new operator on each call with the current SDK user, so handleCancel creates
		// two of them.
		return OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
	}
	
	/**
	 * 处理订阅或者收藏
	 * @param pNotify 通知类型
	 * @param pObject 消息内容
	 */
	private void handleSubscribe(SystemNotify pNotify, JSONObject pObject) {
		if (pNotify == SystemNotify.PSP_SUBSCRIBE_VALUE || pNotify == SystemNotify.PSP_COLLECT_VALUE) {// 订阅或者收藏
			String strCmd = pObject.optString("cmd");
			// optString returns an empty string when cmd is missing, so equalsIgnoreCase never
			// sees null; any other cmd does nothing.
			if (strCmd.equalsIgnoreCase("OA_SUBSCRIBE") || strCmd.equalsIgnoreCase("OA_COLLECT")) { // 订阅、收藏
				// optLong gives 0 when oa_id is absent; fetchAccount then skips the request, and
				// the local lookup below decides whether observers hear anything.
				Long oaId = pObject.optLong("oa_id");
				
				//拉取最新的公众号数据
				try {
					// A failed fetch is printed and ignored; a row stored earlier for this ID is
					// still announced as subscribed.
					OfficialAccountUtil.fetchAndSaveAccount(oaId);
				} catch (ResourceException e) {
					e.printStackTrace();
				}
				// 从数据库取得指定的公众号
				OfficialAccountDetail info = MyOfficialAccounts.INSTANCE.getOfficialAccount(oaId);
				if (info != null) {
					// 通知订阅
					OfficialAccountNotifier.getInstance().notifySubscribed(info);
				}
			}
		}
	}
	
	/**
	 * 取消订阅处理
	 * @param pNotify 通知类型
	 * @param pObject 消息内容
	 */
	private void handleUnsubscribe(SystemNotify pNotify, JSONObject pObject) {
		if (pNotify == SystemNotify.PSP_UNSUBSCRIBE_VALUE) { // 取消订阅
			String strCmd = pObject.optString("cmd");
			if (strCmd.equalsIgnoreCase("OA_UNSUBSCRIBE")) {
				// The row is read before it is deleted so observers still receive the full detail;
				// unlike unsubscribeOfficialAccount, no do-not-disturb setting is cleared here.
				Long oaId = pObject.optLong("oa_id");
				// 从数据库取得指定的公众号
				OfficialAccountDetail info = MyOfficialAccounts.INSTANCE.getOfficialAccount(oaId);
				// 从数据库移除
				getOper().deleteOfficialAccount(oaId);
				if (info != null)
				{
					// 通知取消订阅
					OfficialAccountNotifier.getInstance().notifyUnsubscribed(info);
				}
			}
		}
	}
	
	/**
	 * 取消收藏处理
	 * @param pNotify 通知类型
	 * @param pObject 消息内容
	 */
	private void handleUncollect(SystemNotify pNotify, JSONObject pObject) {
		if (pNotify == SystemNotify.PSP_UNCOLLECT_VALUE) { // 取消收藏
			String strCmd = pObject.optString("cmd");
			if (strCmd.equalsIgnoreCase("OA_UNCOLLECT")) {
				Long oaId = pObject.optLong("oa_id");
				// 从数据库取得指定的公众号
				OfficialAccountDetail info = MyOfficialAccounts.INSTANCE.getOfficialAccount(oaId);
				// Uncollect hides the stored row by setting is_visible to 0 instead of deleting
				// it, so getRecommendPspList then reports an ENT account as not followed; an
				// unstored ID does nothing.
				if (info != null) {
					// 设置为不可见
					info.setIs_visible(0);						
					try {
						// Written through PspDatabaseProvider directly rather than the operator; a
						// DbException is printed and observers are notified anyway.
						PspDatabaseProvider.getDatabase(SdkContext.getAppContext()).saveOrUpdate(info);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// 通知取消收藏
					OfficialAccountNotifier.getInstance().notifyUnCollected(info);
				}
			}
		}
	}
	
	/**
	 * 处理公众号信息变更
	 * @param pNotify 通知类型
	 * @param pObject 消息内容
	 */
	private void handleChangeInfo(SystemNotify pNotify, JSONObject pObject) {
		if (pNotify == SystemNotify.PSP_CHANGE_INFO_VALUE) { // 更新公众号资料
			String strCmd = pObject.optString("cmd");
			if (strCmd.equalsIgnoreCase("OA_CHANGE_INFO")) {
				Long oaId = pObject.optLong("oa_id");
				
				//拉取最新的公众号数据
				try {
					// On success fetchAndSaveAccount already sends notifyChanged, so observers get
					// the event twice; on failure they get it once, with the older stored data.
					OfficialAccountUtil.fetchAndSaveAccount(oaId);
				} catch (ResourceException e) {
					e.printStackTrace();
				}
				// 从数据库取得指定的公众号
				OfficialAccountDetail info = MyOfficialAccounts.INSTANCE.getOfficialAccount(oaId);
				if (info != null) {
					// 通知变更
					OfficialAccountNotifier.getInstance().notifyChanged(info);
				}
			}
		}
	}
	
	/**
	 * 处理更新公众号菜单
	 * @param pNotify 通知类型
	 * @param pObject 消息内容
	 */
	private void handleChangeMenu(SystemNotify pNotify, JSONObject pObject) {
		if (pNotify == SystemNotify.PSP_CHANGE_MENU_VALUE) { // 更新公众号菜单
			String strCmd = pObject.optString("cmd");
			if (strCmd.equalsIgnoreCase("OA_CHANGE_MENU")) {
				long oaId = pObject.optLong("oa_id");
				// 从数据库取得指定的公众号
				OfficialAccountDetail info = MyOfficialAccounts.INSTANCE.getOfficialAccount(oaId);
				// Only accounts already stored are handled, and the menu is blanked, not
				// refetched.
				if (info != null) {
					//清空菜单obj
					OfficialAccountUtil.clearMenu(oaId);
					// 通知变更公众号菜单方法 
					OfficialAccountNotifier.getInstance().notifyMenuChanged(info);
				}
			}
		}
	}
	
	/**
	 * 处理公众号注销
	 * @param pNotify 通知类型
	 * @param pObject 消息内容
	 */
	private void handleCancel(SystemNotify pNotify, JSONObject pObject) {
		if (pNotify == SystemNotify.PSP_CANCEL_VALUE) {
			// 公众号被注销
			String strCmd = pObject.optString("cmd");
			if (strCmd.equalsIgnoreCase("OA_CANCEL")) {
				long pspid = pObject.optLong("oa_id");
				// IDs of zero or below are skipped before any store access.
				if (pspid > 0) {
					OfficialAccountDetail info = getOper().getLocalOfficialAccount(pspid);
					if (info != null) {
						// The row is kept and only its status changes; observers are told only
						// when the save reports success.
						info.setStatus("CANCELLED");
						boolean bOK = getOper().saveOfficialAccount(info);
						if (bOK) {
							// 通知公众号被撤销
							OfficialAccountNotifier.getInstance().notifyCanceled(pspid);
						}
					}
				}
			}
		}
	}

}
