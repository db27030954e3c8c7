/*
 * Builds its screen in code, hands itself and the gid to GroupDetailPresenterV2, and then acts
 * only as the presenter's display. The presenter calls the set*, pending and toast methods, and
 * user taps go back to the presenter. The content stays invisible until setContentViewVisible.
 * Switches set from presenter data go through setChecked, whose mSettingChecks flag keeps those
 * changes from being sent back as user changes. Name loading and SDK calls run on the io scheduler
 * and deliver on the main thread.
 */
package com.nd.module_im.group.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.sdp.common.photopicker.PhotoPickerActivity;
import com.nd.android.sdp.common.photopicker.entity.PhotoPickerResult;
import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.dialog.EditNameDialog;
import com.nd.module_im.common.singleton.AvatarManger;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.contactCache.ContactCacheManager;
import com.nd.module_im.contactCache.ContactCacheType;
import com.nd.module_im.group.presenter.IGroupDetailPresenterV2;
import com.nd.module_im.group.presenter.impl.GroupDetailPresenterV2;
import com.nd.module_im.group.util.GroupUtil;
import com.nd.module_im.im.util.ExceptionUtils;
import com.nd.module_im.search_v2.action.OnSearchResultClick;
import com.nd.module_im.search_v2.activity.SelectContactActivity;
import com.nd.module_im.search_v2.pojo.PersonResult;
import com.nd.module_im.search_v2.type.PersonType;
import com.nd.sdp.android.common.res.StyleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.GroupMember;
import nd.sdp.android.im.sdk.group.enumConst.GroupJoinRequestPolicy;
import nd.sdp.android.im.sdk.group.enumConst.GroupTag;
import nd.sdp.android.im.sdk.im.enumConst.MessageEntity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The settings of a group chat (the view of IGroupDetailPresenterV2): its avatar, name, number, kind, notice,
 * introduction, owner and members; no-disturb, pin, join and invite policies; clear the history, quit or (the
 * owner) dismiss. A manager taps the avatar to pick a new one with the photo picker, the name to rename the group
 * and the join policy to choose another; who may invite adds members picked in the contact picker; the owner hands
 * the group to a member picked from the members. Closing after a quit or dismiss answers RESULT_OK.
 */
public class GroupDetailActivity extends BaseIMCompatActivity implements IGroupDetailPresenterV2.View {
    /**
     * The gid key, used both for this activity's intent and for the contact picker's extras that
     * InviteMember reads back.
     */
    private static final String EXTRA_GID = "gid";
    /** The contact picker's extra: the uris of the group's members. */
    private static final String EXTRA_MEMBERS = "members";
    /**
     * Callers match this code in onActivityResult; RESULT_OK comes only from closeView.
     */
    public static final int REQUEST_CODE = 0x2001;
    /**
     * Used only for the avatar photo picker launch, and read back in onActivityResult.
     */
    private static final int REQUEST_AVATAR = 0x2002;

    private IGroupDetailPresenterV2 mPresenter;
    /**
     * Zero when the intent had no gid extra.
     */
    private long mGid;
    /**
     * Null until the presenter calls setOwner. It filters the owner out of the transfer list and
     * picks the owner's record out of setGroupMember calls.
     */
    private String mOwnerUri;
    private ImageView mAvatar;
    private TextView mName, mGno, mTag, mNotice, mIntro, mOwner, mMemberCount, mJoinPolicy;
    private LinearLayout mMembers;
    private ProgressBar mMembersPending;
    private Switch mNoDisturb, mTop, mInviteOnlyManager;
    private Button mAddMember, mTransfer, mDismiss;
    private ProgressDialog mDialog;
    /**
     * True only inside setChecked, while a switch is being changed from code.
     */
    private boolean mSettingChecks;
    /**
     * Only the latest transfer lookup is kept; onDestroy unsubscribes it so its dialog doesn't
     * open on a finished activity.
     */
    private Subscription mTransferSubscription;

    public static void startForResult(Activity activity, long gid) {
        // The gid travels in the intent under EXTRA_GID, and onCreate reads it back as 0 when it
        // is absent.
        Intent intent = new Intent(activity, GroupDetailActivity.class);
        intent.putExtra(EXTRA_GID, gid);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Hidden until the presenter has data; setContentViewVisible finds it by this id.
        root.setVisibility(View.INVISIBLE);
        root.setId(R.id.rl_content);
        mAvatar = new ImageView(this);
        mAvatar.setId(R.id.iv_group_avatar);
        // The default picture shows until setAvatar loads the group's own.
        mAvatar.setImageResource(R.drawable.im_chat_group_avatar_default);
        mAvatar.setOnClickListener(mOnClick);
        root.addView(mAvatar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mName = text(root, R.id.tv_group_name);
        mName.setOnClickListener(mOnClick);
        mGno = text(root, R.id.tv_group_gno);
        mTag = text(root, R.id.tv_group_tag);
        mNotice = text(root, R.id.tv_group_notice);
        mIntro = text(root, R.id.tv_group_intro);
        mOwner = text(root, R.id.tv_group_owner);
        mMemberCount = text(root, R.id.tv_group_member_count);
        mMembers = new LinearLayout(this);
        mMembers.setId(R.id.ll_group_members);
        mMembers.setOrientation(LinearLayout.VERTICAL);
        root.addView(mMembers);
        mMembersPending = new ProgressBar(this);
        // Visible only between pendingGetMember and clearGetMemberPending.
        mMembersPending.setVisibility(View.GONE);
        root.addView(mMembersPending);
        mAddMember = button(root, R.id.btn_add_member, R.string.im_chat_group_add_member);
        mJoinPolicy = text(root, R.id.tv_group_join_policy);
        mJoinPolicy.setOnClickListener(mOnClick);
        mNoDisturb = toggle(root, R.id.scNoDisturb, R.string.im_chat_no_disturb);
        mTop = toggle(root, R.id.scTop, R.string.im_chat_recent_conversation_up);
        mInviteOnlyManager = toggle(root, R.id.sc_group_invite, R.string.im_chat_group_invite_only_manager);
        button(root, R.id.tv_clear_chat_recorder, R.string.im_chat_clear_chat_history);
        mTransfer = button(root, R.id.btn_transfer_group, R.string.im_chat_group_transfer);
        button(root, R.id.btn_quit_group, R.string.im_chat_quit_group);
        mDismiss = button(root, R.id.btn_dismiss_group, R.string.im_chat_dismiss_group);
        // Taps on the notice and the introduction go straight to the presenter, which decides what
        // opens.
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
        mGid = getIntent().getLongExtra(EXTRA_GID, 0);
        // The presenter is created only after setContentView, so every view its callbacks touch
        // already exists.
        mPresenter = new GroupDetailPresenterV2(this, mGid);
        mPresenter.getGroupDetail();
    }

    private TextView text(LinearLayout root, int id) {
        TextView view = new TextView(this);
        view.setId(id);
        root.addView(view);
        return view;
    }

    /**
     * All switches share mOnChecked, which tells them apart by reference.
     */
    private Switch toggle(LinearLayout root, int id, int label) {
        Switch view = new Switch(this);
        view.setId(id);
        view.setText(label);
        view.setOnCheckedChangeListener(mOnChecked);
        root.addView(view);
        return view;
    }

    /**
     * All buttons share mOnClick, which tells them apart by id.
     */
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
            // Any switch other than no-disturb and top is the invite switch: checked means
            // ONLY_MANAGER and unchecked means ALL_MEMBER.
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
            // Dispatches by id; the final else is the transfer button, the only other view that
            // has this listener.
            if (v.getId() == R.id.tv_clear_chat_recorder) {
                mPresenter.deleteAllMsg();
            } else if (v.getId() == R.id.btn_quit_group) {
                mPresenter.quitGroup();
            } else if (v.getId() == R.id.btn_dismiss_group) {
                mPresenter.dismissGroup();
            } else if (v.getId() == R.id.iv_group_avatar) {
                startActivityForResult(new Intent(GroupDetailActivity.this, PhotoPickerActivity.class), REQUEST_AVATAR);
            } else if (v.getId() == R.id.tv_group_name) {
                editName();
            } else if (v.getId() == R.id.tv_group_join_policy) {
                chooseJoinPolicy();
            } else if (v.getId() == R.id.btn_add_member) {
                mPresenter.onAddMember();
            } else {
                chooseNewOwner();
            }
        }
    };

    private void editName() {
        // The dialog is shown before initTitleAndValue, with the current name as its starting
        // value.
        EditNameDialog dialog = new EditNameDialog(this, R.style.im_chat_MyDialog);
        dialog.show();
        dialog.initTitleAndValue(getString(R.string.im_chat_group_name), null, mName.getText().toString());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Read whenever the dialog closes, however it closes; a null mEditedName leaves
                // the name unchanged and sends nothing.
                String name = ((EditNameDialog) dialog).mEditedName;
                if (name != null) {
                    mPresenter.modifyName(name);
                }
            }
        });
    }

    private void chooseJoinPolicy() {
        final GroupJoinRequestPolicy[] policies = GroupJoinRequestPolicy.values();
        String[] names = new String[policies.length];
        for (int i = 0; i < policies.length; i++) {
            // names keeps the order of values(), so the tapped index selects the matching policy.
            names[i] = GroupUtil.getGroupJoinPolicyString(policies[i], this);
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.modifyJoinPolicy(policies[which]);
            }
        }).show();
    }

    /** The owner picks the member to hand the group to among the others. */
    private void chooseNewOwner() {
        // subscribeOn applies to the whole chain, so this map and the blocking name lookups inside
        // it run on the io scheduler.
        mTransferSubscription = mPresenter.getAllGroupMembers().map(new Func1<List<GroupMember>, Pair<List<String>, String[]>>() {
            @Override
            public Pair<List<String>, String[]> call(List<GroupMember> members) {
                List<String> uris = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (GroupMember member : members) {
                    // Excludes the owner by uri; if setOwner has not run yet, mOwnerUri is null
                    // and every member is listed.
                    if (!member.getUri().equals(mOwnerUri)) {
                        uris.add(member.getUri());
                        names.add(name(member));
                    }
                }
                // uris and names are filled together, so a tapped index in the dialog matches the
                // uri the group is transferred to.
                return Pair.create(uris, names.toArray(new String[0]));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<List<String>, String[]>>() {
                    @Override
                    public void call(final Pair<List<String>, String[]> others) {
                        new AlertDialog.Builder(GroupDetailActivity.this).setTitle(R.string.im_chat_group_transfer)
                                .setItems(others.second, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mPresenter.transferGroup(others.first.get(which));
                                    }
                                }).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure while loading or mapping the members shows only this toast.
                        toast(R.string.im_chat_get_members_in_the_group_failed);
                    }
                });
    }

    /** The member's name in the group, else the user's name (loaded when not known yet: not on the main thread). */
    private static String name(GroupMember member) {
        // Example: a member with the note "Dev lead" shows that note; one with an empty note shows
        // the user's cached or loaded name, or the uri if loading fails. toBlocking waits for the
        // last emission, and getDisplayNameExceptKey makes that the only one.
        return TextUtils.isEmpty(member.getNote()) ? ContactCacheManager.getInstance()
                .getDisplayNameExceptKey(ContactCacheType.USER, member.getUri()).toBlocking().last().toString()
                : member.getNote();
    }

    private static void showName(final TextView view, final GroupMember member) {
        // Loads the name on the io scheduler and sets the text on the main thread, because name
        // may block.
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return name(member);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String name) {
                view.setText(name);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The text shown so far stays.
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data counts, and the first picked path becomes the avatar.
        if (requestCode == REQUEST_AVATAR && resultCode == RESULT_OK && data != null) {
            PhotoPickerResult result = data.getParcelableExtra("SELECTED_PHOTOS_V2");
            mPresenter.modifyAvatar(result.getPathList().get(0));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending transfer lookup before the presenter is torn down.
        if (mTransferSubscription != null) {
            mTransferSubscription.unsubscribe();
        }
        mPresenter.destroy();
        super.onDestroy();
    }

    private void setChecked(Switch view, boolean checked) {
        // onCheckedChanged runs inside setChecked, so the flag must be set around that call to
        // keep the change from reaching the presenter.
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
        // Any earlier dialog is closed first, so only one progress dialog is open at a time and
        // mDialog always refers to it.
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
        mMembersPending.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearGetMemberPending() {
        mMembersPending.setVisibility(View.GONE);
    }

    @Override
    public void closeView() {
        // This is the only place a result is set; a back press leaves the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void toast(String msg) {
        // These toasts use the activity as their context, unlike ToastUtils.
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
        // The parameter, though named gid, is passed as the entity id of a GROUP avatar.
        AvatarManger.instance.displayAvatar(MessageEntity.GROUP, gid, mAvatar, true);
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
        GroupTag kind = GroupTag.getTag(tag);
        // DEPARTMENT and DISCUSSION have their own labels; any other value getTag returns shows
        // the plain group label.
        mTag.setText(kind == GroupTag.DEPARTMENT ? R.string.im_chat_group_tag_department
                : kind == GroupTag.DISCUSSION ? R.string.im_chat_group_tag_discussion : R.string.im_chat_group_tag_group);
    }

    @Override
    public void setOwner(String ownerUri) {
        // The uri is shown at once and asked about through the presenter; setGroupMember replaces
        // it with the owner's name.
        mOwnerUri = ownerUri;
        mOwner.setText(ownerUri);
        mPresenter.getGroupMember(mGid, ownerUri);
    }

    /** The owner, fetched by setOwner: shown by name. */
    @Override
    public void setGroupMember(GroupMember member) {
        // Only the owner's record is shown here; a null member or any other member is ignored.
        if (member != null && member.getUri().equals(mOwnerUri)) {
            showName(mOwner, member);
        }
    }

    @Override
    public void setGroupMemberCount(int count) {
        mMemberCount.setText(String.valueOf(count));
    }

    @Override
    public void setMembers(List<GroupMember> members) {
        // The list is rebuilt on each call, and each row starts empty until its name loads.
        mMembers.removeAllViews();
        for (GroupMember member : members) {
            TextView view = new TextView(this);
            showName(view, member);
            mMembers.addView(view);
        }
    }

    @Override
    public void setInviteJoinPolicy(boolean onlyManager) {
        // Goes through setChecked, so presenter data isn't sent back as a user change.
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
        // Flips the switch to its other state without calling the presenter.
        setChecked(mInviteOnlyManager, !mInviteOnlyManager.isChecked());
    }

    @Override
    public void reverseNoDisturbCheck() {
        // The same silent flip, for the no-disturb switch.
        setChecked(mNoDisturb, !mNoDisturb.isChecked());
    }

    @Override
    public void notifyTop(boolean isTop) {
        // Pin state from the presenter, set without calling the presenter back.
        setChecked(mTop, isTop);
    }

    @Override
    public void startAddMember(List<String> uids) {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra(SelectContactActivity.PARAM_TITLE, getString(R.string.im_chat_group_add_member));
        // Only persons can be picked, and a tap runs InviteMember; the gid and the current member
        // uids travel along as extras for it.
        intent.putExtra(SelectContactActivity.PARAM_SEARCH_TYPE, new PersonType(InviteMember.class));
        intent.putExtra(EXTRA_GID, mGid);
        // A copy of the uids the presenter gave, so later changes to that list don't reach the
        // picker.
        intent.putStringArrayListExtra(EXTRA_MEMBERS, new ArrayList<>(uids));
        // Started plainly: the picker closes itself after an invite, and this screen gets no
        // result from it.
        startActivity(intent);
    }

    /** The contact picker's action: invites the picked person into the group of the picker's extras, and closes it. */
    public static class InviteMember implements OnSearchResultClick<PersonResult> {
        @Override
        public void onClick(View view, final PersonResult person, final Bundle bundle) {
            // The picker activity, reached through the view's context, receives the toasts and is
            // closed on success.
            final Activity picker = StyleUtils.contextThemeWrapperToActivity(view.getContext());
            // Checks against the member list as it was when the picker opened; picking an existing
            // member only shows a toast and sends no request.
            if (bundle.getStringArrayList(EXTRA_MEMBERS).contains(person.getUid())) {
                ToastUtils.display(picker, R.string.im_chat_group_already_member);
                return;
            }
            Observable.fromCallable(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The group is looked up by the gid extra, and the invite runs on the io
                    // scheduler.
                    return _IMManager.instance.getMyGroups().getGroup(bundle.getLong(EXTRA_GID))
                            .inviteMembers(person.getUid());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object result) {
                    ToastUtils.display(picker, R.string.im_chat_group_invited);
                    // Closing the picker after one invite means one person is invited per opening.
                    picker.finish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // On failure the picker stays open and shows the error text, so another person
                    // can be tried.
                    ToastUtils.display(picker, ExceptionUtils.getDisplayMessage(picker, throwable));
                }
            });
        }
    }

    @Override
    public void setRoleViews(boolean isOwner, boolean isManager, boolean invitable) {
        // Owners see dismiss and transfer; the add-member button follows invitable, not the role.
        mDismiss.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mTransfer.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mAddMember.setVisibility(invitable ? View.VISIBLE : View.GONE);
        // Managers edit the name, avatar, join policy and invite rule; disabled views ignore taps,
        // so other members can't open those editors.
        mInviteOnlyManager.setEnabled(isManager);
        mName.setEnabled(isManager);
        mAvatar.setEnabled(isManager);
        mJoinPolicy.setEnabled(isManager);
    }
}
