/*
 * Reads the blacklist one page at a time through a templated /blacklist resource URI.
 */
package nd.sdp.android.im.contact.friend.dao;

import com.nd.smartcan.frame.dao.RestDao;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.friend.model.ResultGetBlackList;

public class BlacklistPageDao extends RestDao<ResultGetBlackList> {

    @Override
    protected String getResourceUri() {
        // The ${start} and ${size} placeholders stay literal in this string, and nothing in this
        // class fills them in.
        return FriendModules.serviceUrl + "/blacklist?$start=${start}&$size=${size}";
    }
}
