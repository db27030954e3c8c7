/*
 * Lets the user pick one member of a group to mention, or choose "@all", and returns that choice
 * to the activity that started it for a result. The layout is built in code: a search box, an
 * "@all" entry and a list. The presenter loads or searches the members and reports back through
 * the View callbacks, and every result lands in show(), which refills the list that the adapter
 * reads. Typing text runs a search, and clearing the box reloads the full member list.
 */
package com.nd.module_im.group.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.module_im.common.utils.AfterTextChangedWatcher;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.group.presenter.IGroupMemberBasePresenter;
import com.nd.module_im.group.presenter.impl.GroupMemberBasePresenter;
import com.nd.module_im.group.util.GroupUtil;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.sdk.group.GroupMember;

/**
 * Picks a member of a group to mention (@): the members (searchable); the chosen one goes back in
 * the extra "select_group_members"; "@all" answers with result code 1.
 */
public class GroupMemberAtActivity extends BaseIMCompatActivity implements IGroupMemberBasePresenter.View {
    /**
     * Intent extra key for the group id; it is set only by startActivity().
     */
    private static final String EXTRA_GID = "gid";
    public static final String RESULT_MEMBERS = "select_group_members";
    public static final int RESULT_AT_ALL = 1;

    private IGroupMemberBasePresenter mPresenter;
    /**
     * Backing list that mAdapter wraps directly, so it must only be changed through show()
     * followed by notifyDataSetChanged(); item clicks also index into it.
     */
    private final List<GroupMember> mShown = new ArrayList<>();
    private ArrayAdapter<GroupMember> mAdapter;
    private ProgressDialog mDialog;
    private long mGid;

    public static void startActivity(Activity activity, long gid, int requestCode) {
        Intent intent = new Intent(activity, GroupMemberAtActivity.class);
        intent.putExtra(EXTRA_GID, gid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing the id becomes 0, and that value is still passed to fresh().
        mGid = getIntent().getLongExtra(EXTRA_GID, 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setId(android.R.id.input);
        search.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the whole member list instead of searching for "".
                if (TextUtils.isEmpty(s)) {
                    mPresenter.fresh(mGid);
                } else {
                    mPresenter.searchGroupMember(s.toString());
                }
            }
        });
        root.addView(search);
        TextView atAll = new TextView(this);
        atAll.setId(android.R.id.button1);
        atAll.setText("@all");
        atAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_AT_ALL is 1, which equals Activity.RESULT_FIRST_USER and differs from
                // RESULT_OK (-1), so the caller can tell "@all" apart from a single pick; no data
                // intent is attached.
                setResult(RESULT_AT_ALL);
                finish();
            }
        });
        root.addView(atAll);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        mAdapter = new ArrayAdapter<GroupMember>(this, android.R.layout.simple_list_item_1, mShown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                GroupMember member = getItem(position);
                // The member's note takes priority, and the name from GroupUtil is only the
                // fallback when the note is empty.
                view.setText(TextUtils.isEmpty(member.getNote()) ? GroupUtil.getGroupMemberName(member.getUri()) : member.getNote());
                return view;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result is always a one-element list, even though the extra has a list type.
                ArrayList<String> uris = new ArrayList<>();
                uris.add(mShown.get(position).getUri());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_MEMBERS, uris));
                finish();
            }
        });
        root.addView(list);
        setContentView(root);
        // The presenter is created only after mAdapter exists, because its callbacks end in
        // show(), which needs the adapter; init() runs before the first fresh().
        mPresenter = new GroupMemberBasePresenter(this, this);
        mPresenter.init();
        mPresenter.fresh(mGid);
    }

    @Override
    protected void onDestroy() {
        // Pending presenter work is cancelled first so that no callback reaches this activity
        // after it is destroyed.
        mPresenter.cancelAll();
        super.onDestroy();
    }

    /**
     * Replaces the whole list instead of appending to it; null, as from getNoResult(), leaves the
     * list empty.
     */
    private void show(List<GroupMember> members) {
        mShown.clear();
        if (members != null) {
            mShown.addAll(members);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgressDialog() {
        // Any dialog already open is closed first, so repeated calls never stack up more than one
        // dialog.
        dismissProgressDialog();
        mDialog = ProgressDialog.show(this, null, null);
    }

    @Override
    public void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void getDataSuccess(List<GroupMember> members) {
        show(members);
    }

    @Override
    public void getSearchResult(List<GroupMember> members) {
        show(members);
    }

    @Override
    public void getNoResult() {
        show(null);
    }

    @Override
    public void onGroupDismiss(long gid) {
        finish();
    }

    @Override
    public void onRemoveGroup(long gid) {
        finish();
    }

    /**
     * Whether the group is a department group does not change this screen.
     */
    @Override
    public void setIsDepartMentGroup(boolean isDepartment) {
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
