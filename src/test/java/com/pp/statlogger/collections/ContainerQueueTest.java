/*
 * Checks ContainerQueue as a first-in, first-out queue: it keeps order while growing after its
 * head has moved, lets forward and descending iterators remove elements, and answers remove and
 * contains by calling equals on the stored element.
 */
package com.pp.statlogger.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ContainerQueueTest {

    /**
     * Polls until null, so it also empties the queue, and it only works for queues that hold no
     * null element.
     */
    private static List<Object> drain(ContainerQueue queue) {
        List<Object> out = new ArrayList<Object>();
        for (Object o; (o = queue.poll()) != null; ) {
            out.add(o);
        }
        return out;
    }

    @Test
    public void growsAcrossTheWrapAndKeepsOrder() {
        ContainerQueue queue = new ContainerQueue();
        for (int i = 0; i < 10; i++) {
            queue.offer(i);
        }
        for (int i = 0; i < 10; i++) {
            queue.poll();
        }
        List<Object> expected = new ArrayList<Object>();
        for (int i = 0; i < 40; i++) {
            queue.offer(i);
            expected.add(i);
        }
        assertEquals(40, queue.size());
        assertEquals(expected, drain(queue));
        assertTrue(queue.isEmpty());
    }

    @Test
    public void iteratorRemovesFromEitherSide() {
        ContainerQueue queue = new ContainerQueue();
        queue.addAll(Arrays.asList("a", "b", "c", "d", "e", "f"));
        for (Iterator<Object> it = queue.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o.equals("b") || o.equals("e")) {
                it.remove();
            }
        }
        // The forward pass has removed b and e; this pass removes c, leaving a, d and f.
        for (Iterator<Object> it = queue.descendingIterator(); it.hasNext(); ) {
            if (it.next().equals("c")) {
                it.remove();
            }
        }
        assertEquals(Arrays.asList("a", "d", "f"), drain(queue));
    }

    @Test
    public void removeAndContainsAskTheElement() {
        ContainerQueue queue = new ContainerQueue();
        // equals is called on the stored task with the string, not the other way round;
        // String.equals alone would never match this object.
        Object task = new Object() {
            @Override
            public boolean equals(Object key) {
                return "key".equals(key);
            }
        };
        queue.offer(task);
        assertTrue(queue.contains("key"));
        assertTrue(queue.remove("key"));
        assertFalse(queue.contains("key"));
    }
}
