/*
 * Entry points that check arguments before calling REST DAOs: one fetches a conference session by
 * id, the other searches a conversation's history with paging values clamped to a fixed range.
 */
package nd.sdp.android.im.core.im.dao;

import android.text.TextUtils;

import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.core.im.bean.CNFSession;
import nd.sdp.android.im.core.im.bean.SearchHistoryMsgResult;

public class ConferenceRepository {
	
	public static CNFSession getConferenceSession(String cnfId) throws Exception{
		CNFSession session = null;
		
		// An empty id yields null without any request, so callers must handle null.
		if(!TextUtils.isEmpty(cnfId)){
			ConferenceSessionDao dao = new ConferenceSessionDao(cnfId);
			session = dao.get(null);
		}
		
		return session;
	}
	
	public static SearchHistoryMsgResult searchHistoryMessages(String convId,
	                                                           String keyWord,
	                                                           String startTime,
	                                                           String endTime,
	                                                           long offset,
	                                                           long limit) throws DaoException {
		SearchHistoryMsgResult result = null;
		// If any of the four strings is empty no search runs and null is returned.
		if (!TextUtils.isEmpty(convId)
				&& !TextUtils.isEmpty(keyWord)
				&& !TextUtils.isEmpty(startTime)
				&& !TextUtils.isEmpty(endTime)) {
			
			if (offset < 0) {
				offset = 0;
			}
			
			// Limit ends up in 20..200: 500 becomes 200, 5 becomes 20, 50 stays; a negative offset
			// such as -3 becomes 0.
			if (limit > 200) {
				limit = 200;
			}
			
			limit = limit < 20 ? 20 : limit;
			SearchHistoryDao dao = new SearchHistoryDao();
			result = dao.search(convId, keyWord, startTime, endTime, offset, limit);
		}
		
		return result;
	}
	
}
