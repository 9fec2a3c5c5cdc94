/*
 * Iterates a CircularQueue from a snapshot of its head and tail, failing fast when the queue's
 * tail moves under it, and can remove the last returned element.
 */
package com.pp.galbera.concurrent;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class DequeIterator implements Iterator {
    private int lastReturned;
    private CircularQueue queue;
    private int tail;
    private int head;

    private DequeIterator(CircularQueue queue) {
        this.queue = queue;
        this.head = queue.head;
        this.tail = queue.tail;
        this.lastReturned = -1;
    }

    DequeIterator(CircularQueue queue, byte b) {
        this(queue);
    }

    public final boolean hasNext() {
        return this.head != this.tail;
    }

    /**
     * Throws ConcurrentModificationException when the queue's tail differs from the snapshot or
     * the slot is null. The mask wrap needs the array length to be a power of two; with length 16,
     * head 15 wraps to 0.
     */
    public final Object next() {
        if (this.head != this.tail) {
            Object object = this.queue.elements[this.head];
            if (!(this.queue.tail != this.tail || object == null)) {
                this.lastReturned = this.head;
                this.head = (this.head + 1) & (this.queue.elements.length - 1);
                return object;
            }
            throw new ConcurrentModificationException();
        }
        throw new NoSuchElementException();
    }

    public final void remove() {
        if (this.lastReturned < 0) {
            throw new IllegalStateException();
        }
        if (CircularQueue.removeAt(this.queue, this.lastReturned)) {
            this.head = (this.head - 1) & (this.queue.elements.length - 1);
            this.tail = this.queue.tail;
        }
        this.lastReturned = -1;
    }
}
