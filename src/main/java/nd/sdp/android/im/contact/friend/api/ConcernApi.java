/*
 * Static wrappers for the concern endpoints. One fetches the remote concern list for a uri, one
 * posts a Uri body to add a concern, and one deletes by uri to remove it. None of them touches
 * local storage, and each call builds its own DAO.
 */
package nd.sdp.android.im.contact.friend.api;

import com.nd.smartcan.frame.exception.DaoException;

import nd.sdp.android.im.contact.friend.dao.ConcernDao;
import nd.sdp.android.im.contact.friend.dao.ConcernItemDao;
import nd.sdp.android.im.contact.friend.dao.ConcernListDao;
import nd.sdp.android.im.contact.friend.model.Concern;
import nd.sdp.android.im.contact.friend.model.ConcernListResult;
import nd.sdp.android.im.contact.friend.model.Uri;

public class ConcernApi {

	// 通过API获取远程关注
	public static ConcernListResult getConcernList(String uri) throws DaoException {

		ConcernListDao dao = new ConcernListDao();
		ConcernListResult ret = dao.getConcernByUri(uri);

		return ret;
	}

	// 增加关注
	public static Concern addConcern(String uri) throws DaoException {

		Uri param = new Uri();
		param.uri = uri;

		ConcernDao dao = new ConcernDao();
		Concern concern = dao.post(param, null, Concern.class);

		return concern;

	}

	// 取消关注
	public static boolean removeConcern(String uri) throws DaoException {

		ConcernItemDao dao = new ConcernItemDao(uri);

		dao.delete(null);

		// True is returned whenever delete finishes without throwing; nothing in the reply is
		// checked.
		return true;
	}

}
