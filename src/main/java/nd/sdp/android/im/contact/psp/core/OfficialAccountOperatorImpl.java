/*
 * Implements OfficialAccountService in two halves. Remote operations forward to the shared
 * OfficialAccountApi instance and let ResourceException propagate to the caller. Local operations
 * read and write OfficialAccountDetail rows in the database that PspDatabaseProvider returns for
 * the application context. Local methods catch DbException, log it and report failure as null or
 * false instead of throwing, so a null result can mean either no match or a database error. Local
 * queries filter on the _psp_id, _uri, _conv_id, _is_visible and _type columns and on the name and
 * spelling columns.
 */
package nd.sdp.android.im.contact.psp.core;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.List;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.contact.psp.bean.OfficialAccountFollowInfo;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetPspSubInfoList;
import nd.sdp.android.im.contact.psp.bean.ResultGetRecommendPspList;
import nd.sdp.android.im.contact.psp.bean.ResultOfficialAccountMenu;
import nd.sdp.android.im.contact.psp.database.PspDatabaseProvider;
import nd.sdp.android.im.contact.psp.enumConst.OfficialAccountType;
import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.orm.frame.exception.DbException;
import nd.sdp.android.im.core.orm.frame.sqlite.Selector;
import nd.sdp.android.im.core.orm.frame.sqlite.WhereBuilder;

/**
 * 功能 ：offical account接口的实现函数以及本地调用函数
 */
public class OfficialAccountOperatorImpl implements OfficialAccountService {

	
	/**
	 * Set in the constructor to the process-wide OfficialAccountApi singleton; every remote method
	 * goes through it.
	 */
	private OfficialAccountApi api = null;
	
	/**
	 * Constructor with params
	 */
	public OfficialAccountOperatorImpl(Context context, String uri) {
		api = OfficialAccountApi.getInstance();
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#getFollows()
	 */
	@Override
	public ResultGetPspSubInfoList getFollows() throws ResourceException{
		return api.getFollows();
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#searchOfficialAccounts(java.lang.String, int, int)
	 */
	@Override
	public ResultGetPspInfoList searchOfficialAccounts(String key, int start, int size) throws ResourceException {
		return api.searchOfficialAccounts(key, start, size);
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#followOfficialAccount(long psp_id)
	 */
	@Override
	public OfficialAccountDetail followOfficialAccount(long psp_id) throws ResourceException {
		return api.followOfficialAccount(psp_id);
	}

	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#unfollowOfficialAccount(long psp_id)
	 */
	@Override 
	public OfficialAccountDetail unfollowOfficialAccount(long psp_id) throws ResourceException{
		// The server response is returned unchanged. No local row is touched here; removing the
		// stored account is the separate deleteOfficialAccount call.
		OfficialAccountDetail res = api.unfollowOfficialAccount(psp_id);
		return res;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#collectOfficialAccount(long psp_id)
	 */
	@Override 
	public OfficialAccountDetail collectOfficialAccount(long psp_id) throws ResourceException{
		OfficialAccountDetail res = api.collectOfficialAccount(psp_id);
		return res;
	}

	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#uncollectOfficialAccount(long psp_id)
	 */
	@Override 
	public OfficialAccountDetail uncollectOfficialAccount(long psp_id) throws ResourceException{
		OfficialAccountDetail res = api.uncollectOfficialAccount(psp_id);
		return res;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#queryOfficialAccounts(java.util.List)
	 */
	@Override
	public ResultGetPspInfoList queryOfficialAccounts(List<Long> ids) throws ResourceException {
		// A null or empty ids list yields null from OfficialAccountApi, and no request is sent.
		return api.queryOfficialAccounts(ids);
	}

	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#getMenu(java.lang.Long)
	 */
	@Override
	public ResultOfficialAccountMenu getMenu(Long psp_id) throws ResourceException {
		ResultOfficialAccountMenu menu = api.getMenu(psp_id);
		// The menu is serialised to JSON only so it can be logged. If serialisation fails, a
		// warning is logged and the fetched menu is still returned.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			String s = objectMapper.writeValueAsString(menu);
			Logger.i("jdoe", "menu:" + s);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("OAOperatorImpl", e.getMessage());
		}
		return menu;
	}
	
	@Override
	public ResultGetRecommendPspList getRecommends(int start, int size) throws ResourceException {
		return api.getRecommends(start, size);
	}

	@Override
	public OfficialAccountFollowInfo getFollowCounts(long pspID) throws ResourceException {
		return api.getFollowCounts(pspID);
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#getLocalOfficialAccount(long)
	 */
	@Override
	public OfficialAccountDetail getLocalOfficialAccount(long psp_id) {

		OfficialAccountDetail contact = null;
		try {
			
			// findFirst gives one row for the id, or null when none matches; a DbException also
			// leaves contact null.
			Selector sel = Selector.from(OfficialAccountDetail.class);
			sel.where("_psp_id","=",psp_id);
			contact = PspDatabaseProvider.getDatabase(
					SdkContext.getAppContext()).findFirst(sel);
		} catch (DbException e) {
			Logger.d("OAOperatorImpl", "get group from database by conversation id failed!");
			e.printStackTrace();
		}

		return contact;
		
	}
	
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#listOfficialAccounts(nd.sdp.android.im.contact.psp.enumConst.OfficialAccountType, int, int)
	 */
	@Override
	public List<OfficialAccountDetail> listOfficialAccounts(
			OfficialAccountType type, int offset, int limit) {
		List<OfficialAccountDetail> list = null;
		
		try {
			
			Selector sel = Selector.from(OfficialAccountDetail.class);
			// Only rows with _is_visible = 1 are listed, whatever the type.
			sel.where("_is_visible", "=", 1);
			// OfficialAccountAll skips the type filter; any other value adds the condition _type =
			// type.getValue().
			if (type != OfficialAccountType.OfficialAccountAll) {
				sel.and("_type", "=",
						type.getValue());
			}
			// The offset is applied as given; with type OfficialAccountAll, offset 0 and limit -1,
			// every visible row is returned.
			sel.offset(offset);
			// -1 means no limit
			if (limit != -1) {
				sel.limit(limit);
			}
			list = PspDatabaseProvider.getDatabase(SdkContext.getAppContext())
					.findAll(sel);
		} catch (DbException e) {
			e.printStackTrace();
			// On DbException the method returns null rather than a list.
			Logger.e(getClass(), "dbGetMyOfficialAccount exception");
		}

		return list;
	}

	/* 
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#saveOfficialAccount(nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail)
	 */
	@Override
	public boolean saveOfficialAccount(OfficialAccountDetail info) {
		boolean success = false;

		try {
			// A null info returns false without opening the database.
			if (info != null) {
				// saveOrUpdate is given the table name official_account_detail explicitly, so both
				// inserts and updates go to that table.
				PspDatabaseProvider.getDatabase(SdkContext.getAppContext()).saveOrUpdate(
						info, "official_account_detail");
				success = true;
			}

		} catch (DbException e) {
			Logger.w("OAOperatorImpl",
					"save or update group member to database failed!");
			e.printStackTrace();
		}
		return success;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#deleteOfficialAccount(long)
	 */
	@Override
	public boolean deleteOfficialAccount(long psp_id) {
		boolean success = false;
		// Ids of zero or below return false without logging anything or touching the database.
		if (psp_id > 0) {
			// log the caller's stack trace
			final StringBuilder sb = new StringBuilder("");
			// This exception is created only to capture the current call stack and is never
			// thrown; each frame is logged on its own line at debug level.
			final Exception e = new Exception("dbDeleteOfficialAccountInfo");
			StackTraceElement[] temp = e.getStackTrace();
			for (int i = 0; i < temp.length; i++) {
				sb.append(" " + temp[i] + "\n");
			}
			Logger.d("jdoe3", "who invoke me\n" + sb.toString());

			try {

				PspDatabaseProvider.getDatabase(SdkContext.getAppContext())
						.delete(OfficialAccountDetail.class,
								WhereBuilder.create("_psp_id",
										"=", psp_id));
				// success shows only that delete returned without a DbException; no count of
				// removed rows is checked.
				success = true;
			} catch (DbException e2) {
				Logger.d("OAOperatorImpl",
						"delete group member within database failed!");
				e2.printStackTrace();
			}

		}
		return success;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#clearOfficialAccounts()
	 */
	@Override
	public boolean clearOfficialAccounts() {
		boolean success = false;
		try {
			// Removes every OfficialAccountDetail row, visible or not; the method returns false
			// only when a DbException is thrown.
			PspDatabaseProvider.getDatabase(SdkContext.getAppContext()).deleteAll(
					OfficialAccountDetail.class);
			success = true;
		} catch (DbException e2) {
			Logger.w("OAOperatorImpl",
					"delete group member within database failed!");
			e2.printStackTrace();
		}
		return success;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#searchLocalOfficialAccounts(java.lang.String, int, int)
	 */
	@Override
	public List<OfficialAccountDetail> searchLocalOfficialAccounts(String key, int start, int size) {
		List<OfficialAccountDetail> list = null;
		try {
			Selector sel = Selector.from(OfficialAccountDetail.class);
			sel.where(WhereBuilder.create(
					"_is_visible", "=", 1));
			// The key matches as a substring of the name, the spelling or the spelling index: key
			// "ab" becomes "%ab%" in each LIKE. The three conditions are ORed together and then
			// ANDed with the visibility filter.
			WhereBuilder whereBuilder = WhereBuilder.create(
					"_psp_name", "like", "%" + key
							+ "%").or("_spell",
					"like", "%" + key + "%").or(
					"_spell_idx",
					"like", "%" + key + "%");
			sel.and(whereBuilder);
			// Unlike listOfficialAccounts, start and size are always applied here, with no special
			// -1 case.
			sel.offset(start);
			sel.limit(size);
			Logger.i("jdoe",
					sel.toString());
			list = PspDatabaseProvider.getDatabase(
					SdkContext.getAppContext()).findAll(sel);
		} catch (DbException e) {
			Logger.w("OAOperatorImpl",
					"get group from database by conversation id failed!");
			e.printStackTrace();
		}
		return list;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#getOfficialAccountByUri(java.lang.String)
	 */
	@Override
	public OfficialAccountDetail getOfficialAccountByUri(String uri) {
		OfficialAccountDetail detail = null;
		// A null or empty uri returns null without running a query.
		if(TextUtils.isEmpty(uri)){
			detail = null;
		} else {
			try {
				Selector sel = Selector.from(OfficialAccountDetail.class);
				sel.where("_uri", "=",
						uri);
				detail = PspDatabaseProvider.getDatabase(
						SdkContext.getAppContext()).findFirst(sel);
			} catch (DbException e) {
				Logger.w("OAOperatorImpl",
						"get group from database by conversation id failed!");
				e.printStackTrace();
			}
		}
		return detail;
	}
	
	/*
	 * @see nd.sdp.android.im.contact.psp.core.OfficialAccountService#getOfficialAccountByConvId(java.lang.String)
	 */
	@Override
	public OfficialAccountDetail getOfficialAccountByConvId(String conv_id) {
		OfficialAccountDetail detail = null;
		// Same lookup as getOfficialAccountByUri but keyed on _conv_id; a null or empty id returns
		// null without running a query.
		if(TextUtils.isEmpty(conv_id)){
			detail = null;
		} else {
			try {
				Selector sel = Selector.from(OfficialAccountDetail.class);
				sel.where("_conv_id", "=",
						conv_id);
				detail = PspDatabaseProvider.getDatabase(
						SdkContext.getAppContext()).findFirst(sel);
			} catch (DbException e) {
				Logger.w("OAOperatorImpl",
						"get group from database by conversation id failed!");
				e.printStackTrace();
			}
		}
		return detail;
	}
}
