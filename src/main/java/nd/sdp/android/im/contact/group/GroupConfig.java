/*
 * Holds mutable static settings for the group library: the two base URLs, a service path used to
 * build avatar paths, and one optional icon-change listener. The setters and their Override
 * variants simply replace the static values, so the last call wins.
 */
package nd.sdp.android.im.contact.group;

import android.content.Context;

/**
 * 群组库配置
 */
public final class GroupConfig
{
    public static String groupBaseUrl="http://im-group.example/v0.2";
    public static String mainGroupBaseUrl="http://imcore.example/v0.2/api";

    public static void setGroupBaseUrl(String url)
    {
        groupBaseUrl=url;
    }

    public static void setMainGroupBaseUrl(String url)
    {
        mainGroupBaseUrl=url;
    }

    /**
     * Each call returns a new GroupOperatorImpl bound to the given context.
     */
    public static GroupDataSource createOperator(Context context, String uri) {
        return new GroupOperatorImpl(context);
    }

    public static void setGroupBaseUrlOverride(String pBaseUrl) {
        groupBaseUrl = pBaseUrl;
    }

    public static void setMainGroupBaseUrlOverride(String pMainGroupBaseurl){
        mainGroupBaseUrl = pMainGroupBaseurl;
    }

    private static String servicePath = "";
    public static void setServicePath(String service){
        servicePath = service;
    }

    public static String getAvatarPath(String groupId){
        // With servicePath "im" and groupId "42" this gives "/im/42/avatar/42.jpg".
        return String.format("/%s/%s/avatar/%s.jpg",servicePath,groupId,groupId);
    }


    private static GroupIconChangeListener iconChangeListener;
    /**
     * Only one listener is held; setIconChangeListener replaces it, and notifications are dropped
     * while none is set.
     */
    public static void notifyIconChange(String groupId){
        if(iconChangeListener != null){
            iconChangeListener.onIconChanged(groupId);
        }
    }
    public static void setIconChangeListener(GroupIconChangeListener listener){
        iconChangeListener  = listener;
    }
    public static interface GroupIconChangeListener{
        void onIconChanged(String groupId);
    }
}
