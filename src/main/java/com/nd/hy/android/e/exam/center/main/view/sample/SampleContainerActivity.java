/*
 * A test page that stacks a fragment with jump buttons above an exam list, which shows the filter
 * conditions it receives.
 */
package com.nd.hy.android.e.exam.center.main.view.sample;

import android.os.Bundle;

import com.nd.ele.android.view.base.BaseEleCompatActivity;
import com.nd.hy.android.e.exam.center.main.R;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListFragment;

/**
 * Function :测试页：模拟跳转的按钮，下面是收到筛选条件的测验列表
 */
public class SampleContainerActivity extends BaseEleCompatActivity {

    @Override
    public void callback(Bundle savedInstanceState) {
        setContentView(R.layout.hyeec_activity_sample_container);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores both itself, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_sample_skip, new SampleSkipFragment())
                    .add(R.id.fl_sample_list, ExamCenterListFragment.newInstance())
                    .commit();
        }
    }
}
