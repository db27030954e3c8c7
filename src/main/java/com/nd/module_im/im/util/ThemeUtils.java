package com.nd.module_im.im.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.MenuItem;

/** Resources named by theme attributes, and menu icons. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The resource id the theme gives the attribute, 0 when it gives none. */
    public static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a reference to another attribute is followed to its final
        // resource. An attribute the theme lacks gives 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static void setMenuIconFromSkin(MenuItem item, int drawableId) {
        // A null item or an id of 0, which is what getAttrResourceId gives for an unresolved
        // attribute, leaves the current icon in place.
        if (item != null && drawableId != 0) {
            item.setIcon(drawableId);
        }
    }
}
