/*
 * Holds the exam center's process-wide setup and turns inter-component location events into list
 * filter conditions. A lazily created singleton runs a one-time onInit that configures the data
 * layer base URL, the measure platform, the search tag platform and persisted app data; afterInit
 * and onDestroy then forward to the same sub-helpers. receiveEvent reads tag and sort values from
 * the event map and posts a ConditionConfig on the EventBus under
 * "method_tag_filter_of_exam_center" for subscribers. getPage maps page names to activity class
 * names.
 */
package com.nd.hy.android.e.exam.center.main.helper;

import android.content.Context;

import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.util.Ln;
import com.nd.hy.android.e.exam.center.data.config.ExamCenterDataConfig;
import com.nd.hy.android.e.exam.center.main.config.ConditionConfig;
import com.nd.hy.android.e.exam.center.main.config.ExamCenterPlatformConfig;
import com.nd.hy.android.e.exam.center.main.view.list.ExamCenterListActivity;
import com.nd.hy.android.e.exam.center.main.view.my.MyExamListActivity;
import com.nd.hy.android.e.exam.center.main.view.sample.SampleContainerActivity;
import com.nd.hy.android.ele.exam.data.config.ExamPlatform;
import com.nd.hy.android.ele.exam.helper.MeasurePlatformHelper;
import com.nd.hy.android.search.tag.config.EleSearchTagPlatform;
import com.nd.hy.android.search.tag.config.EleSearchTagPlatformHelper;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.appfactory.vm.PageUri;
import com.nd.smartcan.appfactory.vm.PageWrapper;

/**
 * Function :平台实现测验、测量组件辅助类
 */

public class ExamCenterPlatformHelper implements ExamCenterPlatform {

    /**
     * 测验列表
     */
    private static final String PAGE_EXAM_LIST = "exam-list";
    /**
     * 我的测验列表
     */
    private static final String PAGE_MY_EXAM_LIST = "myexam";
    /**
     * 测试专用
     */
    private static final String PAGE_TEST = "test";

    /**
     * 是否已经被初始化
     */
    private boolean mHasInit;
    /**
     * 唯一实例
     */
    public static ExamCenterPlatform mInstance;

    /**
     * The unlocked null test skips locking once the instance exists, and the second test inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static ExamCenterPlatform getInstance() {
        if (mInstance == null) {
            synchronized (ExamCenterPlatformHelper.class) {
                if (mInstance == null) {
                    mInstance = new ExamCenterPlatformHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化平台
     *
     * @param context  上下文
     * @param platform 平台配置
     */
    @Override
    public synchronized void onInit(Context context, ExamCenterPlatformConfig platform) {
        Ln.d("start");
        // The method is synchronized, so concurrent callers cannot both pass this check; onDestroy
        // does not clear the flag, so after destroy a later onInit does nothing.
        if (!mHasInit) {
            //数据平台配置
            ExamCenterDataConfig mDataPlatform = new ExamCenterDataConfig.Builder()
                    .setBaseUrl(ExamCenterPropertyHelper.getBaseUrl(platform.getEnvironment()))
                    .build();
            ExamCenterDataConfig.setInstance(mDataPlatform);
            //测量平台配置
            ExamPlatform measureConfig = new ExamPlatform.Builder()
                    .setEnvironment(platform.getEnvironment())
                    .build();
            MeasurePlatformHelper.getInstance().onInit(context, measureConfig);
            //标注组件配置
            EleSearchTagPlatform tagConfig = new EleSearchTagPlatform.Builder()
                    .setEnvironment(platform.getEnvironment())
                    .build();
            EleSearchTagPlatformHelper.onInit(context, tagConfig);
            //初始,一些持久化数据用
            ExamCenterAppHelper.getInstance().create(context);
            // The flag is set only after every sub-initialisation returns, so if one throws, a
            // later call runs the whole setup again.
            mHasInit = true;
            Ln.d("end");
        }
    }

    @Override
    public void afterInit() {
        Ln.d("start");
        // afterInit is not guarded by the init flag; every call reaches both sub-helpers.
        MeasurePlatformHelper.getInstance().afterInit();
        EleSearchTagPlatformHelper.afterInit();
        Ln.d("end");
    }

    @Override
    public void onDestroy() {
        Ln.d("start");
        MeasurePlatformHelper.getInstance().onDestroy();
        EleSearchTagPlatformHelper.onDestroy();

        ExamCenterAppHelper.getInstance().destroy();
        Ln.d("end");
    }

    @Override
    public void receiveEvent(Context context, String method, MapScriptable arg) {
        Ln.d(method);
        // A null map ends handling before the method name is matched.
        if (arg == null) {
            return;
        }
        switch (method) {
            case "mutual_location":
                if (arg.containsKey("e-mutual-item-key")) {
                    String mutualKey = (String) arg.get("e-mutual-item-key");
                    // Only events keyed to "eassessment" produce a filter; any other key is
                    // ignored.
                    if ("eassessment".equals(mutualKey)) {
                        String mTagId = null;
                        // Sort type 1 is the default kept when TYPE_ID is absent or does not parse
                        // as an integer.
                        int mSortType = 1;
                        if (arg.containsKey("TAG_ID")) {
                            Object oTagId = arg.get("TAG_ID");
                            // A present but null TAG_ID leaves the tag id null, meaning the
                            // condition carries no tag.
                            if (oTagId != null) {
                                mTagId = String.valueOf(oTagId);
                                Ln.d("tagId:" + mTagId);
                            }
                        }
                        if (arg.containsKey("TYPE_ID")) {
                            String stagId;
                            try {
                                stagId = String.valueOf(arg.get("TYPE_ID"));
                                Ln.d("sortType:" + stagId);
                                // Example: TYPE_ID "2" gives sort type 2; a null TYPE_ID becomes
                                // the string "null", whose parse throws NumberFormatException,
                                // which is caught and logged, leaving 1.
                                mSortType = Integer.valueOf(stagId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        ConditionConfig mTagConfig = new ConditionConfig.Builder()
                                .setTagId(mTagId)
                                .setSortType(mSortType)
                                .build();
                        // The condition is posted even when both values are still their defaults,
                        // a null tag id and sort type 1.
                        EventBus.postEvent("method_tag_filter_of_exam_center", mTagConfig);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean goPage(Context context, PageUri pageUri) {
        Ln.d("pageUri: " + pageUri.getPageUrl());
        return false;
    }

    @Override
    public PageWrapper getPage(Context context, PageUri pageUri) {
        // Names outside the three constants fall through and return null, leaving the caller
        // without a page.
        PageWrapper mWrapper = null;
        switch (pageUri.getPageName()) {
            case PAGE_EXAM_LIST:
                mWrapper = new PageWrapper(ExamCenterListActivity.class.getName());
                break;
            case PAGE_MY_EXAM_LIST:
                mWrapper = new PageWrapper(MyExamListActivity.class.getName());
                break;
            case PAGE_TEST:
                mWrapper = new PageWrapper(SampleContainerActivity.class.getName());
                break;
            default:
                break;
        }
        return mWrapper;
    }
}
