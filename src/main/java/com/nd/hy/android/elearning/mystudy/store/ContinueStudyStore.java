/*
 * Fetches the continuous-study record for each type from the e-learning server and keeps the last
 * answer for each type. The retrofit Api is built once, on first use, from the host's base_url for
 * COMPONENT_ID, and then reused. requestContinueStudyInfo fills mCache as a side effect of each
 * emitted record, while bindContinueStudyInfo only reads it, so a bind sees a record only after a
 * request subscription has delivered one.
 */
package com.nd.hy.android.elearning.mystudy.store;

import com.nd.hy.android.elearning.mystudy.module.EleContinueStudyInfo;
import com.nd.smartcan.appfactory.AppFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;
import rx.Observable;
import rx.functions.Action1;

/** The continuous-study record: fetched from the e-learning server and kept for the next screen that binds it. */
public final class ContinueStudyStore {

    /** The id under which the host configures my-study (base_url: the e-learning server). */
    public static final String COMPONENT_ID = "com.nd.hy.elearning.mystudy";

    /** The e-learning server's continuous-study endpoint (retrofit 1: the request runs on its own thread). */
    interface Api {
        @GET("/v1/continue_study_info")
        Observable<EleContinueStudyInfo> getContinueStudyInfo(@Query("type") int type);
    }

    private static final ContinueStudyStore INSTANCE = new ContinueStudyStore();

    /**
     * Keyed by the type argument; it is concurrent because the put runs on retrofit's request
     * thread while binds may come from another thread.
     */
    private final Map<Integer, EleContinueStudyInfo> mCache = new ConcurrentHashMap<>();
    private Api mApi;

    private ContinueStudyStore() {
    }

    public static ContinueStudyStore get() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two first calls on different threads still build only one Api.
     */
    private synchronized Api api() {
        if (mApi == null) {
            // base_url is read only when the Api is built, so a later change to the configuration
            // is not picked up.
            String url = AppFactory.instance().getConfigManager().getServiceBean(COMPONENT_ID)
                    .getProperty("base_url", null);
            mApi = new RestAdapter.Builder().setEndpoint(url).build().create(Api.class);
        }
        return mApi;
    }

    /** Asks the server for the record of the type, and keeps what it answers. */
    public Observable<EleContinueStudyInfo> requestContinueStudyInfo(final int type) {
        // doOnNext runs only for emitted records, so a failed request keeps the earlier cached
        // record of that type; nothing is cached until the returned Observable is subscribed.
        return api().getContinueStudyInfo(type).doOnNext(new Action1<EleContinueStudyInfo>() {
            @Override
            public void call(EleContinueStudyInfo info) {
                if (info != null) {
                    mCache.put(type, info);
                }
            }
        });
    }

    /** The record of the type kept from the last request; null before any. */
    public Observable<EleContinueStudyInfo> bindContinueStudyInfo(int type) {
        // Observable.just captures the cached value at the moment of this call, so a request that
        // completes later does not change an Observable already returned.
        return Observable.just(mCache.get(type));
    }
}
