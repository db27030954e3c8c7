/*
 * Answers whether a conversation id belongs to a group stored on the device. It keeps a map from
 * each local group's conversation id to its group id as text. The single shared instance is built
 * on the first getInstance call with a GroupOperatorImpl data source. The map is rebuilt from
 * local storage at construction and again before every lookup, so groups saved later are still
 * found.
 */
package nd.sdp.android.im.contact.group;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nd.sdp.android.im.sdk.group.Group;

public final class GroupIdCache {
    private static GroupIdCache instance;
    private Map<String,String> convIdToGidMap = new HashMap<>(); //convId，gid全量
    private GroupDataSource dataSource;

    private GroupIdCache(Context context,String uri){
        dataSource =  new GroupOperatorImpl(context);
        loadGroupIds();
    }
    private void loadGroupIds(){
        List<Group> nGroupList = dataSource.getLocalGroups(0,-1);
        convIdToGidMap.clear();
        for (Group group:nGroupList){
            convIdToGidMap.put(group.getConvid(),String.valueOf(group.getGid()));
        }
    }
    public static GroupIdCache getInstance(Context context,String uri){
        if (instance == null){
            instance = new GroupIdCache(context,uri);
        }
        return instance;
    }

    public synchronized boolean containsConvId(String convid){
        //先从本地库重新加载，再判断是否包含该convId
        loadGroupIds();
        return convIdToGidMap.containsKey(convid);
    }

}
