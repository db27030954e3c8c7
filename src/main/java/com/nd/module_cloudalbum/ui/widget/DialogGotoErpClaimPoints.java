/*
 * Shows a mission-completed dialog with a cancel button and a claim button. Pressing claim fires a
 * fixed app-wide event through AppFactory for the hosting activity and then dismisses the dialog;
 * cancel has no callback of its own.
 */
package com.nd.module_cloudalbum.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nd.module_cloudalbum.R;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

public class DialogGotoErpClaimPoints extends DialogFragment {
    private String mErpGoPointEvent;

    public DialogGotoErpClaimPoints() {
        mErpGoPointEvent = "cloudalbum_upload_selfie_complete_event";
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        dialogBuilder.title(R.string.cloudalbum_title_mission_completed);
        dialogBuilder.content(R.string.cloudalbum_msg_mission_completed);
        dialogBuilder.negativeText(android.R.string.cancel);
        dialogBuilder.positiveText(R.string.cloudalbum_btn_claim);
        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The event carries no parameters. Casting null to MapScriptable selects which
                // triggerEvent overload is called.
                AppFactory.instance().triggerEvent(getActivity(), mErpGoPointEvent, (MapScriptable) null);
                dialog.dismiss();
            }
        });
        // show() both builds and displays the dialog, and that same instance is handed back to
        // DialogFragment.
        return dialogBuilder.show();
    }
}
