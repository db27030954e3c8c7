/*
 * An activity that hosts a single ExamCenterListFragment.
 */
package com.nd.hy.android.e.exam.center.main.view.list;

import com.nd.ele.android.view.base.BaseEleSingleFragmentActivity;

/**
 * Function :测验列表页
 */
public class ExamCenterListActivity extends BaseEleSingleFragmentActivity<ExamCenterListFragment> {

    @Override
    protected ExamCenterListFragment onCreateFragment() {
        return ExamCenterListFragment.newInstance();
    }
}
