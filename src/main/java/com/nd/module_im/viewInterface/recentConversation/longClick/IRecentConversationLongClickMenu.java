/*
 * Contract for one long-click entry in the recent list: a localized label, and an action that
 * receives the clicked view.
 */
package com.nd.module_im.viewInterface.recentConversation.longClick;

import android.content.Context;
import android.view.View;

/**
 * An item of the menu that a long click on a recent conversation shows.
 */
public interface IRecentConversationLongClickMenu {
    String getLabel(Context context);

    void onClick(View v);
}
