/*
 * Hooks the me module into the app factory. onInit records the component id that getProperty needs
 * to reach its configuration. getPage and goPage resolve the page name "homepage" to
 * MeHomePageActivity, and loginInEvent rebroadcasts a sign-in through LoginNotifier under
 * ACTION_LOGIN_IN. Any other page name falls to the base class in goPage and yields null from
 * getPage.
 */
package com.nd.android.meui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.android.meui.activity.MeHomePageActivity;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.Config.Bean.IConfigBean;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

import java.util.Map;

import utils.login.LoginNotifier;

/**
 * The me component. Its page "homepage" (parameters uid, 0 or none for one's own page, and page_type) opens
 * MeHomePageActivity; a sign-in is passed to the open home pages. Configuration: modify_nickname_url (the page that
 * edits the nickname), login_page (where a guest signs in), qrcode_url (the user's QR code image, ${uid}),
 * default_items (the rows of one's own page when the server gives none: title|uri,...).
 */
public class MeComponent extends ComponentBase {

    public static final String PAGE_HOMEPAGE = "homepage";
    public static final String ACTION_LOGIN_IN = "me_action_login_in";

    /** The page that edits the nickname; empty: none. */
    public static String PROPERTY_MODIFY_NICKNAME_URL = "";

    /**
     * Set only in onInit; until then every getProperty call returns its default.
     */
    private static String sComponentId;

    @Override
    public void onInit() {
        sComponentId = getId();
        // Read once here, unlike getProperty, which asks the configuration manager on every call.
        PROPERTY_MODIFY_NICKNAME_URL = getProperty("modify_nickname_url", "");
    }

    /** A configuration value of the me component. */
    public static String getProperty(String key, String defaultValue) {
        if (sComponentId == null) {
            return defaultValue;
        }
        IConfigBean bean = AppFactory.instance().getConfigManager().getServiceBean(sComponentId);
        // A missing bean for the component id also yields the default.
        return bean == null ? defaultValue : bean.getProperty(key, defaultValue);
    }

    @Override
    public void loginInEvent(MapScriptable param) {
        LoginNotifier.getInstance().notifyLogin(ACTION_LOGIN_IN);
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        // The match ignores case, so "HomePage" is accepted as well.
        if (PAGE_HOMEPAGE.equalsIgnoreCase(pageUri.getPageName())) {
            return new PageWrapper(MeHomePageActivity.class.getName());
        }
        return null;
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        if (!PAGE_HOMEPAGE.equalsIgnoreCase(pageUri.getPageName())) {
            super.goPage(context, pageUri);
            return;
        }
        // the home page reads the uid as a long
        Intent intent = new Intent(context, MeHomePageActivity.class);
        Map<String, String> param = pageUri.getParam();
        if (param != null) {
            String uid = param.get("uid");
            // Only a run of decimal digits is passed on, e.g. "1024" becomes the long 1024, while
            // "-1", "abc" or an empty value put no extra. The pattern does not bound the length,
            // so digits past the long range reach parseLong, which throws NumberFormatException.
            if (uid != null && uid.matches("\\d+")) {
                intent.putExtra("uid", Long.parseLong(uid));
            }
            // page_type is copied as a string, and a key mapped to null copies null.
            if (param.containsKey(MeHomePageActivity.PARAM_PAGE_TYPE)) {
                intent.putExtra(MeHomePageActivity.PARAM_PAGE_TYPE, param.get(MeHomePageActivity.PARAM_PAGE_TYPE));
            }
        }
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
