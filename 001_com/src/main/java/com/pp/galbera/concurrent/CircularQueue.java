package com.pp.galbera.concurrent;

import com.pp.httploader.cache2.CircularArray;

import java.util.Iterator;

/**
 * The plugin framework's queue: the shared circular queue, with a retried task put back in front.
 */
public class CircularQueue<E> extends CircularArray<E> {
    static boolean removeAt(CircularQueue queue, int index) {
        return queue.delete(index);
    }

    /** Puts a task back at the head, so it runs before the others. */
    public void requeue(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        head = (head - 1) & (elements.length - 1);
        elements[head] = e;
        if (head == tail) {
            doubleCapacity();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterator() {
        return new DequeIterator(this, (byte) 0);
    }
}
