/*
 * Reuses the parent's text and click handling with an icon layout; after the parent fills value
 * and title, a non-empty icon URL is loaded into ivIcon by HeadImageLoader.
 */
package com.nd.android.meui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.android.meui.R;
import com.nd.android.meui.util.HeadImageLoader;
import com.nd.android.pagesdk.bean.PageHeaderItem;

import utils.urlParam.UrlMacroparameterUtils;

/**
 * A stat of the page header drawn with its icon beside its value and title.
 */
public class MeImageTextNumberView extends MeTextNumberView {

    public MeImageTextNumberView(Context context) {
        super(context, R.layout.me_view_image_text_number);
    }

    @Override
    public void setValue(PageHeaderItem item, UrlMacroparameterUtils.UrlParamValue param) {
        super.setValue(item, param);
        // With no icon URL, ivIcon keeps whatever it already shows, from its layout or an earlier
        // item.
        if (!TextUtils.isEmpty(item.getIcon())) {
            HeadImageLoader.displayImage(item.getIcon(), (ImageView) findViewById(R.id.ivIcon));
        }
    }
}
