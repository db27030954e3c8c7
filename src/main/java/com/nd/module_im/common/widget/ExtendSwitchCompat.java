/*
 * Extends SwitchCompat to remember its change listener, so setCheckedFromCode can detach it, set
 * the state and put the same listener back.
 */
package com.nd.module_im.common.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A switch whose state can be set by code without telling its listener.
 */
public class ExtendSwitchCompat extends SwitchCompat {
    private CompoundButton.OnCheckedChangeListener mListener;

    public ExtendSwitchCompat(Context context) {
        super(context);
    }

    public ExtendSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The stored copy is what setCheckedFromCode restores afterwards.
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedFromCode(boolean checked) {
        // Calling super bypasses the override, so mListener keeps the real listener while it is
        // temporarily null.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }
}
