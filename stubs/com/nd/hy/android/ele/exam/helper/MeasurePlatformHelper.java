// Stands in for the hy measure (exam) library's MeasurePlatformHelper: keeps the platform configuration and the
// application context from onInit until onDestroy.
package com.nd.hy.android.ele.exam.helper;

import android.content.Context;

import com.nd.hy.android.commons.util.Ln;
import com.nd.hy.android.ele.exam.data.config.ExamPlatform;

public final class MeasurePlatformHelper {

    private static final MeasurePlatformHelper INSTANCE = new MeasurePlatformHelper();

    private Context mContext;
    private ExamPlatform mPlatform;

    public static MeasurePlatformHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void onInit(Context context, ExamPlatform platform) {
        mContext = context.getApplicationContext();
        mPlatform = platform;
    }

    public void afterInit() {
        Ln.d("measure platform ready: " + (mPlatform != null));
    }

    public synchronized void onDestroy() {
        mContext = null;
        mPlatform = null;
    }
}
