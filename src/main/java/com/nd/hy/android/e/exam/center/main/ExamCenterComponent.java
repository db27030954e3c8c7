/*
 * Connects the exam center to the app-factory component lifecycle by forwarding each lifecycle,
 * page and event call to the shared ExamCenterPlatformHelper singleton. onInit must run before
 * afterInit: it builds the platform config from the component environment for the helper's
 * one-time setup, and registers this component for "mutual_location" events so the framework later
 * calls onOutEvent.
 */
package com.nd.hy.android.e.exam.center.main;

import android.content.Context;

import com.nd.hy.android.e.exam.center.main.config.ExamCenterPlatformConfig;
import com.nd.hy.android.e.exam.center.main.helper.ExamCenterPlatformHelper;
import com.nd.hy.android.frame.ElearningConfigs;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.component.ICallBackListener;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

/**
 * 测验、测量作为中台组件提供给企业学习使用
 *
 */
public class ExamCenterComponent extends ComponentBase {

    @Override
    public void onInit() {
        //初始化平台配置
        ExamCenterPlatformConfig config = new ExamCenterPlatformConfig.Builder()
                .setEnvironment(getEnvironment())
                .build();
        ExamCenterPlatformHelper.getInstance().onInit(getContext(), config);
        // The handler is named by string, so renaming onOutEvent would stop delivery of location
        // events to this component without any compile error.
        AppFactory.instance().registerEvent(getContext(), "mutual_location", getId(), "onOutEvent", false);
    }

    @Override
    public void afterInit() {
        super.afterInit();
        //初始化环境
        ElearningConfigs.init(getEnvironment());
        ExamCenterPlatformHelper.getInstance().afterInit();
    }

    @Override
    public void onDestroy() {
        ExamCenterPlatformHelper.getInstance().onDestroy();
    }

    @Override
    public void goPage(Context context, PageUri pageUri) {
        // The helper's goPage as shown only logs and returns false, so navigation always falls
        // back to the base component.
        if (!ExamCenterPlatformHelper.getInstance().goPage(context, pageUri)) {
            super.goPage(context, pageUri);
        }
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        // Yields null for any page name the helper does not map to an activity.
        return ExamCenterPlatformHelper.getInstance().getPage(context, pageUri);
    }

    @Override
    public void goPageForResult(PageUri page, ICallBackListener callBackListener) {

    }

    /**
     * 向外暴露方法 用来接收组件间事件
     */
    public void onOutEvent(Context context, MapScriptable mapScriptable) {
        // The method name is fixed to "mutual_location" because that is the only case the helper's
        // receiveEvent acts on.
        ExamCenterPlatformHelper.getInstance().receiveEvent(context, "mutual_location", mapScriptable);
    }
}
