/*
 * Builds the official-account menu bar as a row of PspMenuItemView children, one per top-level
 * menu, and keeps their popups in step. Each item gets this view's listener, so when one item
 * shows its popup every other item hides its own. Hiding the whole bottom menu area closes any
 * open popup.
 */
package com.nd.module_im.psp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.module_im.im.widget.chat_bottom.IBottomMenuView;

import java.util.List;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountMenu;
import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 公众号菜单栏控件
 *
 */
public class PspMenuView extends IBottomMenuView{

    private Context mContext;

    /**
     * Passed to every item; null with the XML constructor, so items built then skip the
     * conversation step on click.
     */
    private Conversation mConversation;

    public PspMenuView(Context context, Conversation pConversation) {
        super(context);
        mContext = context;
        initView();
        mConversation = pConversation;
    }

    public PspMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {

    }

    /**
     * 绑定数据
     *
     * @param menuData 菜单数据
     */
    public void bindData(List<OfficialAccountMenu> menuData) {

        // Null or empty data returns before removeAllViews, so the existing items stay.
        if(menuData == null || menuData.isEmpty()) {
            return;
        }

        this.removeAllViews();
        int size = menuData.size();
        for(int i = 0; i < size; i++) {
            OfficialAccountMenu menu = menuData.get(i);
            // mListener is a field initializer, which runs before the constructor body, so it is
            // already set when this runs.
            PspMenuItemView pspMenuItemView = new PspMenuItemView(mContext, mListener, mConversation);
            // An equal weight of 1 gives each item the same share of the bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            pspMenuItemView.setLayoutParams(layoutParams);
            this.addView(pspMenuItemView, i);
            // Each item is added at index i before its data is bound, so items follow the menu
            // order.
            pspMenuItemView.bindData(menu);
        }

    }

    @Override
    public void onMenuAreaShow() {

    }

    @Override
    public void onMenuAreaHide() {
        //当底部菜单按钮区域隐藏时：隐藏当前的子菜单
        int childCount = getChildCount();
        // Calls hide on every item; items without a popup only reset their arrow image.
        for(int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if(childView instanceof PspMenuItemView) {
                ((PspMenuItemView)childView).hidePopupView();
            }
        }
    }

    /**
     * Keeps at most one sub-menu open. A show notice from one item hides the popups of all
     * siblings, and the sender is matched by reference against the anchor.
     */
    private OnMenuViewPopupStateChange mListener = new OnMenuViewPopupStateChange() {
        @Override
        public void onPopupShow(View anchor) {
            //同一时间只显示一个子菜单
            int childCount = getChildCount();
            for(int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                if(childView instanceof PspMenuItemView && (childView != anchor)) {
                    ((PspMenuItemView)childView).hidePopupView();
                }
            }
        }

        @Override
        public void onPopupHide(View anchor) {

        }
    };

    /**
     * 子菜单切换状态通知
     *
     */
    public interface OnMenuViewPopupStateChange {
        void onPopupShow(View anchor);

        void onPopupHide(View anchor);
    }
}
