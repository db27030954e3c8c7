package com.nd.module_im.group.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.group.presenter.IGroupDetailPresenterV2;
import com.nd.module_im.group.presenter.impl.GroupDetailPresenterV2;

import java.util.List;

import nd.sdp.android.im.sdk.group.GroupMember;

/**
 * The settings of a group chat (the view of IGroupDetailPresenterV2): its name, number, notice,
 * introduction, owner and members; no-disturb, pin, invite policy; clear the history, quit or (the
 * owner) dismiss. Closing after a quit or dismiss answers RESULT_OK.
 */
public class GroupDetailActivity extends BaseIMCompatActivity implements IGroupDetailPresenterV2.View {
    private static final String EXTRA_GID = "gid";
    public static final int REQUEST_CODE = 0x2001;

    private IGroupDetailPresenterV2 mPresenter;
    private TextView mName, mGno, mNotice, mIntro, mOwner, mMemberCount, mJoinPolicy;
    private Switch mNoDisturb, mTop, mInviteOnlyManager;
    private Button mDismiss;
    private ProgressDialog mDialog;
    private boolean mSettingChecks;

    public static void startForResult(Activity activity, long gid) {
        Intent intent = new Intent(activity, GroupDetailActivity.class);
        intent.putExtra(EXTRA_GID, gid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setVisibility(View.INVISIBLE);
        root.setId(R.id.rl_content);
        mName = text(root, R.id.tv_group_name);
        mGno = text(root, R.id.tv_group_gno);
        mNotice = text(root, R.id.tv_group_notice);
        mIntro = text(root, R.id.tv_group_intro);
        mOwner = text(root, R.id.tv_group_owner);
        mMemberCount = text(root, R.id.tv_group_member_count);
        mJoinPolicy = text(root, R.id.tv_group_join_policy);
        mNoDisturb = toggle(root, R.id.scNoDisturb, R.string.im_chat_no_disturb);
        mTop = toggle(root, R.id.scTop, R.string.im_chat_recent_conversation_up);
        mInviteOnlyManager = toggle(root, R.id.sc_group_invite, R.string.im_chat_group_invite_only_manager);
        button(root, R.id.tv_clear_chat_recorder, R.string.im_chat_clear_chat_history);
        button(root, R.id.btn_quit_group, R.string.im_chat_quit_group);
        mDismiss = button(root, R.id.btn_dismiss_group, R.string.im_chat_dismiss_group);
        mNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onGroupNoticeClick();
            }
        });
        mIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onGroupInstructionClick();
            }
        });
        setContentView(root);
        mPresenter = new GroupDetailPresenterV2(this, getIntent().getLongExtra(EXTRA_GID, 0));
        mPresenter.getGroupDetail();
    }

    private TextView text(LinearLayout root, int id) {
        TextView view = new TextView(this);
        view.setId(id);
        root.addView(view);
        return view;
    }

    private Switch toggle(LinearLayout root, int id, int label) {
        Switch view = new Switch(this);
        view.setId(id);
        view.setText(label);
        view.setOnCheckedChangeListener(mOnChecked);
        root.addView(view);
        return view;
    }

    private Button button(LinearLayout root, int id, int label) {
        Button view = new Button(this);
        view.setId(id);
        view.setText(label);
        view.setOnClickListener(mOnClick);
        root.addView(view);
        return view;
    }

    private final CompoundButton.OnCheckedChangeListener mOnChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean checked) {
            if (mSettingChecks) {
                return;
            }
            if (v == mNoDisturb) {
                mPresenter.setNoDisturb(checked);
            } else if (v == mTop) {
                mPresenter.setTop(checked);
            } else {
                mPresenter.modifyInvitePolicy(checked ? nd.sdp.android.im.sdk.group.enumConst.GroupInvitePolicy.ONLY_MANAGER
                        : nd.sdp.android.im.sdk.group.enumConst.GroupInvitePolicy.ALL_MEMBER);
            }
        }
    };

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_clear_chat_recorder) {
                mPresenter.deleteAllMsg();
            } else if (v.getId() == R.id.btn_quit_group) {
                mPresenter.quitGroup();
            } else {
                mPresenter.dismissGroup();
            }
        }
    };

    /** Renames the group (the name editor of the screen). */
    public void rename(String name) {
        mPresenter.modifyName(name);
    }

    @Override
    protected void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    private void setChecked(Switch view, boolean checked) {
        mSettingChecks = true;
        view.setChecked(checked);
        mSettingChecks = false;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void pending() {
        dialogPending(R.string.im_chat_dealing);
    }

    @Override
    public void clearPending() {
        clearDialogPending();
    }

    @Override
    public void dialogPending(int resId) {
        clearDialogPending();
        mDialog = ProgressDialog.show(this, null, getString(resId));
    }

    @Override
    public void clearDialogPending() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void pendingGetMember() {
    }

    @Override
    public void clearGetMemberPending() {
    }

    @Override
    public void closeView() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setContentViewVisible() {
        findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
    }

    @Override
    public void setAvatar(String gid) {
    }

    @Override
    public void setGroupId(String gno) {
        mGno.setText(gno);
    }

    @Override
    public void setGroupName(String name) {
        mName.setText(name);
    }

    @Override
    public void setGroupIntro(String intro) {
        mIntro.setText(intro);
    }

    @Override
    public void setGroupNotice(String notice) {
        mNotice.setText(notice);
    }

    @Override
    public void setGroupTag(int tag) {
    }

    @Override
    public void setOwner(String ownerUri) {
        mOwner.setText(ownerUri);
    }

    @Override
    public void setGroupMember(GroupMember member) {
    }

    @Override
    public void setGroupMemberCount(int count) {
        mMemberCount.setText(String.valueOf(count));
    }

    @Override
    public void setMembers(List<GroupMember> members) {
    }

    @Override
    public void setInviteJoinPolicy(boolean onlyManager) {
        setChecked(mInviteOnlyManager, onlyManager);
    }

    @Override
    public void setRequestJoinPolicy(String policy) {
        mJoinPolicy.setText(policy);
    }

    @Override
    public void setNoDisturbChecked(boolean checked) {
        setChecked(mNoDisturb, checked);
    }

    @Override
    public void reverseInviteCheck() {
        setChecked(mInviteOnlyManager, !mInviteOnlyManager.isChecked());
    }

    @Override
    public void reverseNoDisturbCheck() {
        setChecked(mNoDisturb, !mNoDisturb.isChecked());
    }

    @Override
    public void notifyTop(boolean isTop) {
        setChecked(mTop, isTop);
    }

    @Override
    public void startAddMember(List<String> uids) {
    }

    @Override
    public void setRoleViews(boolean isOwner, boolean isManager, boolean invitable) {
        mDismiss.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mInviteOnlyManager.setEnabled(isManager);
        mName.setEnabled(isManager);
    }
}
