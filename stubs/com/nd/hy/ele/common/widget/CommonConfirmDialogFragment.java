// Stands in for the hy ele common widget CommonConfirmDialogFragment: a confirm dialog (title, message, one
// positive button) built for a fragment manager and shown there under the tag "CommonConfirmFragment".
package com.nd.hy.ele.common.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class CommonConfirmDialogFragment extends DialogFragment {

    public static final String TAG = "CommonConfirmFragment";

    private FragmentManager mFragmentManager;
    private View.OnClickListener mPositiveListener;

    public void show() {
        show(mFragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getCharSequence("title"))
                .setMessage(args.getCharSequence("message"))
                .setPositiveButton(args.getCharSequence("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPositiveListener != null) {
                            mPositiveListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .create();
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private final Bundle mArgs = new Bundle();
        private View.OnClickListener mPositiveListener;

        public Builder(FragmentManager fm) {
            mFragmentManager = fm;
        }

        public Builder setTitle(CharSequence title) {
            mArgs.putCharSequence("title", title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mArgs.putCharSequence("message", message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mArgs.putCharSequence("positive", text);
            mPositiveListener = listener;
            return this;
        }

        public CommonConfirmDialogFragment build() {
            CommonConfirmDialogFragment dialog = new CommonConfirmDialogFragment();
            dialog.setArguments(mArgs);
            dialog.mFragmentManager = mFragmentManager;
            dialog.mPositiveListener = mPositiveListener;
            return dialog;
        }
    }
}
