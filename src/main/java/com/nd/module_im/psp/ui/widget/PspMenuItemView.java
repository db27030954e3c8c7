/*
 * Shows one entry of an official-account chat menu bar as a label plus an arrow icon, with a
 * PspMenuPopupView of sub-buttons when the entry has any. bindData decides the kind of entry from
 * the menu type. onClick then either toggles the popup or acts on the entry directly, and the
 * popup's callback sends sub-item taps through the same handleClickEvent. "click" entries build an
 * event message keyed by the menu key, while "view" entries open a URL after placeholder
 * substitution; the user-name placeholder is resolved asynchronously through a subscription that
 * is cancelled when the view leaves its window. Show and hide events go to the listener so the
 * parent can keep one popup open at a time.
 */
package com.nd.module_im.psp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.common.utils.CommonUtils;
import com.nd.module_im.common.utils.DisplayUtil;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.common.utils.WebViewManager;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.sdp.android.common.res.utils.CommonSkinUtils;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountMenu;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

import rx.Subscriber;
import rx.Subscription;

/**
 * 公众号聊天中一条菜单的显示类
 * note：当没有子菜单时，不创建子菜单View
 *
 */

public class PspMenuItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Placeholders replaced inside menu keys and URLs: the device ID, the current user URI and the
     * user's display name respectively.
     */
    private static final String FLAG_UDID = "#udid#";
    private static final String FLAG_UID = "#uid#";
    private static final String FLAG_USER_NAME = "#username#";

    private TextView tvName;                    //菜单名
    private ImageView ivAngle;                  //弹出子菜单的标识

    private Context mContext;

    private OfficialAccountMenu mData;          //菜单数据
    private PspMenuPopupView popupView;         //子菜单弹出view

    /**
     * Pending display-name lookup for a URL with the user-name placeholder; kept so a newer tap or
     * detaching can cancel it, and set back to null when it completes or fails.
     */
    private Subscription mOpenUrlByGetNameSub;
    /**
     * Receives popup show and hide notices; null when built from XML, in which case the notices
     * are skipped.
     */
    private PspMenuView.OnMenuViewPopupStateChange mListener;

    /**
     * Conversation that click events are tied to; null with the XML constructor, so the
     * conversation step of a click event is skipped.
     */
    private Conversation mConversation;


    /**
     * Used by PspMenuView, which passes its own listener so that opening this item's popup closes
     * the others.
     */
    public PspMenuItemView(Context context, PspMenuView.OnMenuViewPopupStateChange listener, Conversation pConversation) {
        super(context);
        mContext = context;
        initView();
        initEvent();
        mListener = listener;
        mConversation = pConversation;
    }

    /**
     * Inflation constructor: the listener and the conversation stay null.
     */
    public PspMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Inflates into this layout itself, so the label and the arrow become children of this
        // view.
        LayoutInflater.from(mContext).inflate(R.layout.im_psp_menu_item_view, this);

        tvName = (TextView) findViewById(R.id.tv_psp_pop_item_tv);
        ivAngle = (ImageView) findViewById(R.id.iv_psp_chat_menu_angle);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        //设置点击事件
        this.setOnClickListener(this);
    }

    /**
     * 绑定数据
     *
     * @param menuData 菜单数据
     */
    public void bindData(OfficialAccountMenu menuData) {
        // A null argument leaves the earlier data and views unchanged.
        if(menuData != null) {
            mData = menuData;
            // An empty or null type marks a parent entry; TextUtils.isEmpty also keeps the
            // getType() calls below from running on null.
            if (TextUtils.isEmpty(menuData.getType())) {
                tvName.setText(menuData.getName());
                //初始化子菜单数据
                if (menuData.getSubButtons() != null && !menuData.getSubButtons().isEmpty()) {
                    // The popup is created only for a non-empty sub-button list, so otherwise
                    // popupView stays null and a tap falls through to handleClickEvent with this
                    // entry.
                    popupView = new PspMenuPopupView(mContext, menuData.getSubButtons(), mItemClickCallBack);
                    popupView.setAnchor(this);
                }
                // The arrow shows for every parent entry, even one without sub-buttons.
                ivAngle.setVisibility(View.VISIBLE);
            } else if (menuData.getType().equalsIgnoreCase("click")
                    || menuData.getType().equalsIgnoreCase("view")) {
                // Leaf entries hide the arrow. Any other type still keeps mData but sets neither
                // the label nor the arrow.
                tvName.setText(menuData.getName());
                ivAngle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击事件
     *
     * @param v 点击的View
     */
    @Override
    public void onClick(View v) {
        // Only this view registers the listener, so the id check matches every tap it receives.
        int viewId = v.getId();

        if (viewId == this.getId()) {
            // With a popup, a tap toggles it. Without one, the bound entry is acted on at once,
            // and a null mData only yields the offline toast when there is no network.
            if (popupView != null) {
                if (popupView.isShowing()) {
                    hidePopupView();
                } else {
                    showPopupView();
                }
            } else {
                handleClickEvent(mData);
            }
        }
    }

    /**
     * 显示子菜单
     */
    public void showPopupView() {
        //显示后面的菜单时，把前面显示的菜单隐藏
        if (popupView != null) {
            // This guard keeps a repeated call from showing the popup again or sending a second
            // show notice.
            if (!popupView.isShowing()) {
                popupView.showLikePopDownSelection();
                // The arrow switches to its up image while the popup is open; hidePopupView
                // restores the down image.
                Drawable drawable = CommonSkinUtils.getDrawable(mContext, R.drawable.chat_bottom_input_icon_top);
                ivAngle.setBackgroundDrawable(drawable);

                if (mListener != null) {
                    // Lets the parent close the popups of the other items.
                    mListener.onPopupShow(PspMenuItemView.this);
                }
            }
        }
    }

    /**
     * Dismisses the popup if it is open and reports that, and resets the arrow image in every
     * case, including items without a popup.
     */
    public void hidePopupView() {
        if(popupView != null) {
            if(popupView.isShowing()) {
                popupView.dismiss();
                if (mListener != null) {
                    mListener.onPopupHide(PspMenuItemView.this);
                }
            }
        }

        Drawable drawable = CommonSkinUtils.getDrawable(mContext, R.drawable.chat_bottom_input_icon_down);
        ivAngle.setBackgroundDrawable(drawable);
    }

    /**
     * Handles events from the sub-menu popup. A dismissal from the popup side resets the arrow and
     * notifies the listener, and picking a sub-item runs its action before closing the popup.
     */
    private PspMenuPopupView.OnItemClickCallBack mItemClickCallBack = new PspMenuPopupView.OnItemClickCallBack() {
        @Override
        public void showOption() {
        }

        @Override
        public void dismissOption() {
            hidePopupView();
        }

        @Override
        public void onItemClick(OfficialAccountMenu obj) {
            handleClickEvent(obj);
            hidePopupView();
        }
    };

    /**
     * Acts on a leaf entry. When offline it shows a toast and does nothing else; otherwise "click"
     * types build an event message, "view" types go to dealWithUrl, and other types or a null menu
     * are ignored.
     */
    private void handleClickEvent(OfficialAccountMenu menu) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.display(mContext, R.string.im_chat_network_unavailable);
        } else if (menu != null) {
            if ("click".equalsIgnoreCase(menu.getType())) {
                String key = menu.getKey();
                // Every occurrence of the device placeholder is replaced; a null key passes to the
                // message factory unchanged.
                if (key != null && key.contains(FLAG_UDID)) {
                    key = key.replace(FLAG_UDID, CommonUtils.getDeviceID(mContext));
                }
                ISDPMessage eventMessage = SDPMessageFactory.createPspEventMessage("click", key);
                if(mConversation != null) {
                    mConversation.deleteMessage(eventMessage);
                    // Shows a loading indicator as a custom short toast, centred horizontally and
                    // lifted 45 dp from the bottom, converted to pixels for the screen density.
                    Toast toast = new Toast(mContext);
                    View inflate = LayoutInflater.from(mContext).inflate(R.layout.im_chat_loading_indicator, null);
                    toast.setView(inflate);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    int offY = DisplayUtil.dip2px(mContext, 45);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offY);
                    toast.show();
                }
            } else if ("view".equalsIgnoreCase(menu.getType())) {
                dealWithUrl(menu);
            }
        }
    }

    /**
     * Opens the URL of a "view" entry. Placeholders are filled in this order: device ID, then user
     * URI, then display name. The last needs a lookup, so only that case opens the page from the
     * subscriber and returns early.
     */
    private void dealWithUrl(OfficialAccountMenu menuData) {
        String url = menuData.getUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.display(mContext, R.string.im_chat_goto_web_with_null_url);
        } else {
            // If the helper reports that it handled the URL itself, no substitution or page
            // opening happens here.
            if (CommonUtils.handleUrlEventAndCMP(mContext, url)) {
                return;
            }
            if (url.contains(FLAG_UDID)) {
                url = url.replace(FLAG_UDID, CommonUtils.getDeviceID(mContext));
            }
            if (url.contains(FLAG_UID) || url.contains(FLAG_USER_NAME)) {
                // For example, a URL ending "p?uid=#uid#" with current URI 1001 becomes
                // "p?uid=1001".
                final String currentUri = IMGlobalVariable.getCurrentUri();
                if (url.contains(FLAG_UID)) {
                    url = url.replace(FLAG_UID, currentUri);
                }
                if (url.contains(FLAG_USER_NAME)) {
                    // Cancels an earlier lookup so a quick second tap opens only the newest page.
                    if (mOpenUrlByGetNameSub != null) {
                        mOpenUrlByGetNameSub.unsubscribe();
                    }
                    // Final copy of the URL after the udid and uid replacements, captured by the
                    // subscriber.
                    final String tempUrl = url;
                    mOpenUrlByGetNameSub = ContactCacheManager.getInstance().
                            getDisplayNameExceptKey(ContactCacheType.USER, currentUri).
                            subscribe(new Subscriber<CharSequence>() {
                                @Override
                                public void onCompleted() {
                                    mOpenUrlByGetNameSub = null;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    mOpenUrlByGetNameSub = null;
                                }

                                @Override
                                public void onNext(CharSequence charSequence) {
                                    onDisplayNameResolved(charSequence);
                                }

                                private void onDisplayNameResolved(CharSequence displayName) {
                                    // Falls back to the current user URI when the lookup yields an
                                    // empty name, so the placeholder is not left in the URL.
                                    String value = currentUri;
                                    if (!TextUtils.isEmpty(displayName)) {
                                        value = displayName.toString();
                                    }
                                    String url = tempUrl.replace(FLAG_USER_NAME, value);
                                    WebViewManager.openUrl(mContext, url);
                                }
                            });
                    // The page is opened from onNext, so the plain open below must not also run.
                    return;
                }
            }

            WebViewManager.openUrl(mContext, url);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels a pending lookup so no page is opened for a view that has left the window.
        if (mOpenUrlByGetNameSub != null) {
            mOpenUrlByGetNameSub.unsubscribe();
        }
    }
}
