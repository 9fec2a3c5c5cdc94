/*
 * Walks a CircularArray's slots from head up to the tail captured at construction, treating tail
 * as one past the last element. Indexes wrap with a bit mask, which relies on elements.length
 * being a power of two. The iterator reads the array's head, tail, elements and delete directly,
 * and remove adjusts its position according to what delete returns.
 */
package com.pp.httploader.cache2;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Polymorphic CircularArray iterator. This iterator iterates in ascending
 * direction, i.e., in the order add(Obj) tends to append.
 */
class AscendingIterator implements Iterator {
    final CircularArray array;
    private int end;
    private int cursor;
    /**
     * Slot last handed out by next, or -1 when remove is not allowed (before any next and right
     * after a remove).
     */
    private int lastReturned;

    AscendingIterator(CircularArray array) {
        this.array = array;
        cursor = array.head;
        end = array.tail;
        lastReturned = -1;
    }

    @Override
    public boolean hasNext() {
        return cursor != end;
    }

    @Override
    public Object next() {
        if (cursor == end) {
            throw new NoSuchElementException();
        }

        Object e = array.elements[cursor];

        // A tail that has moved since the snapshot, or an empty slot, means the array changed
        // outside this iterator.
        if (array.tail != end || e == null)
            throw new ConcurrentModificationException();

        lastReturned = cursor;
        // The mask wraps the index: with 8 slots, cursor 7 becomes 0.
        cursor = (cursor + 1) & (array.elements.length - 1);
        return e;
    }

    @Override
    public void remove() {
        if (lastReturned < 0)
            throw new IllegalStateException();
        // When delete returns true, the cursor steps back one slot and the end snapshot is re-read
        // from tail; on false both stay as they were.
        if (array.delete(lastReturned)) {
            cursor = (cursor - 1) & (array.elements.length - 1);
            end = array.tail;
        }
        lastReturned = -1;
    }
}
