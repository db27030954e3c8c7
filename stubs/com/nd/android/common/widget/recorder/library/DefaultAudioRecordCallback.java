// Stands in for the maker's audio recorder library's DefaultAudioRecordCallback: the recording's events; the
// default shows the popup while recording and closes it at the end.
package com.nd.android.common.widget.recorder.library;

import android.app.Activity;
import android.view.Gravity;

import java.util.concurrent.TimeoutException;

public class DefaultAudioRecordCallback {
    private final Activity mActivity;
    private AudioRecordPopWindow mPopWindow;

    public DefaultAudioRecordCallback(Activity activity) {
        mActivity = activity;
    }

    public AudioRecordPopWindow getPopupWindow() {
        return mPopWindow;
    }

    public void startRecord() {
        if (mActivity != null && mActivity.getWindow() != null) {
            mPopWindow = new AudioRecordPopWindow(mActivity);
            try {
                mPopWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            } catch (RuntimeException e) {
                mPopWindow = null;
            }
        }
    }

    private void close() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.patchDismiss();
        }
    }

    public void recordTooLong(String path, TimeoutException e) {
        close();
    }

    public void recordSuccess(String path) {
        close();
    }

    public void recordError(Throwable throwable) {
        close();
    }

    public void tryToCancelRecord() {
    }

    public void normalRecord() {
    }
}
