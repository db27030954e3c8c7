/*
 * Helpers that look up groups through a freshly created GroupDataSource: one makes sure a group is
 * held in the cache, fetching and saving it when it is missing, and one resolves a group from a
 * conversation id.
 */
package nd.sdp.android.im.contact.group;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.sdk.group.Group;

public final class GroupHelper {
    /**
     * 确保本地存在该群，本地没有时从服务端获取并保存
     */
    public static boolean ensureGroupExists(long gid)
    {
        GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(),
                SdkContext.getUidString());
        boolean ret=false;
        Group group=oper.getCachedGroup(gid);
        // A cached entry whose gid differs from the requested one is treated as missing and
        // fetched again.
        if(group==null||group.getGid()!=gid)
        {
            group=oper.getGroup(gid);
            if(group!=null)
            {
                oper.saveGroup(group);
                ret=true;
            }
        }
        else
        {
            ret=true;
        }
        return ret;
    }

    public static Group findGroup(String gid)
    {
        GroupDataSource oper=GroupConfig.createOperator(SdkContext.getAppContext(),
                SdkContext.getUidString());
        Group group=null;
        // Any exception from the lookup is printed and swallowed, so callers get null both for an
        // unknown id and for a failure.
        try {
            group = oper.fetchGroupByConvId(gid);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return group;
    }

}
