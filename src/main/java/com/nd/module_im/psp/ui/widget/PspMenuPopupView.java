/*
 * A popup with one padded row per sub-menu item. A row tap goes to the callback's onItemClick.
 * showOption is called after the popup opens, and dismissOption when it closes by any route.
 * setAnchor must come before showLikePopDownSelection.
 */
package com.nd.module_im.psp.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountMenu;

/** The sub-menu of a public account's menu item: one row per sub item, shown above the item. */
public class PspMenuPopupView extends PopupWindow {

    public interface OnItemClickCallBack {
        void showOption();

        void dismissOption();

        void onItemClick(OfficialAccountMenu menu);
    }

    private final OnItemClickCallBack mCallBack;
    private View mAnchor;

    public PspMenuPopupView(Context context, List<OfficialAccountMenu> menus, final OnItemClickCallBack callBack) {
        super(context);
        mCallBack = callBack;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final OfficialAccountMenu menu : menus) {
            TextView item = new TextView(context);
            item.setText(menu.getName());
            item.setPadding(24, 24, 24, 24);
            // A row tap does not dismiss the popup; closing it is left to the callback or an
            // outside touch.
            item.setOnClickListener(v -> callBack.onItemClick(menu));
            list.addView(item);
        }
        setContentView(list);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // The listener runs on every dismiss, including an outside touch, so the callback can
        // reset its selected item.
        setOnDismissListener(callBack::dismissOption);
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    /** Shows the rows over the anchor, as a drop-down that opens upwards. */
    public void showLikePopDownSelection() {
        // Measuring here gives the content's height before the popup has been shown, which the
        // offset needs.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A drop-down starts below the anchor. Moving it up by the anchor's height plus its own
        // puts its bottom on the anchor's top edge: with a 48 px anchor and 200 px of rows the
        // offset is -248.
        showAsDropDown(mAnchor, 0, -mAnchor.getHeight() - getContentView().getMeasuredHeight());
        mCallBack.showOption();
    }
}
