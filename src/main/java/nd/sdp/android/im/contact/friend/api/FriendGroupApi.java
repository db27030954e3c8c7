/*
 * Static wrappers for friend groups, built on the tag DAOs. Delete and rename act on one group id,
 * create posts a name wrapper, and syncTags fetches one batch of tag changes after a revision.
 * Each call uses a fresh DAO and lets DaoException propagate.
 */
package nd.sdp.android.im.contact.friend.api;

import com.nd.smartcan.frame.exception.DaoException;

import java.util.HashMap;

import nd.sdp.android.im.contact.friend.dao.FriendTagDao;
import nd.sdp.android.im.contact.friend.dao.TagSyncDao;
import nd.sdp.android.im.contact.friend.model.FriendGroup;
import nd.sdp.android.im.contact.friend.model.FriendGroupName;
import nd.sdp.android.im.contact.friend.model.TagSynResult;

public class FriendGroupApi {

    public static  void deleteFriendGroup(long friendGroupId) throws DaoException {
        //调用服务器接口删除好友分组
        FriendTagDao dao = new FriendTagDao(friendGroupId);
        dao.delete(null);

    }

    public static FriendGroup updateFriendGroup(long friendGroupId, String friendGroupName) throws DaoException{
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The new name is sent under the field title.
        params.put("title", friendGroupName);

        FriendTagDao dao = new FriendTagDao(friendGroupId);
        FriendGroup friendGroup = dao.patch(params, null, FriendGroup.class);
        return friendGroup;

    }



    /**
     * 创建一个新好友分组
     * @param friendGroupName
     * @throws DaoException
     */
    public static FriendGroup createFriendGroup(String friendGroupName) throws DaoException {


        FriendGroupName groupName = new FriendGroupName();
        groupName.setFriendGroupName(friendGroupName);



        // Built without an id, unlike the rename and delete paths, because the group does not
        // exist yet; the reply is parsed as the new FriendGroup.
        FriendTagDao dao = new FriendTagDao();

        FriendGroup friendGroupResponse  = dao.post(groupName, null, FriendGroup.class);

        return friendGroupResponse;

    }

    /**
	 * 同步或更新分组
	 */
	public static TagSynResult syncTags(long rev, long limit) throws DaoException {
        TagSyncDao dao = new TagSyncDao();
        // Returns a single batch after rev; repeating until all changes are read is the caller's
        // job.
        TagSynResult synResult = dao.syncTags(rev, limit);

		return synResult;
	}


}
