/*
 * Shows one text field of a group, either its notice or its introduction, and can save an edited
 * value back to the group. The launcher methods choose the field key and whether editing is
 * allowed. onCreate fills the text from the locally cached group detail. save() sends the edit
 * through an Rx observable on the io scheduler and handles the result on the main thread.
 */
package com.nd.module_im.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.group.exception.GroupExceptionUtil;

import java.util.Map;

import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.group.Group;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A group's notice (or its introduction): shown, and saved to the group by its owner or admins.
 */
public class GroupShowNoticeActivity extends BaseIMCompatActivity {
    /**
     * Keys for the intent extras; the field values are also used as the keys to look up in the
     * group detail map and to send in the change.
     */
    private static final String EXTRA_GID = "gid";
    private static final String EXTRA_EDITABLE = "editable";
    private static final String EXTRA_FIELD = "field";
    private static final String FIELD_NOTICE = "notice";
    private static final String FIELD_INTRODUCTION = "introduction";

    private long mGid;
    private String mField;
    private EditText mText;

    /**
     * Opens the notice field.
     */
    public static void start(Context context, long gid, boolean editable) {
        start(context, gid, editable, FIELD_NOTICE);
    }

    /**
     * Same screen, but reads and saves the introduction field.
     */
    public static void startIntroduction(Context context, long gid, boolean editable) {
        start(context, gid, editable, FIELD_INTRODUCTION);
    }

    private static void start(Context context, long gid, boolean editable, String field) {
        Intent intent = new Intent(context, GroupShowNoticeActivity.class);
        intent.putExtra(EXTRA_GID, gid);
        intent.putExtra(EXTRA_EDITABLE, editable);
        intent.putExtra(EXTRA_FIELD, field);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGid = getIntent().getLongExtra(EXTRA_GID, 0);
        mField = getIntent().getStringExtra(EXTRA_FIELD);
        boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mText = new EditText(this);
        mText.setId(R.id.et_group_notice);
        // Read-only screens disable the field and never get a save button.
        mText.setEnabled(editable);
        root.addView(mText);
        if (editable) {
            Button save = new Button(this);
            save.setId(R.id.btn_save);
            save.setText(R.string.im_chat_save);
            save.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    save();
                }
            });
            root.addView(save);
        }
        setContentView(root);
        // Only the local cache is read; a missing group, detail map or field shows an empty text
        // rather than failing.
        Group group = _IMManager.instance.getMyGroups().getLocalGroupByGid(mGid);
        Map<String, Object> detail = group == null ? null : group.getGroupDetail();
        Object value = detail == null ? null : detail.get(mField);
        mText.setText(value == null ? "" : value.toString());
    }

    private void save() {
        // The text is sent as typed, even when it is empty. On success the user sees a toast and
        // the screen closes; on failure only a toast is shown and the screen stays open so the
        // user can try again.
        _IMManager.instance.getMyGroups().getModificationObservable(mGid, mField, mText.getText().toString())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> result) {
                        Toast.makeText(GroupShowNoticeActivity.this, R.string.im_chat_modify_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // GroupExceptionUtil prefers the server's message and falls back to
                        // im_chat_modify_failed.
                        Toast.makeText(GroupShowNoticeActivity.this, GroupExceptionUtil.getExceptionMessage(e,
                                R.string.im_chat_modify_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
