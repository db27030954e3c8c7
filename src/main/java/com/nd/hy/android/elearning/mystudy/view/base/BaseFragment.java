/*
 * Base for my-study's fragments: onCreateView inflates the subclass's layout, and afterCreate runs
 * from onActivityCreated, once both the view and the activity exist, so subclasses set up their
 * views and data there.
 */
package com.nd.hy.android.elearning.mystudy.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/** My-study's fragments: the layout of getLayoutId, then afterCreate once the activity exists. */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void afterCreate(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewCall(int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so this is
        // for use from afterCreate onward.
        return (T) getView().findViewById(id);
    }

    /** Tells the user of an error (a toast: the design library's Snackbar is not in this build). */
    protected void showSnackBar(Throwable throwable) {
        // Skipped when the fragment has no activity, as with an error that arrives after leaving
        // the screen.
        if (getActivity() != null) {
            // String.valueOf turns a null message into the text "null" rather than throwing.
            Toast.makeText(getActivity(), String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }
}
