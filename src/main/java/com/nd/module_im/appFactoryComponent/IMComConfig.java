/*
 * Holds process-wide IM settings as static fields that other code sets and reads, and checks
 * whether optional components are registered with AppFactory. Most settings are plain boolean or
 * string flags with no checks on write, so a read returns whatever was last set or else the
 * field's initial value. The component checks ask AppFactory by id on every call and cache
 * nothing. The two meeting page URIs can be unset, so callers test them with the matching
 * availability method before use. The force-logout URI instead falls back to a built-in page.
 */
package com.nd.module_im.appFactoryComponent;

import android.text.TextUtils;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.vm.PageUri;

/**
 * 组件相关接口配置类
 */
public final class IMComConfig {
    /**
     * The org tree, org search, recent-contact right button, org code and increment flags start
     * true. Every other flag starts false, the three sort strings start empty, and the
     * force-logout URI starts null.
     */
    private static boolean sOrgTreeVisable = true;
    private static boolean sOrgSearchAvailable = true;
    private static boolean sShowContactTabInRecentList;
    private static boolean sRecentContactRightBtnVisible = true;
    private static PageUri sForceLogoutPageUri;
    private static boolean sOrgCodeVisable = true;
    private static boolean sMessageVoiceRemind = false;
    private static boolean sMessageVibrateRemind = false;
    /**
     * The sort strings start as "" rather than null, so readers get "" until a setter runs. The
     * setters store whatever is passed, including null.
     */
    private static String sNormalNavSort = "";
    private static String sRectTitleSort = "";
    private static String sContactTitleSort = "";
    private static boolean sCloseFriend = false;
    private static boolean sIncrementEnable = true;
    private static boolean sFileAideVisible; //是否显示“文件助手”，默认为false

    private static boolean sSupportMsgBurn;

    /**
     * 设置组织树显示
     * @param bVisable 是否显示组织树
     */
    public static void setOrgTreeVisable(boolean bVisable) {
        sOrgTreeVisable = bVisable;
    }

    /**
     * 获取组织树显示
     * @return 是否显示组织树
     */
    public static boolean getOrgTreeVisable() {
        return sOrgTreeVisable;
    }

    /**
     * 是否可搜索
     *
     * @return true 可以搜索
     */
    public static boolean isOrgSearchAvailable() {
        return sOrgSearchAvailable;
    }

    /**
     * 设置是否可搜索
     *
     * @param available 是否可以搜索
     */
    public static void setOrgSearchAvailable(boolean available) {
        sOrgSearchAvailable = available;
    }

    /**
     * 返回是否显示VORG组织列表
     * @return 是否显示VORG组织列表
     */
    public static boolean getVOrgListVisible() {
        // True whenever VORGManager reports a non-empty VORG name. TextUtils.isEmpty treats null
        // and "" alike, so both count as no VORG list.
        String name = VORGManager.getInstance().getVORGName();
        return !TextUtils.isEmpty(name);
    }

    /**
     * 组件是否存在
     * @param component 组件名称
     * @return 是否存在组件
     */
    public static boolean isComponentAvailable(String component) {
        // The do-while(false) runs exactly once and uses break as an early exit. bRet therefore
        // stays false unless both checks pass.
        boolean bRet = false;
        do {
            // A null or empty id returns false without querying AppFactory.
            if (TextUtils.isEmpty(component)) {
                break;
            }
            // An id that AppFactory does not resolve to a component returns false.
            if (null == AppFactory.instance().getComponent(component)) {
                break;
            }

            bRet = true;
        } while (false);
        return bRet;
    }

    /**
     * 二维码是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isQrCodeAvailable() {
        // Each check below passes a fixed component id to isComponentAvailable and is evaluated
        // fresh on every call.
        return isComponentAvailable("com.nd.social.qr-code");
    }

    /**
     * 网盘是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isNetDiskAvailable() {
        return isComponentAvailable("com.nd.social.netdisk");
    }

    /**
     * 群论坛是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isHasGroupForum() {
        return isComponentAvailable("com.nd.social.forum");
    }

    /**
     * erp是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isERPAvaiable() {
        return isComponentAvailable("com.nd.social.ERP");
    }


    /**
     * todo是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isTodoAvaiable() {
        return isComponentAvailable("com.nd.sdp.component.todolist");
    }

    /**
     * 收藏功能是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isCollectionAvailable() {
        return isComponentAvailable("com.nd.social.collection");
    }

    /**
     * 群活动是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isActAvailable() {
        return isComponentAvailable("com.nd.social.activity");
    }

    /**
     * 红包是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isActRedenvelope() {
        return isComponentAvailable("com.nd.social.redenvelope");
    }

    /**
     * 群广告是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isGroupAdAvailable() {
        return isComponentAvailable("com.nd.social.group-advertise");
    }

    /**
     * 应用列表是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isAppListAvailable() {
        return isComponentAvailable("com.nd.social.appbox");
    }

    /**
     * 群空间是否存在
     * @return 存在返回 true，否则返回 false
     */
    public static boolean isGroupSpaceAvailable() {
       return isComponentAvailable("com.nd.sdp.component.group-space-biz");
    }

    /**
     * 心情表情商城模块是否构建进来
     * @return 存在返回 true，否则返回 false
     */
    public static boolean hasSmileyMall(){
        // Queries AppFactory directly instead of going through isComponentAvailable. For this
        // fixed non-empty id the result is the same.
        return AppFactory.instance().getComponent("com.nd.social.emotionmall") != null;
    }

    /**
     * The bug feedback name and uid start null and are returned exactly as last set, with no
     * default.
     */
    private static String sBugFeedBackName;
    private static String sBugFeedBackUid;

    /**
     * 设置Bug反馈名称
     * @param bugFeedBackName
     */
    public static void setBugFeedBackName(String bugFeedBackName) {
        sBugFeedBackName = bugFeedBackName;
    }

    /**
     * 获取Bug反馈名称
     * @return
     */
    public static String getBugFeedBackName() {
        return sBugFeedBackName;
    }

    /**
     * 设置Bug反馈Uid
     * @param bugFeedBackUid
     */
    public static void setBugFeedBackUid(String bugFeedBackUid) {
        sBugFeedBackUid = bugFeedBackUid;
    }

    /**
     * 获取Bug反馈Uid
     * @return
     */
    public static String getBugFeedBackUid() {
        return sBugFeedBackUid;
    }

    /**
     * 设置最近联系人页面是否显示联系人标签
     * @param bVable
     */
    public static void setShowContactTabInRecentList(boolean bVable) {
        sShowContactTabInRecentList = bVable;
    }

    /**
     * 获取最近联系人页面是否显示联系人标签
     * @return
     */
    public static boolean getShowContactTabInRecentList() {
        return sShowContactTabInRecentList;
    }

    /**
     * 设置最近联系人页面的右侧按钮是否显示
     * @param bVable
     */
    public static void setRecentContactRightBtnVisible(boolean bVable) {
        sRecentContactRightBtnVisible = bVable;
    }

    /**
     * 最近联系人页面的右侧按钮是否显示
     * @return
     */
    public static boolean getRecentContactRightBtnVisible() {
        return sRecentContactRightBtnVisible;
    }

    /**
     * 设置强制下线事件 PageUri
     * @param pageUri
     */
    public static void setForceLogoutPageUri(PageUri pageUri) {
        sForceLogoutPageUri = pageUri;
    }

    /**
     * 获取强制下线事件 PageUri
     * @return
     */
    public static PageUri getForceLogoutPageUri() {
        // Replaces a missing value, or one whose URL is null or empty, with the default logout
        // page and stores it. Later calls then return that same instance until
        // setForceLogoutPageUri changes it. For example, after setForceLogoutPageUri(null) the
        // next get creates and keeps a new default URI.
        if (null == sForceLogoutPageUri || TextUtils.isEmpty(sForceLogoutPageUri.getPageUrl())) {
            sForceLogoutPageUri = new PageUri("cmp://com.nd.sdp.uc_component/logout");
        }
        return sForceLogoutPageUri;
    }

    /**
     * 是否显示机构代码
     * @return
     */
    public static boolean isOrgCodeVisable() {
        return sOrgCodeVisable;
    }

    /*
    * 设置机构代码是否显示
    * @param isShow
    * */
    public static void setOrgCodeVisable(boolean isShow) {
        sOrgCodeVisable = isShow;
    }

    /**
     * The create-meeting page starts null and its getter returns it as stored, possibly null.
     * Unlike the force-logout URI, no default is substituted.
     */
    private static PageUri mImCreateMettingPage = null;
    public static void setImCreateMettingPage(PageUri mettingPage) {
        mImCreateMettingPage = mettingPage;
    }
    public static PageUri getImCreateMettingPage() {
        return mImCreateMettingPage;
    }
    /**
     * Only this method tests the stored page. It returns false for a null page or for one whose
     * URL is null or empty.
     */
    public static boolean isImCreateMettingPageAvailable() {
        if (null == mImCreateMettingPage || TextUtils.isEmpty(mImCreateMettingPage.getPageUrl())) {
            return false;
        }
        return true;
    }


    /**
     * Follows the same contract as the create-meeting page: it is stored as given, starts null and
     * gets no default.
     */
    private static PageUri mImJoinMettingPage = null;
    public static void setImJoinMettingPage(PageUri mettingPage) {
        mImJoinMettingPage = mettingPage;
    }
    public static PageUri getImJoinMettingPage() {
        return mImJoinMettingPage;
    }
    public static boolean isImJoinMettingPageAvailable() {
        if (null == mImJoinMettingPage || TextUtils.isEmpty(mImJoinMettingPage.getPageUrl())) {
            return false;
        }
        return true;
    }

    /**
     * 消息是否支持声音提醒
     * @param bVable
     */
    public static void setMessageVoiceRemind(boolean bVable) {
        // Voice and vibrate reminders are independent flags, and both start off.
        sMessageVoiceRemind = bVable;
    }

    /**
     * 消息是否支持振动提醒
     * @param bVable
     */
    public static void setMessageVibrateRemind(boolean bVable) {
        sMessageVibrateRemind = bVable;
    }

    /**
     * 获取消息是否支持声音提醒
     * @return
     */
    public static boolean getMessageVoiceRemind() {
        return sMessageVoiceRemind;
    }

    /**
     * 获取消息是否支持振动提醒
     * @return
     */
    public static boolean getMessageVibrateRemind() {
        return sMessageVibrateRemind;
    }

    /**
     * 普通导航排序
     * @return
     */
    public static String getNormalNavSort() {
        return sNormalNavSort;
    }

    /**
     * 普通导航排序
     * @param sort
     */
    public static void setNormalNavSort(String sort) {
        // The sort string is stored without any format check, and an empty string is kept as
        // empty.
        sNormalNavSort = sort;
    }

    /**
     * 获取密友标志
     * @return
     */
    public static boolean isCloseFriend() {
        return sCloseFriend;
    }

    /**
     * 设置密友标志
     * @param sFriend
     */
    public static void setCloseFriend(boolean sFriend) {
        sCloseFriend = sFriend;
    }

    /**
     * 设置增量功能是否可用
     * @param bVable
     */
    public static void setOrgIncrementEnable(boolean bVable) {
        // The setter and getter names say OrgIncrement, but both work on sIncrementEnable, which
        // starts true.
        sIncrementEnable = bVable;
    }

    /**
     * 获取增量功能是否可用
     * @return
     */
    public static boolean getOrgIncrementEnable() {
        return sIncrementEnable;
    }

    /**
     * 获取矩形标题排序
     * @return
     */
    public static String getRectTitleSort() {
        return sRectTitleSort;
    }

    /**
     * 设置矩形标题排序
     * @param rectTitleSort
     */
    public static void setRectTitleSort(String rectTitleSort) {
        sRectTitleSort = rectTitleSort;
    }

    /**
     * 获取通讯录标题排序
     * @return
     */
    public static String getContactTitleSort() {
        return sContactTitleSort;
    }

    /**
     * 设置通讯录标题排序
     * @param contactTitleSort
     */
    public static void setContactTitleSort(String contactTitleSort) {
        sContactTitleSort = contactTitleSort;
    }

    /**
     * 组件，文件传输助手是否可见
     * @return
     */
    public static boolean isFileAideVisible() {
        return sFileAideVisible;
    }

    /**
     * 文件助手是否可见
     * @param fileAideVisible
     */
    public static void setFileAideVisible(boolean fileAideVisible) {
        sFileAideVisible = fileAideVisible;
    }

    /**
     * There is no explicit initializer, so this reads false until the setter runs.
     */
    public static void setSupportMsgBurn(boolean isSupportMsgBurn) {
        sSupportMsgBurn = isSupportMsgBurn;
    }

    public static boolean isSupportMsgBurn() {
        return sSupportMsgBurn;
    }
}
