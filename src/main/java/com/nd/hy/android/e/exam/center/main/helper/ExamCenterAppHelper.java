/*
 * A singleton that holds the application context between create and destroy.
 */
package com.nd.hy.android.e.exam.center.main.helper;

import android.content.Context;

/**
 * Function :测验中心应用级数据（应用上下文，create 到 destroy 之间）
 */
public final class ExamCenterAppHelper {

    private static final ExamCenterAppHelper INSTANCE = new ExamCenterAppHelper();

    private Context mContext;

    private ExamCenterAppHelper() {
    }

    public static ExamCenterAppHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void create(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        mContext = context.getApplicationContext();
    }

    public synchronized void destroy() {
        // After destroy the context is null until create runs again. Both methods are synchronized
        // on the instance, so they never run at the same time.
        mContext = null;
    }
}
