/*
 * Keeps a per-conversation cache of ConversationItem extensions keyed by getName2(), persists them
 * as JSON rows through ConversationExtDbOperator, and publishes cache changes to Rx subscribers.
 * The map's change observer pushes the map itself into extChanges, so mutations made by cacheExt,
 * deleteExt or deleteMarkedExts can reach observeExt subscribers. saveExt writes valid items to
 * both the cache and the database and sends invalid ones to deleteExt. getOrCreateExt returns the
 * cached item, or a new uncached one that joins the cache only once it is saved or cached.
 */
package nd.sdp.android.im.core.im.conversation;

import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.utils.ObservableHashMap;
import nd.sdp.android.im.sdk.im.conversation.ConversationItem;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class ConversationExtManager2 {
    private final ObservableHashMap<String, ConversationItem> conversationExts;
    private String conversationId;

    /**
     * PublishSubject does not replay, so a subscriber sees only changes made after it subscribes;
     * each emission is the live map, not a snapshot.
     */
    private PublishSubject<Map<String, ? extends ConversationItem>> extChanges = PublishSubject.create();

    public ConversationExtManager2(@NonNull String conversationId) {
        // Rejects null as well as empty ids, since every row is keyed by this id together with an
        // item's name.
        if (TextUtils.isEmpty(conversationId)) {
            throw new IllegalArgumentException("conversationId can't be empty");
        }
        conversationExts = new ObservableHashMap<>(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                extChanges.onNext(conversationExts);
            }
        });

        this.conversationId = conversationId;
    }

    public void cacheExt(ConversationItem ext) {
        if (ext == null) {
            return;
        }
        // Items without a name have no key, so they are ignored and never enter the cache.
        if (ext.getName2() == null) return;

        conversationExts.remove(ext.getName2());
        conversationExts.put(ext.getName2(), ext);
    }


    /**
     * Returns false only when serialization or the database write fails; an invalid item is
     * deleted instead, and true is returned whatever deleteExt reports.
     */
    public boolean saveExt(ConversationItem info) {
        boolean result = false;
        if (info != null) {
            ConversationExt ext = new ConversationExt();
            ext.init(conversationId, info.getName2());

            if (info.isValid()) {
                //3.更新缓存
                cacheExt(info);

                //2.拼装对象
                try {
                    // Caching happens before serialization, so a failure here or in the database
                    // write leaves the item cached but returns false.
                    ext.setValue(ClientResourceUtils.turnObjectToJsonParams(info));
                } catch (ResourceException e) {
                    e.printStackTrace();
                    return result;
                }

                //1.存数据库
                if (!ConversationExtDbOperator.saveExt(ext)) {
                    return result;
                }
            } else {
                deleteExt(info);
            }

            // Reached on both the valid and the invalid path; the cast requires info to be a
            // BaseConversation.
            result = true;
            ((BaseConversation) info).onReset();
        }
        return result;
    }

    public boolean deleteExt(ConversationItem ext) {
        boolean result = false;
        // The database row is deleted even when nothing was cached under the name; the result
        // reflects only the database call.
        if (ext != null && ext.getName2() != null) {
            ConversationItem cacheExt = conversationExts.get(ext.getName2());
            if (cacheExt != null) {
                conversationExts.remove(ext.getName2());
            }

            ConversationExt deleteExt = new ConversationExt();
            deleteExt.init(conversationId, ext.getName2());
            result = ConversationExtDbOperator.deleteExt(deleteExt);
        }
        return result;
    }


    public boolean deleteMarkedExts() {
        boolean result = true;
        if (!conversationExts.isEmpty()) {
            ArrayList<ConversationExt> delExtList = new ArrayList<>();
            ArrayList<String> deleteKeyList = new ArrayList<>();

            // Iterates over a copy and removes keys from the live map only after the loop; the
            // cast requires every cached item to be a BaseConversation.
            ConcurrentHashMap<String, ConversationItem> temp = new ConcurrentHashMap<>(conversationExts);
            for (Map.Entry<String, ConversationItem> entry : temp.entrySet()) {
                BaseConversation ext = (BaseConversation) entry.getValue();
                if (ext.isActive()) {
                    ConversationExt deleteExt = new ConversationExt();
                    deleteExt.init(conversationId, ext.getName2());
                    delExtList.add(deleteExt);
                    deleteKeyList.add(entry.getKey());
                }
            }

            // The rows of active entries (keyed by conversation id and name) are deleted. They
            // leave the cache only if the whole batch is deleted. An empty cache returns true.
            if (!ConversationExtDbOperator.saveExtList(delExtList)) {
                result = false;
            } else {
                for (String key : deleteKeyList) {
                    conversationExts.remove(key);
                }
            }
        }
        return result;
    }

    @Nullable
    public ConversationItem getOrCreateExt(Class<? extends ConversationItem> clazz) {
        if (clazz == null) return null;

        // The factory instance is built to learn the class's name key; it is discarded when a
        // cached item exists.
        ConversationItem ext = ConversationExtFactory.INSTANCE.createConversationExt(clazz);
        if (ext == null) {
            return null;
        }

        ConversationItem cacheExt = conversationExts.get(ext.getName2());
        if (cacheExt == null) {
            ((BaseConversation) ext).setConversationId(conversationId);
            // The new item carries this conversation's id but stays out of the cache until
            // cacheExt or a valid saveExt stores it.
            return ext;
        } else {
            return cacheExt;
        }
    }

    @Nullable
    public ConversationItem getExt(@NonNull String key) {
        return conversationExts.get(key);
    }


    /**
     * Emits once per cache change, even when the change concerns another item. The flag is false
     * with the first cached instance of clazz, or true with a fresh factory-built item when none
     * is cached; e.g. a cache holding only an item of another class yields (new item, true).
     */
    public <T extends ConversationItem> Observable<Pair<T, Boolean>> observeExt(final Class<T> clazz) {
        return extChanges.asObservable().map(new Func1<Map<String, ? extends ConversationItem>, Pair<T, Boolean>>() {
            @Override
            public Pair<T, Boolean> call(Map<String, ? extends ConversationItem> maps) {
                Collection<? extends ConversationItem> items = maps.values();
                for (ConversationItem item : items) {
                    if (clazz.isInstance(item)) {
                        return Pair.create((T) item, false);
                    }
                }
                try {
                    T item = (T) ConversationExtFactory.INSTANCE.createConversationExt(clazz);
                    return Pair.create(item, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A factory failure becomes an error that ends this subscriber's stream,
                    // without the original exception as its cause.
                    throw new RuntimeException();
                }
            }
        });
    }


}
