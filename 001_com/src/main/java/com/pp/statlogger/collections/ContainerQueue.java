package com.pp.statlogger.collections;

import com.pp.httploader.cache2.CircularArray;

import java.util.Iterator;

/**
 * The stat logger's queue: the shared circular queue, walked by this package's iterators.
 */
public class ContainerQueue extends CircularArray<Object> {
    static boolean deleteAt(ContainerQueue queue, int index) {
        return queue.delete(index);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<Object> iterator() {
        return new ForwardIterator(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<Object> descendingIterator() {
        return new ReverseIterator(this);
    }
}
