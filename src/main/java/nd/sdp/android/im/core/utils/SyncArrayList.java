/*
 * Makes the common ArrayList single-element operations and size checks synchronized on the list
 * instance. Iteration, subList and other inherited methods take no lock. A caller that iterates
 * must wrap the loop in synchronized (list) to keep these operations out while it runs.
 */
package nd.sdp.android.im.core.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList whose single operations lock the list itself, so callers that iterate it can
 * hold the same lock with synchronized (list).
 */
public class SyncArrayList<E> extends ArrayList<E> {

    @Override
    public synchronized boolean add(E e) {
        return super.add(e);
    }

    /**
     * The whole collection is added under one lock, so no other locked call interleaves with it.
     */
    @Override
    public synchronized boolean addAll(Collection<? extends E> c) {
        return super.addAll(c);
    }

    @Override
    public synchronized E get(int index) {
        return super.get(index);
    }

    @Override
    public synchronized E set(int index, E element) {
        return super.set(index, element);
    }

    @Override
    public synchronized E remove(int index) {
        return super.remove(index);
    }

    @Override
    public synchronized boolean remove(Object o) {
        return super.remove(o);
    }

    @Override
    public synchronized boolean contains(Object o) {
        return super.contains(o);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    public synchronized boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }
}
