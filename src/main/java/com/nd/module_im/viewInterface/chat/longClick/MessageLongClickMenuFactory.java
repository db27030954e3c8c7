/*
 * Builds and shows the long-press menu for a chat message. A lazily created singleton holds an
 * ordered list of menu items. The constructor fills that list once with the fixed items plus the
 * ones whose feature is switched on in IMComConfig, and that order is the order the labels appear
 * in. show() filters the list through buildMenuItems for the given message, turns the remaining
 * items into labels, and opens a list dialog whose clicked index maps back to the same filtered
 * list. clearMenuItem and addMenuItem reshape the shared list, which changes the menu for every
 * later call.
 */
package com.nd.module_im.viewInterface.chat.longClick;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_im.R;
import com.nd.module_im.appFactoryComponent.IMComConfig;
import com.nd.module_im.common.utils.ActivityUtil;
import com.nd.module_im.viewInterface.chat.chatListItem.ChatMultiCheckCallback;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.im.message.ISDPMessage;

public final class MessageLongClickMenuFactory {

    /**
     * The field is volatile so the double-checked locking in getInstance sees a fully built
     * instance. The second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    private static volatile MessageLongClickMenuFactory sInstance = null;
    /**
     * Registration order is display order. The list is shared by every show() call for the life of
     * the process.
     */
    private List<IChatListLongClickMenu> mMessageListItems = new ArrayList<>();

    public static MessageLongClickMenuFactory getInstance() {
        if (sInstance == null) {
            synchronized (MessageLongClickMenuFactory.class) {
                if (sInstance == null) {
                    sInstance = new MessageLongClickMenuFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * The config flags are read only here. Switching a feature after the singleton exists does not
     * change the menu unless items are cleared or added by hand.
     */
    private MessageLongClickMenuFactory() {
        addMenuItem(new MenuItemCopy());
        addMenuItem(new MenuItemForward());
        if (IMComConfig.isNetDiskAvailable()) {
            //转存网盘
            addMenuItem(new MenuItemForwardNetDisk());
        }
        addMenuItem(new MenuItemShare());
        addMenuItem(new MenuItemRecall());
        if (IMComConfig.isERPAvaiable()) {
            //转派
            addMenuItem(new MenuItemAssign());
        }
        if (IMComConfig.isCollectionAvailable()) {
            //收藏
            addMenuItem(new MenuItemCollection());
        }
        addMenuItem(new MenuItemDelete());
        addMenuItem(new MenuItemAudioToText());
        if (IMComConfig.hasSmileyMall()) {
            addMenuItem(new MenuItemAddToSmiley());
            addMenuItem(new MenuItemViewSmileyAlbum());
        }
        if (IMComConfig.isTodoAvaiable()) {
            //事务提醒
            addMenuItem(new MenuItem2Todo());
        }
        // It is added last, so when enabled it is always the final entry in the menu.
        addMenuItem(new MenuItemMore());
    }

    public void clearMenuItem() {
        mMessageListItems.clear();
    }

    /**
     * Duplicates are decided by the item's equals(), so adding the same instance twice keeps one
     * entry in its first position.
     */
    public void addMenuItem(IChatListLongClickMenu menu) {
        if (!mMessageListItems.contains(menu)) {
            mMessageListItems.add(menu);
        }
    }

    /**
     * When no item is enabled for the message, it returns null and shows nothing. Otherwise it
     * hides the soft keyboard first and returns the dialog it showed.
     */
    public MaterialDialog show(final Activity context, final ISDPMessage pMessage, final ChatMultiCheckCallback callback) {
        final List<IChatListLongClickMenu> itemList = buildMenuItems(pMessage, callback);
        if (itemList == null || itemList.size() == 0) {
            return null;
        }
        ActivityUtil.hideSoftInput(context);
        // labels[i] and itemList.get(i) line up, which lets onSelection use the clicked index
        // directly. For example, if only copy and delete pass the filter, tapping index 1 runs
        // delete.
        final String[] items = getMenuItemLabels(context, itemList);
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        IChatListLongClickMenu item = itemList.get(i);
                        // The more item is a shared member of the singleton list, so this show()
                        // call's callback is handed to it only at click time.
                        if (item instanceof MenuItemMore) {
                            ((MenuItemMore) item).setMultiCallback(callback);
                        }
                        item.onClick(context);
                    }
                })
                .negativeText(R.string.im_chat_cancel)
                .show();
        return materialDialog;
    }

    /**
     * Walks the registered items in order and keeps each one whose isEnable(pMessage) returns
     * true. It always returns a new list, possibly empty, and never changes mMessageListItems.
     */
    public List<IChatListLongClickMenu> buildMenuItems(final ISDPMessage pMessage, final ChatMultiCheckCallback callback) {
        List<IChatListLongClickMenu> itemList = new ArrayList<>();
        IChatListLongClickMenu menuItem;
        for (IChatListLongClickMenu item : mMessageListItems) {
            menuItem = item;
            if (menuItem instanceof MenuItemMore) {
                // the multi-select item needs a callback to be shown
                if (menuItem.isEnable(pMessage) && callback != null) {
                    itemList.add(menuItem);
                }
            } else {
                if (menuItem.isEnable(pMessage)) {
                    itemList.add(menuItem);
                }
            }
        }
        return itemList;
    }

    /**
     * Resolves each item's label with the given context, keeping the list order so indices still
     * match.
     */
    private String[] getMenuItemLabels(Context context, List<? extends IChatListLongClickMenu> items) {
        int count = items.size();
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = items.get(i).getLabel(context);
        }
        return labels;
    }


}
