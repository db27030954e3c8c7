/*
 * Approves or handles one friend request by sending a PATCH to a per-request URI that carries an
 * approval placeholder.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.FriendRequest;

/**
 * 审批请求
 */
public class RequestApprovalDao extends RestDao<FriendRequest> {

	public RequestApprovalDao(String requestUri) {
		super(requestUri);
	}

    /**
     * 使用patch审批
     */
	@Override
	public <R> R patch(Map<String, Object> data, Map<String, Object> parameters, Class<R> responseClass) throws DaoException {
        // Sends the PATCH to this class's own resource URI instead of one chosen by the caller.
        return super.patch(getResourceUri(), data, parameters, responseClass);
	}

	@Override
	protected String getResourceUri() {
		// Uses the object id from the base class. The ${approval} placeholder is left in the
		// string for later filling.
		return FriendModules.serviceUrl + "/requests/" + getObjId() +  "?approval=${approval}";
	}
}
