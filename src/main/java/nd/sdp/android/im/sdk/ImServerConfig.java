/*
 * Holds built-in default addresses for the IM backend services. loadConfig overrides each address
 * with a non-empty value read from the app configuration, then pushes every address into the
 * module that uses it. The fields are static and only ever overwritten, so a second call keeps
 * earlier overrides for keys the new config lacks. Those modules see only the addresses passed by
 * the most recent call.
 */
package nd.sdp.android.im.sdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;

import nd.sdp.android.im.contact.friend.FriendModules;
import nd.sdp.android.im.contact.group.GroupConfig;
import nd.sdp.android.im.contact.psp.core.OfficialAccountOperatorFactory;
import nd.sdp.android.im.core.agent.AgentUserApi;
import nd.sdp.android.im.sdk.im.QrCodeLoginConfig;
import nd.sdp.android.im.sdk.multiLanguage.LanguageManager;

final public class ImServerConfig
{
    /**
     * The LBS host and port are public and can be read directly; loadConfig only replaces them and
     * does not push them to any module.
     */
    public static String lbsHost = "lbs.im-service.example";
    public static int lbsPort = 22200;

    /**
     * Default endpoints, used when the configuration has no non-empty value for the matching key.
     */
    private static String friendUrl = "http://friend.im-service.example/v0.1";
    private static String groupUrl = "http://group.im-service.example/v0.2";
    private static String entityGroupUrl = "http://core.im-service.example/v0.2/api";
    private static String pspUrl = "http://official-account.im-service.example/v1.8";
    private static String agentUrl = "http://agent.im-service.example/v0.2/api";
    private static String historyMsgUrl = "http://his-message.im-service.example/";
    private static String qrCodeLoginUrl = "http://transfer.im-service.example/v2.0";

    /**
     * These are service names rather than URLs; they go to AgentUserApi.setAvatarServiceUrl and
     * GroupConfig.setServicePath.
     */
    private static String agentAvatarService = "product_content_im_agent_avata";
    private static String groupAvatarService = "im_group_file";
    private static String appMenuUrl = "http://tools.im-service.example/v0.1";
    private static String meetingUrl = "http://conference.im-service.example";

    /**
     * 载入配置,如果配置不存在，在默认的url上继续采用
     * @param config 配置信息
     */
    public static void loadConfig(@Nullable IConfigBean config){
        // With a null config nothing is overridden, but all current values are still pushed to the
        // modules below.
        if (config != null) {
        // 取到im的lbs服务器地址
        String lbsHostValue = config.getProperty("IM_LBS_HOST", null);
        // A null or empty value keeps the current host. The same rule applies to every string key
        // below; for example, an empty FRIEND_URL leaves friendUrl unchanged.
        if (!TextUtils.isEmpty(lbsHostValue)) {
            lbsHost = lbsHostValue;
        }
        // 取到im的lbs服务器端口
        int lbsPortValue = config.getPropertyInt("IM_LBS_HOST_PORT", 0);
        // The port reads as 0 when the key is missing, so only a positive configured port, such as
        // 22300, replaces 22200; zero or negative values are ignored.
        if (lbsPortValue > 0) {
            lbsPort = lbsPortValue;
        }

        String friendurl =  config.getProperty("FRIEND_URL", null);
        if (!TextUtils.isEmpty(friendurl)){
            friendUrl = friendurl;
        }

        String groupurl = config.getProperty("GROUP_URL", null);
        if (!TextUtils.isEmpty(groupurl)){
            groupUrl = groupurl;
        }

        String entityGroupurl = config.getProperty("ENTITY_GROUP_URL", null);
        if (!TextUtils.isEmpty(entityGroupurl)){
            entityGroupUrl = entityGroupurl;
        }

        String pspurl = config.getProperty("PSP_URL", null);
        if (!TextUtils.isEmpty(pspurl)){
            pspUrl = pspurl;
        }

        String agenturl = config.getProperty("AGENT_URL", null);
        if (!TextUtils.isEmpty(agenturl)){
            agentUrl = agenturl;
        }

        String historyMsgUrlValue =config.getProperty("HISTORY_MSG_URL", null);
        if (!TextUtils.isEmpty(historyMsgUrlValue)){
            historyMsgUrl = historyMsgUrlValue;
        }

        String qrCodeLogin = config.getProperty("QRCODE_LOGIN_URL", null);
        if (!TextUtils.isEmpty(qrCodeLogin)){
            qrCodeLoginUrl = qrCodeLogin;
        }

        String agentAvatarServiceValue = config.getProperty("AGENT_AVATAR_SERVICE", null);
        if (!TextUtils.isEmpty(agentAvatarServiceValue)){
            agentAvatarService = agentAvatarServiceValue;
        }

        String groupAvatarServiceValue = config.getProperty("GROUP_AVATAR_SERVICE", null);
        if (!TextUtils.isEmpty(groupAvatarServiceValue)){
            groupAvatarService = groupAvatarServiceValue;
        }

        String appMenuUrlValue = config.getProperty("APP_MENU_URL", null);
        if (!TextUtils.isEmpty(appMenuUrlValue)){
            appMenuUrl = appMenuUrlValue;
        }

        String meetingUrlValue = config.getProperty("MEETING_URL", null);
        if (!TextUtils.isEmpty(meetingUrlValue)){
            meetingUrl = meetingUrlValue;
        }
        }

        // 配置上述的各个基础地址
        FriendModules.setServiceUrl(friendUrl);

        // Every address is pushed even if it did not change. groupUrl and entityGroupUrl both go
        // to GroupConfig, but through different setters.
        GroupConfig.setGroupBaseUrl(groupUrl);

        GroupConfig.setMainGroupBaseUrl(entityGroupUrl);

        OfficialAccountOperatorFactory.setBaseUrl(pspUrl);

        // agentUrl is also given to LanguageManager at the end as its server address, so AGENT_URL
        // changes both.
        AgentUserApi.setBaseUrl(agentUrl);

        AgentUserApi.setAvatarServiceUrl(agentAvatarService);

        GroupConfig.setServicePath(groupAvatarService);

        // The history, app-menu and meeting addresses go into static holder classes, whose getters
        // return these values until the next loadConfig.
        HistoryMessageUrlHolder.setHistoryMessageUrl(historyMsgUrl);

        QrCodeLoginConfig.setBaseUrl(qrCodeLoginUrl);

        AppMenuUrlHolder.setAppMenuUrl(appMenuUrl);

        MeetingAddressHolder.setMeetingAddr(meetingUrl);

        // set server address for multi language mapping
        LanguageManager.getInstance().setServerUrl(agentUrl);


    }


}
