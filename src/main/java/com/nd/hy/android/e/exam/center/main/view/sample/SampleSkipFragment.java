/*
 * Provides a sample screen with three buttons, each firing a "mutual_location" event shaped like
 * the ones ExamCenterPlatformHelper.receiveEvent turns into list filters; they differ only in tag
 * id and sort type. On creation it first registers the component id shown in registerEvent for
 * those events, then wires each button to its trigger method.
 */
package com.nd.hy.android.e.exam.center.main.view.sample;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.e.exam.center.main.R;
import com.nd.hy.android.e.exam.center.main.view.base.BaseFragment;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

/**
 * Function :模拟跳转(TAB+列表)
 */

public class SampleSkipFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.hyeec_test_fragment_skip;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        registerEvent();
        TextView mFullView = (TextView) findView(R.id.tv_full_item);
        mFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipFullItem();
            }
        });
        TextView mPartView = (TextView) findView(R.id.tv_part_item);
        mPartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipPartItem();
            }
        });
        TextView mNotView = (TextView) findView(R.id.tv_not_item);
        mNotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipNotItem();
            }
        });
    }

    /**
     * 全部跳转
     */
    private void skipFullItem() {
        MapScriptable map = new MapScriptable();
        map.put("e-mutual-item-key", "eassessment");
        // With TAG_ID null and TYPE_ID "0", the helper builds a condition with no tag id and sort
        // type 0.
        map.put("TAG_ID", null);
        map.put("TYPE_ID", "0");
        AppFactory.instance().triggerEvent(getContext(), "mutual_location", map);
    }

    /**
     * 部分跳转
     */
    private void skipPartItem() {
        MapScriptable map = new MapScriptable();
        map.put("e-mutual-item-key", "eassessment");
        map.put("TAG_ID", "3d22deda-fed5-457a-b928-f7a6914e1fec");
        // The helper parses "1" into sort type 1, the same as its default, and keeps the given tag
        // id string as is.
        map.put("TYPE_ID", "1");
        AppFactory.instance().triggerEvent(getContext(), "mutual_location", map);
    }

    /**
     * 没有跳转
     */
    private void skipNotItem() {
        MapScriptable map = new MapScriptable();
        map.put("e-mutual-item-key", "eassessment");
        map.put("TAG_ID", "df4081a6-e827-49e2-81b5-d39d656a02f0");
        // The helper parses "2" into sort type 2, paired with a different tag id than the partial
        // jump.
        map.put("TYPE_ID", "2");
        AppFactory.instance().triggerEvent(getContext(), "mutual_location", map);
    }

    /**
     * 组件间事件注册
     */
    private void registerEvent() {
        // The handler "onOutEvent" is given by name and is resolved on whichever component is
        // registered under this id.
        AppFactory.instance().registerEvent(getContext(), "mutual_location", "com.nd.hy.android.e.exam.center.main.exam", "onOutEvent", false);
    }
}
