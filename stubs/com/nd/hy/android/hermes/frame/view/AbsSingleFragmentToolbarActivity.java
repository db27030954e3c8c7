// Stands in for the hy hermes frame's AbsSingleFragmentToolbarActivity: an AbsRxToolbarActivity whose page is one
// fragment (onCreateFragment) under the toolbar.
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

public abstract class AbsSingleFragmentToolbarActivity<F extends Fragment> extends AbsRxToolbarActivity {

    protected abstract F onCreateFragment();

    @Override
    public void callback(Bundle savedInstanceState) {
        FrameLayout container = new FrameLayout(this);
        container.setId(AbsSingleFragmentActivity.CONTAINER_ID);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentById(AbsSingleFragmentActivity.CONTAINER_ID) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AbsSingleFragmentActivity.CONTAINER_ID, onCreateFragment()).commit();
        }
    }
}
