/*
 * Walks a CircularArray's slots backwards from the tail down to the head captured at construction,
 * wrapping indexes with a bit mask that relies on elements.length being a power of two. It reads
 * the array's head, tail, elements and delete directly, and remove adjusts its position according
 * to what delete returns.
 */
package com.pp.httploader.cache2;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Polymorphic CircularArray iterator. This iterator iterates in descending
 * direction, i.e., in the opposite order add(Obj) tends to append.
 */
class DescendingIterator implements Iterator {
    final CircularArray array;
    private int end;
    private int cursor;
    private int lastReturned;

    DescendingIterator(CircularArray array) {
        this.array = array;
        cursor = array.tail;
        end = array.head;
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
        // The cursor moves before reading, because it starts at tail, one slot past the last
        // element; with 8 slots, cursor 0 wraps to 7.
        cursor = (cursor - 1) & (array.elements.length - 1);

        Object e = array.elements[cursor];

        // A head that has moved since the snapshot, or an empty slot, means the array changed
        // outside this iterator.
        if (array.head != end || e == null)
            throw new ConcurrentModificationException();

        lastReturned = cursor;
        return e;
    }

    @Override
    public void remove() {
        if (lastReturned < 0)
            throw new IllegalStateException();
        // Mirrors AscendingIterator.remove with the condition inverted: when delete returns false,
        // the cursor moves forward one slot and the end snapshot is re-read from head.
        if (!array.delete(lastReturned)) {
            cursor = (cursor + 1) & (array.elements.length - 1);
            end = array.head;
        }
        lastReturned = -1;
    }
}
