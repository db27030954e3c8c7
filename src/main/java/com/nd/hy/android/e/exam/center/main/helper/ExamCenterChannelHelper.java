/*
 * Lets a mutual channel host drive the same exam center setup as ExamCenterComponent, delegating
 * init, after-init, destroy and events to the ExamCenterPlatformHelper singleton. Page routing is
 * left to the host, since goPage returns false and getPage returns null, and the channel content
 * is a fresh exam list fragment.
 */
package com.nd.hy.android.e.exam.center.main.helper;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.nd.hy.android.commons.util.Ln;
import com.nd.hy.android.e.exam.center.main.config.ExamCenterPlatformConfig;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListFragment;
import com.nd.sdp.android.module.mutual.common.IChannelHelper;
import com.nd.smartcan.appfactory.component.ComponentBase;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

/**
 * Function :组件（具体业务）
 */

public class ExamCenterChannelHelper implements IChannelHelper {
    @Override
    public void onInitChannel(Context context, ComponentBase componentBase) {
        Ln.d("start");
        ExamCenterPlatformConfig mPlatformConfig = new ExamCenterPlatformConfig.Builder()
                .setEnvironment(componentBase.getEnvironment())
                .build();
        // The helper ignores repeated onInit calls, so when both this channel and the component
        // initialise, setup runs once, with whichever config arrives first.
        ExamCenterPlatformHelper.getInstance().onInit(context, mPlatformConfig);
        Ln.d("end");
    }

    @Override
    public void afterInitChannel(Context context, ComponentBase componentBase) {
        Ln.d("start");
        ExamCenterPlatformHelper.getInstance().afterInit();
        Ln.d("end");
    }

    @Override
    public void onDestroyChannel() {
        Ln.d("start");
        ExamCenterPlatformHelper.getInstance().onDestroy();
        Ln.d("end");
    }

    @Override
    public void dispatchChannelEvent(Context context, String method, MapScriptable param) {
        // Unlike the component, the incoming method name is passed through unchanged, and the
        // helper acts only on "mutual_location".
        ExamCenterPlatformHelper.getInstance().receiveEvent(context, method, param);
    }

    @Override
    public boolean goPage(Context context, PageUri pageUri) {
        return false;
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        return null;
    }

    @Override
    public Fragment getChannelFragment(String channelName) {
        // channelName is ignored; every call creates a new fragment instance.
        return ExamCenterListFragment.newInstance();
    }

}
