/*
 * Shows a notice to the user from an activity or a fragment, but only while the page is showing.
 * Each INotice type takes its title from a string resource and falls back to a default message
 * when none is given. On a FragmentActivity the notice is a confirm dialog found and dismissed by
 * its fragment tag. On other activities, and on fragments, it is a long toast of the title.
 */
package com.nd.ele.android.view.base.notice;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nd.ele.android.view.R;
import com.nd.hy.ele.common.widget.CommonConfirmDialogFragment;

import java.util.List;

public class EleNotice {

    public static final String EVENT_PROJECT_NOT_AVAILABLE = "EleProjectNotAvailable";

    public interface INotice {
        @StringRes
        int getTitleRes();

        void show(@NonNull Activity container, @Nullable CharSequence message);

        void show(@NonNull Fragment container, @Nullable CharSequence message);
    }

    public static void show(@NonNull Activity container, @NonNull INotice type, @Nullable CharSequence message) {
        // An activity shows the notice only if it implements INoticePage and reports the page as
        // showing; any other activity shows nothing.
        if (container instanceof INoticePage && ((INoticePage) container).isPageShow()) {
            type.show(container, message);
        }
    }

    public static void show(@NonNull Fragment container, @NonNull INotice type, @Nullable CharSequence message) {
        if (container.isVisible()) {
            Activity activity = container.getActivity();
            // A visible fragment shows the notice only when its activity is not an INoticePage,
            // which leaves such activities to show it themselves. A fragment with no activity
            // falls through and shows it.
            if (!(activity instanceof INoticePage)) {
                type.show(container, message);
            }
        }
    }

    public enum Type implements INotice {
        PROJECT_NOT_AVAILABLE(R.string.ele_project_not_available);

        private int mTitleRes;

        Type(@StringRes int title) {
            this.mTitleRes = title;
        }

        @Override
        @StringRes
        public int getTitleRes() {
            return mTitleRes;
        }

        @Override
        public void show(@NonNull Activity container, @Nullable CharSequence message) {
            CharSequence title = container.getString(getTitleRes());
            // A null or empty message falls back to the default content string.
            CharSequence content = TextUtils.isEmpty(message) ? container.getString(R.string.ele_project_not_available_content) : message;

            // Only a FragmentActivity has a support FragmentManager for the dialog; other
            // activities get a toast carrying just the title.
            if (container instanceof FragmentActivity) {
                showDialog((FragmentActivity) container, title, content);
            } else {
                final Toast toast = Toast.makeText(container, title, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        /**
         * A new dialog is built only when findDialog finds none under the CommonConfirmFragment
         * tag. The OK button dismisses every DialogFragment that has that tag.
         */
        private synchronized void showDialog(@NonNull FragmentActivity container, CharSequence title, CharSequence content) {
            final FragmentManager fm = container.getSupportFragmentManager();
            DialogFragment frg = findDialog(fm);
            if (frg == null) {
                new CommonConfirmDialogFragment.Builder(fm)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(container.getString(android.R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissAll(fm, "CommonConfirmFragment");
                            }
                        })
                        .build()
                        .show();
            }
        }

        private void dismissAll(FragmentManager fm, String tag) {
            List<Fragment> fragments = fm.getFragments();
            for (Fragment frg : fragments) {
                if (frg instanceof DialogFragment
                        && tag.equals(frg.getTag())) {
                    ((DialogFragment) frg).dismiss();
                }
            }
        }

        private DialogFragment findDialog(FragmentManager fm) {
            Fragment frg = fm.findFragmentByTag("CommonConfirmFragment");
            // A fragment under the tag that is not a DialogFragment counts as no dialog.
            frg = frg == null ? null : (frg instanceof DialogFragment ? (DialogFragment) frg : null);
            return (DialogFragment) frg;
        }

        @Override
        public void show(@NonNull Fragment container, @Nullable CharSequence message) {
            CharSequence title = container.getString(getTitleRes());
            CharSequence content = TextUtils.isEmpty(message) ? container.getString(R.string.ele_project_not_available_content) : message;
            View view = container.getView();

            // The toast needs the fragment's view for a context; a fragment without a view shows
            // nothing.
            if (view != null) {
                Toast toast = Toast.makeText(view.getContext(), title, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
