// Stands in for the maker's UC extension library (com.nd.sdp.android.ucx.BusinessNickNameHelper): business nicknames
// come from the app-factory key-value providers named in the setting ucx.business_nickname_providers (value by uid:
// an icon token "[drawable name]"); a name with such tokens is shown with the drawables in their place.
package com.nd.sdp.android.ucx;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.dataProvider.KvDataProviderBase;
import com.nd.smartcan.appfactory.dataProvider.outInterface.IKvDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Settings;

public final class BusinessNickNameHelper {

    private static final Pattern ICON = Pattern.compile("\\[(\\w+)]");

    private BusinessNickNameHelper() {
    }

    public static List<IKvDataProvider> getBusinessNickNameProvider() {
        List<IKvDataProvider> providers = new ArrayList<>();
        for (String name : Settings.get("ucx.business_nickname_providers", "").split(",")) {
            IKvDataProvider provider = AppFactory.instance().getDataCenter().getKvProvider(name.trim());
            if (provider != null) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /** The first business nickname icon token that a provider has for the uid, or null. */
    public static String getBusinessNickName(String uid) {
        for (IKvDataProvider provider : getBusinessNickNameProvider()) {
            if (provider instanceof KvDataProviderBase) {
                String value = ((KvDataProviderBase) provider).getString(uid);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /** The text with each icon token that names a drawable drawn as that drawable, textSize high. */
    public static CharSequence getBusinessNickNameSpannableString(Context context, String text, int padding,
                                                                  int textSize) {
        SpannableString spannable = new SpannableString(text);
        Matcher m = ICON.matcher(text);
        while (m.find()) {
            int id = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable icon = new InsetDrawable(context.getResources().getDrawable(id), padding, 0, 0, 0);
            icon.setBounds(0, 0, textSize + padding, textSize);
            spannable.setSpan(new ImageSpan(icon), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
