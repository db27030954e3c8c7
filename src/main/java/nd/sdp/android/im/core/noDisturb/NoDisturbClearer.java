/*
 * Turns off no-disturb for one conversation if it is on, inside an RxJava Observable that
 * completes without emitting items. subscribe is called with no scheduler, so the check and the
 * change run on the calling thread before clearNoDisturb returns.
 */
package nd.sdp.android.im.core.noDisturb;

import nd.sdp.android.im.sdk.im.noDisturb.NoDisturbManager;

import rx.Observable;
import rx.Subscriber;

public class NoDisturbClearer {
    public static void clearNoDisturb(final String conversationId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                clearIfNoDisturb(subscriber);
            }

            public void clearIfNoDisturb(Subscriber<? super Object> pSubscriber) {
                if (NoDisturbManager.INSTANCE.isNoDisturb(conversationId)) {
                    NoDisturbManager.INSTANCE.setNoDisturb(conversationId, false);
                }
                pSubscriber.onCompleted();
            }
        }).subscribe();
    }
}
