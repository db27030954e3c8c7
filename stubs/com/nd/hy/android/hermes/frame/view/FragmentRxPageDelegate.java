// Stands in for the hy hermes frame's FragmentRxPageDelegate: the page delegate of a fragment.
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;

public class FragmentRxPageDelegate extends RxPageDelegate {

    public FragmentRxPageDelegate(Object host, ICallback<Bundle> callback) {
        super(host, callback);
    }
}
