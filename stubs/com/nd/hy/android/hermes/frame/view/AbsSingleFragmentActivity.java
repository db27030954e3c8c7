// Stands in for the hy hermes frame's AbsSingleFragmentActivity: an AbsRxCompatActivity whose page is one
// fragment (onCreateFragment), added when the page is created and kept by the fragment manager after that.
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

public abstract class AbsSingleFragmentActivity<F extends Fragment> extends AbsRxCompatActivity {

    /** The frame that holds the page's fragment. */
    static final int CONTAINER_ID = android.R.id.widget_frame;

    protected abstract F onCreateFragment();

    @Override
    public void callback(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, onCreateFragment()).commit();
        }
    }
}
