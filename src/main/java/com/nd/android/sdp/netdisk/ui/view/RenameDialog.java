/*
 * Dialog fragment that edits an entry's name while keeping a file's extension fixed. It reports
 * the entry id and the new and old full names to the hosting activity, which must implement
 * CallBack. newInstance validates the arguments and stores them in the fragment arguments so they
 * survive recreation. onCreate reads them back and splits off the extension for files. The input
 * callback checks each change for illegal characters, an unchanged name and a clash with sibling
 * names, and sets confirm from those three checks.
 */
package com.nd.android.sdp.netdisk.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.nd.android.sdp.module_file_explorer.utils.FileUtil;
import com.nd.android.sdp.netdisk.R;
import com.nd.android.sdp.netdisk.ui.utils.NameCheck;

import java.util.ArrayList;

public class RenameDialog extends DialogFragment {

    private static final String TAG = RenameDialog.class.getSimpleName();

    private static final String KEY_CURRENT_NAME = "key_current_name";
    private static final String KEY_IS_DIR = "key_is_dir";
    public static final String KEY_ALREADY_CREATED_NAMES = "key_already_created_names";
    public static final String KEY_DENTRY_ID = "key_dentry_id";

    private CallBack mCallBack;
    private ArrayList<String> mAlreadyCreatedNames;
    private String mCurrentName;
    /**
     * Stays empty for directories and for names without a dot after the first character. It is
     * appended back on every check and on confirm.
     */
    private String mExt = ""; // 文件的扩展名
    private String mDentryId;

    public static RenameDialog newInstance(String dentryId, String pCurrentName, ArrayList<String> pAlreadyCreatedNames, boolean isDir) {
        // An empty id or current name, or a null sibling list, throws before any fragment is
        // built; an empty list is allowed.
        if (TextUtils.isEmpty(dentryId) || TextUtils.isEmpty(pCurrentName) || pAlreadyCreatedNames == null) {
            throw new IllegalArgumentException();
        }

        RenameDialog renameDialog = new RenameDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CURRENT_NAME, pCurrentName);
        bundle.putString(KEY_DENTRY_ID, dentryId);
        bundle.putStringArrayList(KEY_ALREADY_CREATED_NAMES, pAlreadyCreatedNames);
        bundle.putBoolean(KEY_IS_DIR, isDir);
        renameDialog.setArguments(bundle);
        return renameDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CallBack) {
            mCallBack = (CallBack) activity;
        } else {
            throw new IllegalArgumentException("must implements CallBack interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mCurrentName = bundle.getString(KEY_CURRENT_NAME);
        mDentryId = bundle.getString(KEY_DENTRY_ID);
        mAlreadyCreatedNames = bundle.getStringArrayList(KEY_ALREADY_CREATED_NAMES);

        // index > 0 skips a leading dot, so ".profile" stays whole. Example: file "report.pdf"
        // splits into base "report" with the extension taken from fileExt, while a directory named
        // "v1.2" is never split.
        int index = mCurrentName.lastIndexOf(".");
        if (index > 0 && !bundle.getBoolean(KEY_IS_DIR)) { // 有扩展名
            mExt = FileUtil.fileExt(mCurrentName);
            mCurrentName = mCurrentName.substring(0, index);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The input cap shrinks by the extension length, so base plus extension stays within 210.
        // With a four-character extension the field accepts 206. The field starts empty, and the
        // current base name is shown only as its hint.
        return new MaterialDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.NetDiskModuleTheme))
                .title(R.string.netdisk_rename)
                .content(R.string.netdisk_type_new_name)
                .inputMaxLength(210 - mExt.length())
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .input(mCurrentName, "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog pMaterialDialog, CharSequence pCharSequence) {

                        MDButton button = pMaterialDialog.getActionButton(DialogAction.POSITIVE);

                        // Only truly empty input is rejected here; whitespace-only text falls
                        // through to the other checks.
                        if (TextUtils.isEmpty(pCharSequence)) {
                            button.setEnabled(false); // disable / enable action button
                        } else {
                            EditText editText = pMaterialDialog.getInputEditText();
                            String pre = editText.getText().toString();
                            // The length test counts the extension. At 210 or more no validation
                            // runs; surrounding spaces are stripped instead and the cursor moves
                            // to the end.
                            if ((pre + mExt).length() >= 210) {
                                String trim = pre.trim();
                                if (!trim.equals(pre)) {
                                    editText.setText(trim);
                                    editText.setSelection(trim.length());
                                }
                            } else {

                                boolean illegalCharacter = NameCheck.isError(pCharSequence);

                                // Compared against the base name without its extension, so typing
                                // the original base back counts as unchanged.
                                boolean nameNotChange = mCurrentName.equals(pCharSequence.toString());

                                // Sibling names carry their extensions, so the typed base is
                                // joined with mExt before the lookup. The match is exact and
                                // case-sensitive.
                                boolean contains = mAlreadyCreatedNames.contains(pCharSequence.toString() + mExt);

                                Log.d(TAG, "onInput mCurrentName: " + mCurrentName + " pCharSequence: " + pCharSequence);
                                Log.d(TAG, "onInput illegalCharacter: " + illegalCharacter + " nameNotChange: " + nameNotChange
                                        + " contains: " + contains);

                                button.setEnabled(!(illegalCharacter || nameNotChange || contains)); // disable / enable action button

                                // Only one message is shown, chosen in priority order: illegal
                                // characters, then unchanged, then duplicate. If nothing fails, no
                                // error is set.
                                String message = "";
                                if (illegalCharacter) {
                                    message = getString(R.string.netdisk_folder_name_error);
                                } else if (nameNotChange) {
                                    message = getString(R.string.netdisk_name_does_not_change);
                                } else if (contains) {
                                    message = getString(R.string.netdisk_already_created_files);
                                }

                                if (!TextUtils.isEmpty(message)) {
                                    pMaterialDialog.getInputEditText().setError(message);
                                }
                            }
                        }

                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The typed base is trimmed before the extension is put back, and the old
                        // name is rebuilt the same way, so the host gets full names. Typing "draft
                        // " yields "draft" plus the extension.
                        mCallBack.setNewName(mDentryId, dialog.getInputEditText().getText().toString().trim() + mExt, mCurrentName + mExt);
                    }
                }).alwaysCallInputCallback()
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Confirm starts disabled because the field starts empty.
        super.onActivityCreated(savedInstanceState);
        ((MaterialDialog) getDialog()).getActionButton(DialogAction.POSITIVE).setEnabled(false); // disabled by default
    }

    public interface CallBack {
        public void setNewName(String dentryId, String newName, String oldName);
    }

}
