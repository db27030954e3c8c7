/*
 * Static helpers that each build a new OfficialAccountService for the current SDK user and either
 * read one stored account or pull one from the server by ID. fetchAccount wraps a single ID in a
 * batch query and keeps the first item; fetchAndSaveAccount and fetchEnterpriseAccount build on it
 * to store the result, and only the first of them notifies observers. getMenuByUri reads the menu
 * off the stored account, and clearMenu blanks that stored menu.
 */
package nd.sdp.android.im.contact.psp;

import android.text.TextUtils;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.psp.notify.OfficialAccountNotifier;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountMenu;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspInfoList;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.contact.psp.core.OfficialAccountService;
import nd.sdp.android.im.core.SdkContext;

/**
 * 公众号Util
 *
 */
public class OfficialAccountUtil {
	
	/**
	 * 根据PspUri取得Menu
	 * @param pspUri URI
	 * @return 菜单列表
	 */
	public static List<OfficialAccountMenu> getMenuByUri(String pspUri) {
		// Returns null both when no account is stored for the URI and when reading the menu
		// throws, so callers cannot tell the two apart.
		List<OfficialAccountMenu> list = null;
		
		OfficialAccountDetail info = getAccountByUri(pspUri);
		if (info != null) {
			try {
				list = info.getMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}
	
	/**
	 * 从本地根据URI取得指定公众号
	 * @param pspUri URI
	 * @return 公众号详细信息
	 */
	public static OfficialAccountDetail getAccountByUri(String pspUri) {
		OfficialAccountDetail info = null;

		// An empty or null URI returns null without creating an operator.
		if (!TextUtils.isEmpty(pspUri)) {
			OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
			info = mOper.getOfficialAccountByUri(pspUri);
			if (info == null) {
				info = null;
			}
		}
		
		return info;
	}
	
	/**
	 * 从web服务器更新指定公众号信息
	 * @param pspID 公众账号
	 * @return 公众号详细信息
	 */
	public static OfficialAccountDetail fetchAndSaveAccount(long pspID) throws ResourceException {
		// An exception from the server fetch propagates before anything is saved, and a null
		// result saves and notifies nothing.
		OfficialAccountDetail info = fetchAccount(pspID);
		
		if (info != null) {
			OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
			mOper.saveOfficialAccount(info);
			OfficialAccountNotifier.getInstance().notifyChanged(info);
		}
		
		return info;
	}
	
	/**
	 * 从web服务器更新指定公众号信息
	 * @param pspID 公众账号
	 * @return 企业公众号详细信息
	 */
	public static OfficialAccountDetail fetchEnterpriseAccount(long pspID) {
		try {
			OfficialAccountDetail info = fetchAccount(pspID);
			// Only type "ENT", matched case-sensitively here unlike getRecommendPspList, is saved
			// and returned; other types, a missing account and a server error all give null, and
			// no notification is sent.
			if (info != null && "ENT".equals(info.getType())) {
				//写入数据库
				OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
				mOper.saveOfficialAccount(info);
				return info;
			}
		} catch (ResourceException e) {
			e.printStackTrace();			
		}
		return null;
	}
	
	/**
	 * 从web服务器取得指定公众号信息
	 * @param pspID 公众账号
	 * @return 公众号详细信息
	 */
	public static OfficialAccountDetail fetchAccount(long pspID) throws ResourceException {		
		OfficialAccountDetail info = null;
		
		// IDs of zero or below skip the request and return null; e.g. a push without oa_id gives 0
		// from optLong and ends here.
		if (pspID > 0) {
			OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
			ArrayList<Long> listID = new ArrayList<Long>();
			listID.add(pspID);
			ResultGetPspInfoList result = mOper.queryOfficialAccounts(listID);
			
			if (result != null && result.getItems() != null && !result.getItems().isEmpty()) {
				// Only the first item is kept, since exactly one ID was asked for.
				info = result.getItems().get(0);
			}
		}
		
		return info;
	}
	
	/**
	 * 清空公众号菜单
	 */
	public static void clearMenu(long psp_id) {
		OfficialAccountService mOper = OfficialAccountOperatorFactory.createOperator(SdkContext.getAppContext(), SdkContext.getUidString());
		OfficialAccountDetail info = mOper.getLocalOfficialAccount(psp_id);
		if (info != null) {
			// The menu object is set to an empty string and the whole row is saved back, so
			// getMenuByUri later reads from the blanked row.
			info.setMenu_obj("");
			mOper.saveOfficialAccount(info);
		}
	}
}
