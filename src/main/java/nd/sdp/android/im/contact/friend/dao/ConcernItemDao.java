/*
 * Addresses a single concern on the /concerns path by passing its object id to the RestDao
 * constructor, with Void as the entity type.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;

public class ConcernItemDao extends RestDao<Void> {

    public ConcernItemDao(String objId) {
        super(objId);
    }

    @Override
    protected String getResourceUri() {
        String uri = FriendModules.serviceUrl + "/concerns";
        return uri;
    }
}
