// Stands in for the hy hermes frame's ActivityRxPageDelegate: the page delegate of an activity.
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;

public class ActivityRxPageDelegate extends RxPageDelegate {

    public ActivityRxPageDelegate(Object host, ICallback<Bundle> callback) {
        super(host, callback);
    }
}
