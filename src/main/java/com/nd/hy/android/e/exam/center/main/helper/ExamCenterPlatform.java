/*
 * The contract an exam center implementation fulfils toward the host. It covers initialising with
 * a platform config, a follow-up after init, teardown, host events keyed by method name, and
 * opening or supplying pages by PageUri.
 */
package com.nd.hy.android.e.exam.center.main.helper;

import android.content.Context;

import com.nd.hy.android.e.exam.center.main.config.ExamCenterPlatformConfig;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

/**
 * Function :测验、测量平台（组件的生命周期、事件、页面）
 */
public interface ExamCenterPlatform {

    void onInit(Context context, ExamCenterPlatformConfig platform);

    void afterInit();

    void onDestroy();

    void receiveEvent(Context context, String method, MapScriptable arg);

    /**
     * @return true when the page was opened here
     */
    boolean goPage(Context context, PageUri pageUri);

    PageWrapper getPage(Context context, PageUri pageUri);
}
