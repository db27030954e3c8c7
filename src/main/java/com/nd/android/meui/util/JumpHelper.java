/*
 * Routes a target string. performJump first fills the page's macros into it. It then opens http
 * and https addresses with an ACTION_VIEW intent, and does the same for any string the caller
 * marks as web. Everything else goes to AppFactory.goPage, and handleGuestClick and
 * performHeaderJump are thin entry points onto these paths.
 */
package com.nd.android.meui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.meui.component.MeComponent;
import com.nd.smartcan.appfactory.AppFactory;

import utils.urlParam.UrlMacroparameterUtils;

/**
 * Opens the targets of the me pages: an app-factory page (cmp://) through the host, a web address in the browser;
 * the page's values (uid, nickname) fill the target's macros.
 */
public final class JumpHelper {

    public static final int TARGET_TYPE_PAGE = 0;
    public static final int TARGET_TYPE_WEB = 1;

    private static final String DEFAULT_LOGIN_PAGE = "cmp://com.nd.sdp.uc_component/login";

    private JumpHelper() {
    }

    /** A guest tapped something that needs a user: the sign-in page opens. */
    public static void handleGuestClick(Context context) {
        // The configured login_page wins; without one the built-in cmp address is used.
        AppFactory.instance().goPage(context, MeComponent.getProperty("login_page", DEFAULT_LOGIN_PAGE));
    }

    public static void performJump(Context context, String uri, int targetType, UrlMacroparameterUtils.UrlParamValue param) {
        String url = UrlMacroparameterUtils.replaceMacro(uri, param);
        if (targetType == TARGET_TYPE_WEB || isValidUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            AppFactory.instance().goPage(context, url);
        }
    }

    /** Opens the target of a header item; false when it has none. */
    public static boolean performHeaderJump(Context context, String url, UrlMacroparameterUtils.UrlParamValue param) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        performJump(context, url, TARGET_TYPE_PAGE, param);
        return true;
    }

    /** Whether the text is an http or https address. */
    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && Uri.parse(url).getHost() != null;
    }
}
