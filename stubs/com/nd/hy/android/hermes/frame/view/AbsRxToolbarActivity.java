// Stands in for the hy hermes frame's AbsRxToolbarActivity: an AbsRxCompatActivity whose content has a Toolbar
// on top, set as its support action bar (the activity's theme has no action bar of its own).
package com.nd.hy.android.hermes.frame.view;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class AbsRxToolbarActivity extends AbsRxCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(root);
        setSupportActionBar(toolbar);
    }
}
