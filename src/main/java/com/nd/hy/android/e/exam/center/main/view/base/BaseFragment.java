/*
 * The base for exam center fragments. The subclass names its layout in getLayoutId, which
 * onCreateView inflates. It receives afterCreate when the base class calls callback.
 */
package com.nd.hy.android.e.exam.center.main.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.ele.android.view.base.BaseEleFragment;

/**
 * Function :测验中心 Fragment 基类：getLayoutId 的布局，页面创建时（懒加载就绪后）调用 afterCreate
 */
public abstract class BaseFragment extends BaseEleFragment {

    protected abstract int getLayoutId();

    protected abstract void afterCreate(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void callback(Bundle savedInstanceState) {
        afterCreate(savedInstanceState);
    }

    protected View findView(int id) {
        // Works only while the view exists. getView is null before onCreateView and after the view
        // is destroyed, and then this call throws.
        return getView().findViewById(id);
    }
}
