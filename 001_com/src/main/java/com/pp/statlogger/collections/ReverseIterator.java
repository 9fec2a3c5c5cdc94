/*
 * Walks a ContainerQueue from tail back to head over its circular elements array, stepping the
 * cursor back before each read so the first slot read is the one just before tail. It snapshots
 * head and throws ConcurrentModificationException when the queue's head moves or a slot is null,
 * and remove passes the last returned slot to ContainerQueue.deleteAt.
 */
package com.pp.statlogger.collections;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class ReverseIterator implements Iterator{
	final ContainerQueue owner;
	private int cursor;
	private int limit;

	private int lastReturned;

	 ReverseIterator(ContainerQueue owner) {
		 this.owner = owner;
	        cursor = owner.tail;
	        limit = owner.head;
	        lastReturned = -1;
	    }

	    @Override
	    public boolean hasNext() {
	        return cursor != limit;
	    }

		@Override
	    public Object next() {
	        if (cursor == limit) {
	            throw new NoSuchElementException();
	        } 

	        cursor = (cursor - 1) & (owner.elements.length - 1);

	        Object result = owner.elements[cursor];
	        if (owner.head != limit || result == null) {
	            throw new ConcurrentModificationException();
	        }
	        lastReturned = cursor;
	        return result;
	    }

	    @Override
	    public void remove() {
	        if (lastReturned < 0) {
	            throw new IllegalStateException();
	        } 
	        if (!ContainerQueue.deleteAt(owner,lastReturned)) {
	            // When deleteAt returns false the cursor steps forward one slot and limit is
	            // re-read from head, so later head checks use the new value.
	            cursor = (cursor + 1) & (owner.elements.length - 1);
	            limit = owner.head;
	        }
	        lastReturned = -1;
	    }
}
