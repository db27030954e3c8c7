/*
 * Enum singleton relaying online-status query results. onQueryOnlineStatusResult pushes each
 * IMOnlineInfo into one shared PublishSubject, and getQueryObservable exposes it without the
 * subject's emit side. A PublishSubject does not replay, so only subscribers present at push time
 * get a result.
 */
package nd.sdp.android.im.core.im.publishSubject;

import com.nd.sdp.core.aidl.IMOnlineInfo;

import rx.Observable;
import rx.subjects.PublishSubject;

public enum OnLineInfoPublishSubject {
    INSTANCE;

    private PublishSubject<IMOnlineInfo> mOnlineInfoPublishSubject = PublishSubject.create();

    /**
     * 发布查询在线状态的结果
     */
    public void onQueryOnlineStatusResult(IMOnlineInfo info) {
        mOnlineInfoPublishSubject.onNext(info);
    }

    public Observable<IMOnlineInfo> getQueryObservable() {
        return mOnlineInfoPublishSubject.asObservable();
    }
}
