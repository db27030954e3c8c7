/*
 * Builds a name prompt in code: a title, a single-line input and Cancel and OK buttons in a
 * vertical layout. The result is handed back through the public field mEditedName instead of a
 * callback, so a caller reads it once the dialog has been dismissed.
 */
package com.nd.module_im.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a name: a title, an input with a hint and OK / Cancel. OK puts the input in mEditedName and closes;
 * Cancel closes with mEditedName null. An empty input is accepted only after setInputEmpty(true).
 */
public class EditNameDialog extends Dialog {
    /**
     * Left unchanged when the dialog is closed by back or an outside touch. It isn't reset between
     * shows, so a reused dialog can still hold an earlier result.
     */
    public String mEditedName;

    private final TextView mTitle;
    private final EditText mInput;
    private boolean mInputEmpty;

    public EditNameDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated; at density 2.0 that is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(mTitle);
        root.addView(mInput);
        root.addView(buttons);
        setContentView(root);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditedName = null;
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mInput.getText().toString().trim();
                // The input is trimmed, so "  " counts as empty. When empty input isn't allowed,
                // an empty value returns without dismissing and the dialog stays open.
                if (TextUtils.isEmpty(name) && !mInputEmpty) {
                    return;
                }
                mEditedName = name;
                dismiss();
            }
        });
    }

    public void initTitleAndValue(String title, String hint, String value) {
        mTitle.setText(title);
        mInput.setHint(hint);
        mInput.setText(value);
        if (value != null) {
            // Puts the cursor after the given text.
            mInput.setSelection(value.length());
        }
    }

    public void setInputEmpty(boolean inputEmpty) {
        mInputEmpty = inputEmpty;
    }
}
