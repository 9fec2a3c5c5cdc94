package com.pp.httploader.cache2;

import java.util.AbstractQueue;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * A growable circular queue (the array-deque layout): elements live in elements[head..tail), the
 * length is a power of two and indices wrap with a mask. remove(Object) and contains(Object) ask
 * each element whether it equals the argument, so a task can match a key. Not thread-safe.
 */
public class CircularArray<E> extends AbstractQueue<E> {
    public Object[] elements = new Object[16];
    public int head;
    public int tail;

    @Override
    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        elements[tail] = e;
        tail = (tail + 1) & (elements.length - 1);
        if (tail == head) {
            doubleCapacity();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E poll() {
        E result = (E) elements[head];
        if (result != null) {
            elements[head] = null;
            head = (head + 1) & (elements.length - 1);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E peek() {
        return (E) elements[head];
    }

    @Override
    public int size() {
        return (tail - head) & (elements.length - 1);
    }

    @Override
    public boolean isEmpty() {
        return head == tail;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterator() {
        return new AscendingIterator(this);
    }

    @SuppressWarnings("unchecked")
    public Iterator<E> descendingIterator() {
        return new DescendingIterator(this);
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public boolean remove(Object o) {
        int i = indexOf(o);
        if (i < 0) {
            return false;
        }
        delete(i);
        return true;
    }

    private int indexOf(Object o) {
        int mask = elements.length - 1;
        for (int i = head; o != null && elements[i] != null; i = (i + 1) & mask) {
            if (elements[i].equals(o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the element at index i by shifting the shorter side.
     *
     * @return true when the elements after i moved back one slot (tail moved), false when the
     * elements before it moved forward (head moved)
     */
    public boolean delete(int i) {
        Object[] es = elements;
        int mask = es.length - 1;
        int h = head;
        int t = tail;
        int front = (i - h) & mask;
        int back = (t - i) & mask;
        if (front >= ((t - h) & mask)) {
            throw new ConcurrentModificationException();
        }
        if (front < back) {
            if (h <= i) {
                System.arraycopy(es, h, es, h + 1, front);
            } else {
                System.arraycopy(es, 0, es, 1, i);
                es[0] = es[mask];
                System.arraycopy(es, h, es, h + 1, mask - h);
            }
            es[h] = null;
            head = (h + 1) & mask;
            return false;
        }
        if (i < t) {
            System.arraycopy(es, i + 1, es, i, back);
            tail = t - 1;
        } else {
            System.arraycopy(es, i + 1, es, i, mask - i);
            es[mask] = es[0];
            System.arraycopy(es, 1, es, 0, t);
            tail = (t - 1) & mask;
        }
        return true;
    }

    protected void doubleCapacity() {
        int n = elements.length;
        int r = n - head;
        Object[] a = new Object[n << 1];
        System.arraycopy(elements, head, a, 0, r);
        System.arraycopy(elements, 0, a, r, head);
        elements = a;
        head = 0;
        tail = n;
    }
}
