/*
 * Plugs IM into the app-factory host as a component. onInit copies the component's configuration
 * into IMComConfig and the dynamic chat menus, starts the IM SDK with that configuration, creates
 * the listed page and event handlers by reflection, and registers each event with AppFactory.
 * goPage and receiveEvent then dispatch to those handlers by name and fall back to ComponentBase.
 * Signing in and out starts and stops IM for the current user, and the static helpers send this
 * component's events to other components as key-value param maps.
 */
package com.nd.module_im.appFactoryComponent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.comppage.impl.CompPage_Base;
import com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_Base;
import com.nd.module_im.viewInterface.chat.bottom.DynamicBottomMenuManager;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.ImServerConfig;
import nd.sdp.android.im.sdk._IMManager;

/**
 * The IM component: starts the IM SDK for the signed-in user, serves its pages (CompPage_*) and receives its events
 * (ReceiveEvent_*), takes its configuration into IMComConfig, and tells the other components what the IM screens do
 * (the events below).
 */
public class IMComponent extends ComponentBase {
    /** Events the IM component sends to the other components. */
    public static final String EVENT_FRIEND_OP_RESULT = "im_event_operate_friend_result";
    public static final String EVENT_PLACE_ERP_ORDER = "im_event_place_erp_order";
    public static final String EVENT_FONT_SIZE_CHANGED = "im_event_font_size_changed";
    public static final String EVENT_GET_FLOWER_CIRCLE_VIEW = "flower_get_circle_view";
    public static final String EVENT_FILE_UPLOAD_SUCCESS = "im_event_file_upload_success";
    public static final String EVENT_SHARE_FILE_SELECTED = "im_event_share_file_selected";

    /** The pages and received events, by class (those of classes in the build). */
    private static final String[] PAGES = {
            "com.nd.module_im.appFactoryComponent.comppage.impl.CompPage_GroupNotice",
            "com.nd.module_im.appFactoryComponent.comppage.impl.CompPage_MultiForwardMsg",
            "com.nd.module_im.appFactoryComponent.comppage.impl.CompPage_SelChatFile"};
    /**
     * Each class needs a public no-argument constructor because create calls newInstance;
     * receiveEvent checks handlers in this order, so if two share a handler name, the first one
     * wins.
     */
    private static final String[] EVENTS = {
            "com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_OpFriend",
            "com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_SendMsgFromOtherModule",
            "com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_SyncMessage",
            "com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_SyncMessagePersonal",
            "com.nd.module_im.appFactoryComponent.receiveevent.impl.ReceiveEvent_SendBoxMessageFromOtherModule"};

    /**
     * Filled only in onInit; before that, goPage and receiveEvent find nothing and pass straight
     * to ComponentBase.
     */
    private final List<CompPage_Base> mPages = new ArrayList<>();
    private final List<ReceiveEvent_Base> mEvents = new ArrayList<>();

    @Override
    public void onInit() {
        // getId is this component's own id, so these are the settings configured for IM.
        IConfigBean config = AppFactory.instance().getConfigManager().getServiceBean(getId());
        // A null bean makes applyConfig return at once, leaving IMComConfig and the dynamic menus
        // as they were; the same bean still goes on to ImServerConfig.loadConfig.
        applyConfig(config);
        _IMManager.instance.init(getContext());
        ImServerConfig.loadConfig(config);

        for (String name : PAGES) {
            CompPage_Base page = create(name);
            if (page != null) {
                mPages.add(page);
            }
        }
        for (String name : EVENTS) {
            ReceiveEvent_Base event = create(name);
            if (event != null) {
                mEvents.add(event);
            }
        }
        // Runs after both lists are built; each event is registered under the same handler name
        // that receiveEvent later matches, and isSync is passed to AppFactory unchanged.
        for (ReceiveEvent_Base event : mEvents) {
            AppFactory.instance().registerEvent(getContext(), event.getEventName(), getId(),
                    event.getHandlerName(), event.isSync());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            Log.w("IMComponent", className + " is not in the build");
            return null;
        }
    }

    /** A user signed in: the IM SDK starts for that user. */
    @Override
    public void loginInEvent(MapScriptable param) {
        // The user comes from UCManager, not from param, and with no user or no user details the
        // SDK is not started.
        CurrentUser user = UCManager.getInstance().getCurrentUser();
        if (user == null || user.getUser() == null) {
            return;
        }
        // setIMManager binds the SDK to this uid first, and startIM then starts IM for that user.
        _IMManager.instance.setIMManager(user.getUser().getUid(), getContext());
        _IMManager.instance.startIM();
    }

    @Override
    public void logOutEvent(MapScriptable param) {
        // param is ignored; IM is stopped on every sign-out event.
        _IMManager.instance.stopIM();
    }

    /**
     * Reads every key as text: booleans and page URIs go through bool and page, so a missing or
     * empty value keeps the default written here, while the three sort keys default to "" and the
     * two feedback keys to null.
     */
    private static void applyConfig(IConfigBean config) {
        if (config == null) {
            return;
        }
        // ORG_TREE_VISIBLE missing gives true, and "false" gives false; any other non-empty text
        // such as "yes" also gives false, since Boolean.parseBoolean accepts only "true", in any
        // case.
        IMComConfig.setOrgTreeVisable(bool(config, "ORG_TREE_VISIBLE", true));
        IMComConfig.setOrgSearchAvailable(bool(config, "ORG_SEARCH_AVAILABLE", true));
        IMComConfig.setShowContactTabInRecentList(bool(config, "SHOW_CONTACT_TAB", false));
        IMComConfig.setRecentContactRightBtnVisible(bool(config, "RECENT_RIGHT_BUTTON_VISIBLE", true));
        IMComConfig.setOrgCodeVisable(bool(config, "ORG_CODE_VISIBLE", true));
        IMComConfig.setMessageVoiceRemind(bool(config, "MESSAGE_VOICE_REMIND", false));
        IMComConfig.setMessageVibrateRemind(bool(config, "MESSAGE_VIBRATE_REMIND", false));
        IMComConfig.setCloseFriend(bool(config, "CLOSE_FRIEND", false));
        IMComConfig.setOrgIncrementEnable(bool(config, "ORG_INCREMENT", true));
        IMComConfig.setFileAideVisible(bool(config, "FILE_AIDE_VISIBLE", false));
        IMComConfig.setSupportMsgBurn(bool(config, "SUPPORT_MSG_BURN", false));
        IMComConfig.setBugFeedBackName(config.getProperty("BUG_FEEDBACK_NAME", null));
        IMComConfig.setBugFeedBackUid(config.getProperty("BUG_FEEDBACK_UID", null));
        IMComConfig.setNormalNavSort(config.getProperty("NORMAL_NAV_SORT", ""));
        IMComConfig.setRectTitleSort(config.getProperty("RECENT_TITLE_SORT", ""));
        IMComConfig.setContactTitleSort(config.getProperty("CONTACT_TITLE_SORT", ""));
        // page gives null for a missing or empty key, so IMComConfig then holds no page for it.
        IMComConfig.setForceLogoutPageUri(page(config, "FORCE_LOGOUT_PAGE"));
        IMComConfig.setImCreateMettingPage(page(config, "CREATE_MEETING_PAGE"));
        IMComConfig.setImJoinMettingPage(page(config, "JOIN_MEETING_PAGE"));
        // DYNAMIC_MENUS: the chats' extra "+" menu items, "type|name|uri;..." (type 1 P2P, 2 group)
        DynamicBottomMenuManager.INSTANCE.clearDynamicMenu();
        // "1|Order|U;2|Poll|V" gives a P2P item named Order that opens U and a group item named
        // Poll that opens V; an empty setting splits into a single empty string, which is skipped.
        for (String menu : config.getProperty("DYNAMIC_MENUS", "").split(";")) {
            // The limit of 3 keeps any further '|' inside the uri; an entry with fewer than three
            // fields, such as "1|Order", is skipped, and a type that is not an integer makes
            // parseInt throw NumberFormatException out of onInit.
            String[] f = menu.split("\\|", 3);
            if (f.length == 3) {
                // Every dynamic item gets the same chat_bottom_icon_erp icon.
                DynamicBottomMenuManager.INSTANCE.addDynamicMenu(Integer.parseInt(f[0].trim()),
                        R.drawable.chat_bottom_icon_erp, f[1].trim(), f[2].trim());
            }
        }
    }

    private static boolean bool(IConfigBean config, String key, boolean defaultValue) {
        String value = config.getProperty(key, null);
        // Whitespace-only text such as " " is not empty to TextUtils, trims to "", and so parses
        // as false rather than falling back to the default.
        return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private static PageUri page(IConfigBean config, String key) {
        String value = config.getProperty(key, null);
        // The PageUri is built from the raw text, without trimming.
        return TextUtils.isEmpty(value) ? null : new PageUri(value);
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        // The first page whose name equals the requested name handles it; any other name goes to
        // ComponentBase.goPage.
        for (CompPage_Base page : mPages) {
            if (page.getPageName().equals(pageUri.getPageName())) {
                page.goPage(context, pageUri);
                return;
            }
        }
        super.goPage(context, pageUri);
    }

    @Override
    protected MapScriptable receiveEvent(Context context, String methodName, MapScriptable param) {
        for (ReceiveEvent_Base event : mEvents) {
            // Matches on the handler name given to registerEvent in onInit, and an unmatched name
            // goes to ComponentBase.
            if (event.getHandlerName().equals(methodName)) {
                return event.onRecieveEvent(context, param);
            }
        }
        return super.receiveEvent(context, methodName, param);
    }

    private static MapScriptable<String, Object> param(Object... keyValues) {
        MapScriptable<String, Object> param = new MapScriptable<>();
        // Reads the arguments as key, value, key, value; every key must be a String or the cast
        // throws ClassCastException, and an odd trailing key is dropped, so ("a", 1, "b") yields
        // only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            param.put((String) keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    /** The outcome of a friend operation (0 check, 1 add, 2 delete): result 1 found or done, 0 not. */
    public static void notifyFriendOpResult(Context context, int op, int result) {
        AppFactory.instance().triggerEvent(context, EVENT_FRIEND_OP_RESULT, param("operate", op, "result", result));
    }

    public static void notifyPlaceErpOrder(Context context, String uid, String name, String content) {
        // uid is sent as a String here, unlike the long uid in the flower event below.
        AppFactory.instance().triggerEvent(context, EVENT_PLACE_ERP_ORDER,
                param("uid", uid, "username", name, "content", content));
    }

    public static void onFontSizeChanged(Context context, int fontStyle) {
        AppFactory.instance().triggerEvent(context, EVENT_FONT_SIZE_CHANGED, param("font_style", fontStyle));
    }

    /** The view of the flower component for sending flowers to the user, or null when no component gives one. */
    public static View triggerEventGetFlowerCircleView(Context context, long uid, boolean showCount,
                                                      boolean clickable) {
        // triggerEventSync gathers one result per responding handler, and the first result in the
        // array whose "view" entry is a View is returned.
        MapScriptable[] results = AppFactory.instance().triggerEventSync(context, EVENT_GET_FLOWER_CIRCLE_VIEW,
                param("uid", uid, "show_count", showCount, "clickable", clickable));
        for (MapScriptable result : results) {
            if (result.get("view") instanceof View) {
                return (View) result.get("view");
            }
        }
        return null;
    }

    public static void onFileUploadSuccess(Context context, String dentryId, String name, String md5) {
        // Sent with triggerEvent, whose result goes unused, unlike the two triggerEventSync calls
        // that read the handlers' answers.
        AppFactory.instance().triggerEvent(context, EVENT_FILE_UPLOAD_SUCCESS,
                param("dentry_id", dentryId, "name", name, "md5", md5));
    }

    /** Hands a file picked for sharing to the component that asked for it; true when one took it. */
    public static boolean onShareFileSelected(Context context, String path, String name, String md5,
                                              String dentryId, String conversationId, String contactId,
                                              String session, long size) {
        MapScriptable[] results = AppFactory.instance().triggerEventSync(context, EVENT_SHARE_FILE_SELECTED,
                param("path", path, "name", name, "md5", md5, "dentry_id", dentryId,
                        "conversation_id", conversationId, "contact_id", contactId, "session", session,
                        "size", size));
        // True when any handler returned a result, whatever that result contains.
        return results.length > 0;
    }
}
