/*
 * Builds REST URLs for the official-account service and makes one HTTP call per method, returning
 * the response parsed into a bean class. Each method adds a path to
 * OfficialAccountOperatorFactory.getBaseUrl() and fills placeholders such as _oa_id_ and
 * _user_id_, where the user id comes from SdkContext.getUidString(). It then applies tenant
 * headers through ResourceConfigurer and issues a GET, POST or DELETE. The follow list and the
 * menu go through CachedEtagResource.fetchAs instead. Any ResourceException from the call reaches
 * the caller unchanged.
 */
package nd.sdp.android.im.contact.psp.core;

import android.net.Uri;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.psp.bean.OfficalAccountSession;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountFollowInfo;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspSubInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetRecommendPspList;
import nd.sdp.android.im.contact.psp.bean.ResultOfficialAccountMenu;
import nd.sdp.android.im.contact.psp.core.etag.CachedEtagResource;
import nd.sdp.android.im.contact.tool.ResourceConfigurer;
import nd.sdp.android.im.core.SdkContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 ：公众号初始信息管理
 */
public final class OfficialAccountApi {
	/**
	 * Created lazily by getInstance. The class has no other fields, so sharing this one object
	 * across callers shares no request state.
	 */
	private static OfficialAccountApi instance = null;

	private OfficialAccountApi() {
		
	}
	
	/**
	 * synchronized so that two threads calling at the same moment cannot both see null and build
	 * separate instances.
	 */
	public synchronized static OfficialAccountApi getInstance(){
		if (instance == null){
			instance = new OfficialAccountApi();
		}
		return instance;
	}
	
	public ResultGetPspSubInfoList getFollows() throws ResourceException {
		String url = OfficialAccountOperatorFactory.getBaseUrl() + "/api/oas/users/_user_id_/follows";
		// Unlike the other methods, replaceAll runs over the whole URL here, base included, so any
		// _user_id_ text anywhere in it becomes the current user's id.
		url = url.replaceAll("_user_id_", SdkContext.getUidString());
		
		CachedEtagResource clientResource = new CachedEtagResource(url);
		// Tenant headers are added to the resource before its request method is called; every
		// method here keeps that order.
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		return clientResource.fetchAs(ResultGetPspSubInfoList.class);
	}
	
	public OfficialAccountDetail followOfficialAccount(long psp_id) throws ResourceException{
		// only the path placeholders are replaced, not the base url
		String url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/follows".replaceAll("_oa_id_", String.valueOf(psp_id));
		
		ClientResource  clientResource = new ClientResource(url);
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		// POST with no body added, so the account to follow is identified only by the id in the
		// path.
		return clientResource.post(OfficialAccountDetail.class);
	}
	
	public OfficialAccountDetail unfollowOfficialAccount(long psp_id) throws ResourceException{
		String url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/follows/_user_id_".replaceAll("_oa_id_", String.valueOf(psp_id))
						.replaceAll("_user_id_", SdkContext.getUidString());
		
		ClientResource  clientResource = new ClientResource(url);
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		// DELETE on the current user's follow record under the account; for example, id 42 and uid
		// 1001 give /api/oas/42/follows/1001.
		return clientResource.delete(OfficialAccountDetail.class);
	}
	
	public OfficialAccountDetail collectOfficialAccount(long psp_id) throws ResourceException{
		String url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/collects".replaceAll("_oa_id_", String.valueOf(psp_id));
		
		ClientResource  clientResource = new ClientResource(url);
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		return clientResource.post(OfficialAccountDetail.class);
	}
	
	public OfficialAccountDetail uncollectOfficialAccount(long psp_id) throws ResourceException{
		String url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/collects/_user_id_".replaceAll("_oa_id_", String.valueOf(psp_id))
						.replaceAll("_user_id_", SdkContext.getUidString());
		
		ClientResource  clientResource = new ClientResource(url);
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		return clientResource.delete(OfficialAccountDetail.class);
	}
	
	public ResultGetPspInfoList searchOfficialAccounts(String key, int start, int size) throws ResourceException {
		String url = OfficialAccountOperatorFactory.getBaseUrl() + "/api/oas?keyword=";
		// The keyword is URL-encoded so that spaces or an & inside it cannot split the query
		// string.
		url += Uri.encode(key);
		// Paging is appended only when either value is positive: start 0 with size 0 sends no
		// paging, while start 0 with size 20 appends &$offset=0&$limit=20.
		if (start > 0 || size > 0) {
			url = url + "&$offset=" + start + "&$limit=" + size;
		}
		ClientResource clientResource = new ClientResource(url);
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		return clientResource.get(ResultGetPspInfoList.class);
	}
	
	public ResultGetPspInfoList queryOfficialAccounts(List<Long> ids) throws ResourceException {
		// Returns null without sending any request when there are no ids, so callers must handle
		// null as well as a server result.
		if (ids == null || ids.size() == 0) {
			return null;
		}
		
		StringBuilder url = new StringBuilder(OfficialAccountOperatorFactory.getBaseUrl() + "/api/oas/actions/query");
		
		ClientResource clientResource = new ClientResource(url.toString());
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		// The ids travel in the POST body as a JSON object; for example, ids 3 and 7 give
		// {"oa_ids":[3,7]}.
		JSONArray idsArray = new JSONArray();
		for (Long id : ids) {
			idsArray.put(id);
		}
		JSONObject object = new JSONObject();
		try {
			object.accumulate("oa_ids", idsArray);
			clientResource.addField(object.toString());
		} catch (JSONException e) {
			// If building the JSON fails, the exception is only printed and the POST below is
			// still sent.
			e.printStackTrace();
		}
		return clientResource.post(ResultGetPspInfoList.class);


	}
	
	public ResultOfficialAccountMenu getMenu(Long pspid) throws ResourceException{
		String menu_url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/menus".replaceAll("_oa_id_", String.valueOf(pspid));

		// Like getFollows, the menu is read through CachedEtagResource.fetchAs rather than a plain
		// ClientResource GET.
		CachedEtagResource clientResource = new CachedEtagResource(menu_url);
		ResourceConfigurer.applyTenantHeaders(clientResource);
		
		return clientResource.fetchAs(ResultOfficialAccountMenu.class);
	}
	
	public ResultGetRecommendPspList getRecommends(int start, int size) throws ResourceException{
		StringBuilder url = new StringBuilder(OfficialAccountOperatorFactory.getBaseUrl() + "/api/oas/recommends");
		// Paging here starts the query with ? because the path has no other parameters; start 10
		// with size 20 gives /api/oas/recommends?$offset=10&$limit=20.
		if (start > 0 || size > 0) {
			url.append("?$offset=");
			url.append(start);
			url.append("&$limit=");
			url.append(size);
		}
		
		ClientResource clientResource = new ClientResource(url.toString());
		ResourceConfigurer.applyTenantHeaders(clientResource);

		return clientResource.get(ResultGetRecommendPspList.class);
	}

	public OfficialAccountFollowInfo getFollowCounts(long pspID) throws ResourceException {
		String menu_url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/follow_counts".replaceAll("_oa_id_", String.valueOf(pspID));

		ClientResource clientResource = new ClientResource(menu_url);
		ResourceConfigurer.applyTenantHeaders(clientResource);

		return clientResource.get(OfficialAccountFollowInfo.class);
	}

	public OfficalAccountSession getCsSessions(long pspID) throws ResourceException {
		String menu_url = OfficialAccountOperatorFactory.getBaseUrl()
				+ "/api/oas/_oa_id_/cs_sessions".replaceAll("_oa_id_", String.valueOf(pspID));

		ClientResource clientResource = new ClientResource(menu_url);
		ResourceConfigurer.applyTenantHeaders(clientResource);

		return clientResource.get(OfficalAccountSession.class);
	}
	

}
