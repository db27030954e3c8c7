// Stands in for the hy hermes frame's AbsRxCompatActivity: an AppCompat activity run through a page delegate
// (generatePageDelegate). preCreate (before the AppCompat onCreate) restores the @Restore fields that
// onSaveInstanceState kept; the delegate then calls back the page's creation (callback); the page receives the
// hy event bus's @ReceiveEvents while it lives; transformer() binds a stream to its life.
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.data.Restore;

import java.io.Serializable;
import java.lang.reflect.Field;

import rx.Observable;

public abstract class AbsRxCompatActivity extends AppCompatActivity implements ICallback<Bundle> {

    protected RxPageDelegate mRxPageDelegate;

    protected abstract RxPageDelegate generatePageDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mRxPageDelegate = generatePageDelegate();
        preCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        mRxPageDelegate.afterCreate(savedInstanceState);
    }

    /** Before the AppCompat onCreate: restores the @Restore fields from the saved state. */
    protected void preCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFields(this, savedInstanceState, false);
        }
    }

    /** The page's creation work, run by the page delegate. */
    @Override
    public void callback(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        restoreFields(this, outState, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRxPageDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        mRxPageDelegate.onDestroy();
        super.onDestroy();
    }

    public <T> Observable.Transformer<T, T> transformer() {
        return mRxPageDelegate.getTransformer();
    }

    /** Saves (save true) or restores the host's @Restore fields under their class and field names. */
    static void restoreFields(Object host, Bundle state, boolean save) {
        for (Class<?> type = host.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Restore.class)) {
                    continue;
                }
                String key = type.getName() + "." + field.getName();
                field.setAccessible(true);
                try {
                    if (save) {
                        state.putSerializable(key, (Serializable) field.get(host));
                    } else if (state.containsKey(key)) {
                        field.set(host, state.get(key));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
