/*
 * Runs each HashMap change under the map's own lock, then notifies a DataSetObserver outside that
 * lock. get and contains take the same lock. Other inherited reads and iteration take none.
 */
package nd.sdp.android.im.core.utils;

import android.database.DataSetObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap that tells its observer after every put, putAll, remove of a present key, and clear.
 * Changes and lookups lock the map itself.
 */
public class ObservableHashMap<K, V> extends HashMap<K, V> {
    private final DataSetObserver mObserver;

    public ObservableHashMap(DataSetObserver observer) {
        mObserver = observer;
    }

    @Override
    public V put(K key, V value) {
        V old;
        synchronized (this) {
            old = super.put(key, value);
        }
        // Called after the lock is released, so observer work does not hold up other threads; it
        // fires even when the stored value is unchanged.
        notifyChanged();
        return old;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        synchronized (this) {
            super.putAll(m);
        }
        notifyChanged();
    }

    @Override
    public V remove(Object key) {
        V old;
        boolean had;
        synchronized (this) {
            // Checked first because remove returns null both for an absent key and for a key
            // mapped to null.
            had = super.containsKey(key);
            old = super.remove(key);
        }
        if (had) {
            notifyChanged();
        }
        return old;
    }

    @Override
    public void clear() {
        synchronized (this) {
            super.clear();
        }
        notifyChanged();
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(key);
    }

    /**
     * Whether the map holds this value.
     */
    public synchronized boolean contains(Object value) {
        return containsValue(value);
    }

    private void notifyChanged() {
        // A null observer is allowed and just turns notification off.
        if (mObserver != null) {
            mObserver.onChanged();
        }
    }
}
