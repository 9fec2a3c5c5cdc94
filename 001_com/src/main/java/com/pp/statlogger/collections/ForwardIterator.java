/*
 * Walks a ContainerQueue from head to tail over its circular elements array, wrapping indexes with
 * a mask of elements.length - 1, which needs a power-of-two length. It snapshots tail at creation
 * and throws ConcurrentModificationException when the queue's tail moves or a visited slot is
 * null, and remove hands the last returned slot to ContainerQueue.deleteAt.
 */
package com.pp.statlogger.collections;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class ForwardIterator implements Iterator{
	final ContainerQueue owner;
	private int cursor;
	private int limit;
	private int lastReturned;
	
	 ForwardIterator(ContainerQueue owner) {
		 this.owner = owner;
	        cursor = owner.head;
	        limit = owner.tail;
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
	        Object result = owner.elements[cursor];
	        if (owner.tail != limit || result == null) {
	            throw new ConcurrentModificationException();
	        }
	        lastReturned = cursor;
	        cursor = (cursor + 1) & (owner.elements.length - 1);
	        return result;
	    }
	    
	    @Override
	    public void remove() {
	        if (lastReturned < 0) {
	            throw new IllegalStateException();
	        } 
	        if (ContainerQueue.deleteAt(owner,lastReturned)) {
	            // When deleteAt returns true the cursor steps back one slot and limit is re-read
	            // from tail, so the next tail check compares against the new value.
	            cursor = (cursor - 1) & (owner.elements.length - 1);
	            limit = owner.tail;
	        }
	        lastReturned = -1;
	    }
}
