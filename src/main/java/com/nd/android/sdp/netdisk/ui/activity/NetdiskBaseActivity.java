/*
 * Base activity for the net-disk screens. It sets the common theme before super.onCreate builds
 * the window, and registers each instance with the same ActivityLifecycleHelper that the
 * component's logout clears, from creation until destruction. Subclasses set up their components
 * through setupActivityComponent once the activity is created.
 */
package com.nd.android.sdp.netdisk.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.nd.android.sdp.netdisk.R;
import com.nd.sdp.android.common.res.CommonBaseCompatActivity;

import utils.ActivityLifecycleHelper;

public abstract class NetdiskBaseActivity extends CommonBaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.CommonBase_Theme);
        super.onCreate(savedInstanceState);

        ActivityLifecycleHelper.register(this);
        setupActivityComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleHelper.unregister(this);

    }

    /**
     * Shorthand for findViewById, with the result type taken from the call site.
     */
    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    protected abstract void setupActivityComponent();

}
