/*
 * Buffers StatRecords in memory and sums their getLength values; once the sum reaches capacity the
 * whole batch goes to the MemCacheListener. Two flush calls empty the buffer on demand, one to the
 * RecordAcceptor wrapped in a RecordStatContainer and one to the listener, and neither calls out
 * when the buffer is empty. Each hand-off swaps in a new list first, so the receiver gets the old
 * one.
 */
package com.pp.statlogger.memcache;

import com.pp.statlogger.disk.RecordAcceptor;
import com.pp.statlogger.record.RecordStatContainer;
import com.pp.statlogger.record.StatRecord;

import java.util.LinkedList;

public class MemCache {
	private LinkedList records;
	private int size;
	private int capacity;
	private MemCacheListener listener;
	private RecordAcceptor diskCache;
	
	public MemCache(int cap, MemCacheListener memCacheListener, RecordAcceptor diskCache) {
		this.capacity = cap;
		this.listener = memCacheListener;
		this.diskCache = diskCache;
		size = 0;
		records = new LinkedList();
	}
	
	void notifyFull() {
		LinkedList temRecords = records;
		records = new LinkedList();
		size = 0;
		listener.onMemCacheFull(temRecords);
	}
	
	public void addRecord(StatRecord record) {
		size += record.getLength();
		records.add(record);
		// Checked after adding, so the record that crosses the limit goes with the batch: capacity
		// 100 with lengths 60 then 50 hands off both at size 110.
		if(size >= capacity) {
			notifyFull();
		}
	}
	
	public void flushToDisk() {
		LinkedList temList = records;
		records = new LinkedList();
		size = 0;
		if(!temList.isEmpty()) {
			RecordStatContainer recordStatContainer = new RecordStatContainer();
			recordStatContainer.wrap(temList);
			diskCache.onAcceptFlushRecords(recordStatContainer);
		}
	}
	
	public void flushToListener() {
		LinkedList temList = records;
		records = new LinkedList();
		size = 0;
		if(!temList.isEmpty()) {
			listener.onMemCacheFull(temList);
		}
	}

	public int getSize() {
		return size;
	}

}
