/*
 * Base Fragment for the IM screens, adding an Activity-style findViewById that searches the
 * fragment's own view.
 */
package com.nd.module_im.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of the IM fragments.
 */
public class BaseIMFragment extends Fragment {

    /** The view of this id in the fragment's view, null before the view is made. */
    public View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }
}
