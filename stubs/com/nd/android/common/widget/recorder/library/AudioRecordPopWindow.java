// Stands in for the maker's audio recorder library's AudioRecordPopWindow: the "recording" popup.
package com.nd.android.common.widget.recorder.library;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AudioRecordPopWindow extends PopupWindow {
    public AudioRecordPopWindow(Context context) {
        super(new TextView(context), 200, 200);
    }

    public void patchDismiss() {
        dismiss();
    }
}
