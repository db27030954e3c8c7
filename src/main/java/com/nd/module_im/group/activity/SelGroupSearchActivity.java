/*
 * Searches the user's groups by keyword and lists the matching group names. Each text change is
 * passed to the presenter, which answers through onSearchSuccess or onSearchFaild. The adapter
 * holds only the name strings, so tapping a row does nothing.
 */
package com.nd.module_im.group.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.module_im.common.utils.AfterTextChangedWatcher;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.group.presenter.ISelGroupSearchPresenter;
import com.nd.module_im.group.presenter.impl.SelGroupSearchPresenter;
import com.nd.module_im.im.util.ExceptionUtils;

import java.util.List;

import nd.sdp.android.im.sdk.group.Group;

/**
 * The group search (the view of ISelGroupSearchPresenter): the user's discussions, groups and department groups
 * whose name or number holds the typed keyword.
 */
public class SelGroupSearchActivity extends BaseIMCompatActivity implements ISelGroupSearchPresenter.IView {
    private ISelGroupSearchPresenter mPresenter;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setId(android.R.id.input);
        search.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    // Clearing the box empties the list locally and does not call the presenter.
                    mAdapter.clear();
                } else {
                    mPresenter.search(s.toString());
                }
            }
        });
        root.addView(search);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        root.addView(list);
        setContentView(root);
        // The presenter is created last, after the adapter it fills through callbacks; the watcher
        // only fires on later text changes.
        mPresenter = new SelGroupSearchPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // Tells the presenter to stop before the view goes away.
        mPresenter.quit();
        super.onDestroy();
    }

    @Override
    public void onSearchSuccess(List<Group> groups) {
        // Each result replaces the previous rows, and ArrayAdapter notifies the list on every add.
        mAdapter.clear();
        for (Group group : groups) {
            mAdapter.add(group.getGroupName());
        }
    }

    @Override
    public void onSearchFaild(Throwable e) {
        // On failure the current rows stay and only a toast is shown.
        ToastUtils.display(this, ExceptionUtils.getDisplayMessage(this, e));
    }
}
