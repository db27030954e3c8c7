/*
 * Declares the official-account operations for callers. The methods declared before
 * getLocalOfficialAccount call the server and may throw ResourceException. The rest work on
 * locally stored OfficialAccountDetail rows and report failure through null or false instead of
 * throwing. OfficialAccountOperatorFactory.createOperator returns OfficialAccountOperatorImpl as
 * the implementation.
 */
package nd.sdp.android.im.contact.psp.core;

import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountFollowInfo;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspSubInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetRecommendPspList;
import nd.sdp.android.im.contact.psp.bean.ResultOfficialAccountMenu;
import nd.sdp.android.im.contact.psp.enumConst.OfficialAccountType;

/**
 * 功能 ：公众号管理接口
 */
public interface OfficialAccountService {
	
	public ResultGetPspSubInfoList getFollows() throws ResourceException;
	
	public ResultGetPspInfoList searchOfficialAccounts(String key, int start, int size) throws ResourceException;
	
	public OfficialAccountDetail followOfficialAccount(long psp_id) throws ResourceException;
	
	public OfficialAccountDetail unfollowOfficialAccount(long psp_id) throws ResourceException;
	
	public OfficialAccountDetail collectOfficialAccount(long psp_id) throws ResourceException;
	
	public OfficialAccountDetail uncollectOfficialAccount(long psp_id) throws ResourceException;
	
	/**
	 * In OfficialAccountOperatorImpl, a null or empty list returns null rather than a server
	 * result.
	 */
	public ResultGetPspInfoList queryOfficialAccounts(List<Long> ids) throws ResourceException;
	
	public ResultOfficialAccountMenu getMenu(Long psp_id) throws ResourceException;

	public ResultGetRecommendPspList getRecommends(int start, int size) throws ResourceException;

	/**
	 * 获取OfficialAccount的相关信息，主要是关注总数等信息。
	 * @param pspID OfficialAccount的ID值。
	 * @return 和该OfficialAccount 相关的关注等信息。
	 */
	public OfficialAccountFollowInfo getFollowCounts(long pspID) throws ResourceException;

	public OfficialAccountDetail getLocalOfficialAccount(long psp_id);
	
	/**
	 * The implementation returns false for ids of zero or below without touching the database.
	 */
	public boolean deleteOfficialAccount(long psp_id);
	
	public boolean saveOfficialAccount(OfficialAccountDetail info);
	
	public boolean clearOfficialAccounts();
	
	public List<OfficialAccountDetail> searchLocalOfficialAccounts(String key, int start, int size);
	
	/**
	 * In the implementation, a size of -1 means no limit, and only visible rows are returned.
	 */
	public List<OfficialAccountDetail> listOfficialAccounts(OfficialAccountType type, int start, int size);
	
	public OfficialAccountDetail getOfficialAccountByUri(String uri);
	
	public OfficialAccountDetail getOfficialAccountByConvId(String conv_id);
	
}
