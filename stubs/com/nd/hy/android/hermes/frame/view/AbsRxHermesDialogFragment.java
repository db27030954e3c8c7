// Stands in for the hy hermes frame's AbsRxHermesDialogFragment: a support dialog fragment run through a page delegate
// (generatePageDelegate), which calls back the page's creation (callback) once the activity is created; the
// fragment receives the hy event bus's @ReceiveEvents while it lives; transformer() binds a stream to its life.
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.nd.hy.android.commons.bus.EventBus;

import rx.Observable;

public abstract class AbsRxHermesDialogFragment extends DialogFragment implements ICallback<Bundle> {

    protected RxPageDelegate mRxPageDelegate;

    protected abstract RxPageDelegate generatePageDelegate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxPageDelegate = generatePageDelegate();
        EventBus.register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRxPageDelegate.afterCreate(savedInstanceState);
    }

    /** The page's creation work, run by the page delegate. */
    @Override
    public void callback(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();
        mRxPageDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        mRxPageDelegate.onDestroy();
        super.onDestroy();
    }

    public <T> Observable.Transformer<T, T> transformer() {
        return mRxPageDelegate.getTransformer();
    }
}
