package com.nd.module_im.common.utils;

import android.text.TextWatcher;

/** A text watcher of the search boxes, which act only once the text has changed. */
public abstract class AfterTextChangedWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
