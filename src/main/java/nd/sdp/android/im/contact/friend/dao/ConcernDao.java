/*
 * Declares a REST data access class for concerns (follows), with Uri as its entity type, at the
 * service URL plus /concerns.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.Uri;

/**
 * 关注
 */
public class ConcernDao extends RestDao<Uri> {

    @Override
    protected String getResourceUri() {
        String uri = FriendModules.serviceUrl + "/concerns";
        return uri;
    }
}
