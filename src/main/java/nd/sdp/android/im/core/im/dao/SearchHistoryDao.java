/*
 * Builds the history-search GET URL under the history message base URL and fetches it as a
 * SearchHistoryMsgResult.
 */
package nd.sdp.android.im.core.im.dao;

import android.net.Uri;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.core.im.bean.SearchHistoryMsgResult;
import nd.sdp.android.im.sdk.HistoryMessageUrlHolder;

/**
 * 描述：历史消息搜索dao
 */
public class SearchHistoryDao extends RestDao<SearchHistoryMsgResult>{
	
	public SearchHistoryMsgResult search(String convId, String keyWord, String startTime, String endTime, long offset, long limit) throws DaoException{
		// Keyword and times are percent-encoded with Uri.encode; convId, offset and limit are
		// appended unencoded.
		String key = encode(keyWord, "utf-8");
		String encodeBegin_time = encode(startTime, "utf-8");
		String encodeEnd_time = encode(endTime, "utf-8");
		
		StringBuilder builder = new StringBuilder(getResourceUri());
		// 拼装URL
		builder.append("api/msg/").append(convId);
		builder.append("/actions/seach");
		builder.append("?keyword=").append(key);
		builder.append("&begin_time=").append(encodeBegin_time);
		builder.append("&end_time=").append(encodeEnd_time);
		builder.append("&$offset=").append(offset);
		builder.append("&$limit=").append(limit);
		
		return this.get(builder.toString(), null, SearchHistoryMsgResult.class);
	}
	
	private String encode(String value, String format){
		return Uri.encode(value);
	}
	
	@Override
	protected String getResourceUri() {
		return HistoryMessageUrlHolder.getHistoryMessageUrl();
	}
	
}
