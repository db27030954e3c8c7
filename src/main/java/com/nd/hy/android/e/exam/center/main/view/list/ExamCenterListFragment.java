/*
 * Shows the current filter condition in a text view. The condition arrives as a bus event and may
 * come before or after the view is found. Both afterCreate and the event handler therefore call
 * showCondition, which does nothing until both are present.
 */
package com.nd.hy.android.e.exam.center.main.view.list;

import android.os.Bundle;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.e.exam.center.main.R;
import com.nd.hy.android.e.exam.center.main.config.ConditionConfig;
import com.nd.hy.android.e.exam.center.main.view.base.BaseFragment;

/**
 * Function :测验列表，按收到的筛选条件（标签、排序）
 */
public class ExamCenterListFragment extends BaseFragment {

    private TextView mTvCondition;
    /**
     * Null until the first filter event arrives.
     */
    private ConditionConfig mCondition;

    public static ExamCenterListFragment newInstance() {
        return new ExamCenterListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hyeec_fragment_exam_list;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        mTvCondition = (TextView) findView(R.id.tv_exam_condition);
        showCondition();
    }

    @ReceiveEvents(name = "method_tag_filter_of_exam_center")
    private void onTagFilter(String event, ConditionConfig condition) {
        // Each event replaces any earlier condition.
        mCondition = condition;
        showCondition();
    }

    private void showCondition() {
        // Returns early when the view is not yet bound or no condition has arrived yet. The other
        // caller shows the condition once the missing part is there.
        if (mTvCondition == null || mCondition == null) {
            return;
        }
        // A null tag shows the "all tags" text. The sort type is passed into the format string as
        // a number.
        String tag = mCondition.getTagId() == null ? getString(R.string.hyeec_all_tags) : mCondition.getTagId();
        mTvCondition.setText(getString(R.string.hyeec_exam_condition, tag, mCondition.getSortType()));
    }
}
