/*
 * Parses and builds the Content-At message header, which holds either the single value "all" or a
 * comma-separated list of user ids. setValue parses incoming text into the id array and a flag
 * telling whether the current SDK user is included, and getHeaderString joins the array back into
 * header text.
 */
package nd.sdp.android.im.sdk.im.message.messageHeader;

import android.text.TextUtils;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.messageImpl.messageHeader.BaseMessageHeader;

/**
 * 消息头At属性
 */
public class MessageHeader_At extends BaseMessageHeader
{
    //当前用户是否被At
    private boolean mIsAtMe = false;

    //被At的用户
    private String[] mAtUids;

    private static final String KEY="Content-At";

    public MessageHeader_At() {
        mKey = KEY;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        // Null or empty input leaves both fields as they were, and "all" in any letter case sets
        // the flag and stores a one-element array.
        if(!TextUtils.isEmpty(value))
        {
            if(value.equalsIgnoreCase("all")){
                mIsAtMe = true;
                mAtUids = new String[1];
                mAtUids[0] = "all";
            }
            else
            {
                // 将at列表以逗号分割的字符串转化成字符串数组
                mAtUids =value.split(",");
                // Ids are compared with SdkContext.getUidString() ignoring case but not trimmed,
                // so with current uid "34" the value "12,34" sets the flag while "12, 34" does
                // not.
                for(String atuid : mAtUids)
                {
                    if(atuid!=null && atuid.equalsIgnoreCase(SdkContext.getUidString()))
                    {
                        mIsAtMe = true;
                        break;
                    }
                }
            }
        }
    }

    public String getHeaderString() {

        // A null or empty array yields null rather than an empty string.
        if (mAtUids == null || mAtUids.length <= 0) return null;

        // 若为@全体成员，则返回“all”
        if ("all".equalsIgnoreCase(mAtUids[0])) {
            return "all";
        }

        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < mAtUids.length; index++) {
            if(index > 0) {
                sb.append(",");
            }
            sb.append( mAtUids[index] );
        }
        return sb.toString();
    }

    /**
     * 获取AtUids
     * @return
     */
    public String[] getAtUids() {
        return mAtUids;
    }

    /**
     * 设置AtUids
     * @param atUids
     */
    public void setAtUids(String[] atUids) {
        mAtUids = atUids;
        
        // 若为@全体成员，则设置@me标识为true
        if (mAtUids.length > 0) {
            // Only the first element is checked for "all", and the flag is never cleared here, so
            // an earlier true value stays true.
            if ("all".equalsIgnoreCase(mAtUids[0])) {
                mIsAtMe = true;
            }
        }
    }

    /**
     * 是否被At到
     * @return
     */
    public boolean isAtMe()
    {
        return mIsAtMe;
    }
}
