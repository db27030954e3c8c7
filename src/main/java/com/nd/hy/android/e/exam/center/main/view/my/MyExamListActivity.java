/*
 * A toolbar activity that hosts a single ExamCenterListFragment.
 */
package com.nd.hy.android.e.exam.center.main.view.my;

import com.nd.ele.android.view.base.BaseEleSingleFragmentToolbarActivity;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListFragment;

/**
 * Function :我的测验列表页
 */
public class MyExamListActivity extends BaseEleSingleFragmentToolbarActivity<ExamCenterListFragment> {

    @Override
    protected ExamCenterListFragment onCreateFragment() {
        return ExamCenterListFragment.newInstance();
    }
}
