/*
 * Dialog fragment that asks for a new folder name and passes the trimmed text to the hosting
 * activity, which must implement CallBack. The input callback runs on every change. It disables
 * the confirm button for blank or invalid names, and the button is also turned off once the
 * activity is created.
 */
package com.nd.android.sdp.netdisk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.nd.android.sdp.netdisk.R;
import com.nd.android.sdp.netdisk.ui.utils.NameCheck;

public class CreateFolderDialog extends DialogFragment {

    private static final String TAG = CreateFolderDialog.class.getSimpleName();

    private CallBack mCallBack;
    private static final int MAX_LENGTH = 40;


    public static CreateFolderDialog newInstance() {
        return new CreateFolderDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check fails fast at attach time, since onPositive later calls mCallBack without a
        // null check.
        if (activity instanceof CallBack) {
            mCallBack = (CallBack) activity;
        } else {
            throw new IllegalArgumentException("must implements CallBack interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog uses the common theme wrapped around the activity. Input is capped at 210
        // characters, and the same number gates the length branch in the callback below.
        return new MaterialDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CommonBase_Theme))
                .title(R.string.netdisk_create_folder)
                .content(R.string.netdisk_please_input_folder_name)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .inputMaxLength(210)
                .input(R.string.netdisk_folder_name_hint, R.string.netdisk_folder_name_prefill,
                        false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog pMaterialDialog, CharSequence pCharSequence) {
                                EditText editText = pMaterialDialog.getInputEditText();

                                MDButton button = pMaterialDialog.getActionButton(DialogAction.POSITIVE);
                                // Whitespace-only input counts as empty and disables confirm.
                                if (TextUtils.isEmpty(pCharSequence.toString().trim())) {
                                    button.setEnabled(false); // disable / enable action button
                                } else {
                                    // At the cap the name is not validated. Instead, surrounding
                                    // spaces are stripped to free room and the cursor moves to the
                                    // end. Example: 210 characters with two trailing spaces become
                                    // 208.
                                    if (pCharSequence.length() >= 210) {
                                        String pre = editText.getText().toString();
                                        String trim = pre.trim();
                                        if (!trim.equals(pre)) {
                                            editText.setText(trim);
                                            editText.setSelection(trim.length());
                                        }
                                    } else {
                                        // Below the cap NameCheck decides. An invalid name
                                        // disables confirm and shows the error on the field.
                                        boolean error = NameCheck.isError(pCharSequence);
                                        if (error) {
                                            button.setEnabled(false); // disable / enable action button
                                            String message = getString(R.string.netdisk_folder_name_error);
                                            editText.setError(message);
                                        }
                                    }
                                }
                            }

                        })
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The name is trimmed again here, so leading or trailing spaces never
                        // reach the host.
                        mCallBack.setUserTyped(dialog.getInputEditText().getText().toString().trim());
                    }
                })
                .alwaysCallInputCallback()
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog is available by now, so confirm can be switched off before the user edits the
        // field.
        super.onActivityCreated(savedInstanceState);
        ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setEnabled(false); // disabled by default
    }

    public interface CallBack {
        void setUserTyped(String name);
    }

}
