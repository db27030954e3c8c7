/*
 * Saves messages to the collection store and deletes collected items through app-wide events.
 * collect hands the message to ChatCollectionMessageManager. delete shows a pending indicator,
 * then on the IO scheduler looks up the fav id for a source id, issues a delete event, and reports
 * success or failure on the main thread. mDeleteSub both holds the running delete and serves as a
 * guard, so only one delete runs at a time; quit unsubscribes it.
 */
package com.nd.module_im.im.presenter.impl;

import android.content.Context;

import com.nd.module_im.R;
import com.nd.module_im.im.presenter.IMultiMsgCollectPresenter;
import com.nd.module_im.im.util.ChatCollectionMessageManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;

import java.util.ArrayList;

import nd.sdp.android.im.sdk.im.message.IAssociateMessage;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MultiMsgCollectPresenter implements IMultiMsgCollectPresenter {

    /**
     * Event names and map keys shared by the two synchronous event calls below: the lookup event
     * returns items carrying fav_id, and the delete event takes fav_id and answers with result and
     * error.
     */
    private static final String KEY_EVENT_GET_COLLECTION_STAFF = "collection_batch_get_event";
    private static final String KEY_EVENT_DELETE_COLLECTION = "collection_delete_event";

    private static final String KEY_SOURCE_IDS = "source_ids";

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR = "error";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_TOTAL = "total";

    private static final String KEY_FAV_ID = "fav_id";

    private Subscription mDeleteSub;

    private IView mView;

    public MultiMsgCollectPresenter(IView view) {
        this.mView = view;
    }

    @Override
    public void collect(Context context, IAssociateMessage msg) {
        ChatCollectionMessageManager.INSTANCE.saveToCollection(context, msg);
    }

    @Override
    public void delete(final Context context, final String sourceId) {
        // While a delete is in flight this call does nothing; the field is reset to null in
        // onCompleted and onError so that the next delete can start.
        if (mDeleteSub == null) {
            mView.showPending(R.string.im_chat_deleting);

            mDeleteSub = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    try {
                        // The two event calls run in sequence because the delete needs the fav id
                        // from the lookup, and an exception from either one ends in onError.
                        long favId = getCollectStaffFavId(context, sourceId);
                        deleteCollect(context, favId);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            // onNext has already reported success by this point, so completion
                            // only clears the guard and hides the indicator.
                            mDeleteSub = null;
                            mView.dismissPend();
                        }

                        @Override
                        public void onError(Throwable e) {
                            mDeleteSub = null;
                            mView.dismissPend();
                            mView.onDeleteFaild(e);
                        }

                        @Override
                        public void onNext(Object o) {
                            mView.onDeleteSuccess();
                        }
                    });
        }
    }

    private long getCollectStaffFavId(Context context, String sourceId) throws Exception {
        // The event expects a list of source ids, so the single id is wrapped in a one-element
        // list.
        ArrayList<String> sourceIds = new ArrayList<>();
        sourceIds.add(sourceId);
        MapScriptable<String, Object> param = new MapScriptable<>();
        param.put(KEY_SOURCE_IDS, (Object)sourceIds);

        MapScriptable[] results = AppFactory.instance().triggerEventSync(context, KEY_EVENT_GET_COLLECTION_STAFF, param);

        // Only the first result is read; a null or empty array means the event returned nothing
        // and is treated as failure.
        if (results == null || results.length == 0) {
            throw new Exception("result is null");
        }

        MapScriptable result = results[0];
        // A result without items carries its reason under the error key, which becomes the
        // exception message.
        if (!result.containsKey(KEY_ITEMS)) {
            String error = (String) result.get(KEY_ERROR);
            throw new Exception(error);
        }

        JSONArray array = (JSONArray) result.get(KEY_ITEMS);
        if (array.length() == 0) {
            throw new Exception("item is empty");
        }
        // Only the first item is used, and optLong yields 0 if fav_id is missing or not numeric.
        long favId = array.getJSONObject(0).optLong(KEY_FAV_ID);
        return favId;
    }



    private void deleteCollect(Context context, long favId) throws Exception {
        MapScriptable<String, Object> param = new MapScriptable<>();
        param.put(KEY_FAV_ID, favId);
        MapScriptable[] results = AppFactory.instance().triggerEventSync(context, KEY_EVENT_DELETE_COLLECTION, param);
        if (results == null || results.length == 0) {
            throw new Exception("result is null");
        }
        MapScriptable result = results[0];
        // The result flag is unboxed directly, and a false value turns the error entry into the
        // exception message.
        boolean success = (Boolean) result.get(KEY_RESULT);
        if (!success) {
            String error = (String) result.get(KEY_ERROR);
            throw new Exception(error);
        }
    }


    @Override
    public void quit() {
        // Stops delivery of the running delete's callbacks to the view.
        if (mDeleteSub != null) {
            mDeleteSub.unsubscribe();
        }
    }
}
