/*
 * Collects PPIStatLog entries as serialized byte records and joins them for sending, tagged as
 * source 0. Each log is initialised and serialized when it is added, so later changes to the log
 * object do not reach the stored bytes. getContent copies the joined bytes and keeps the records,
 * while takeContent leaves the container empty.
 */
package com.pp.statlogger.record;

import com.pp.statlogger.interfaces.PPIStatLog;
import com.pp.statlogger.sender.PPOnSendCompletedCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for serialized {@link PPIStatLog} records.
 */
public class LogStatContainer implements PPIStatContainer {
	public PPOnSendCompletedCallback callback;
	private LinkedList<StatRecord> records = new LinkedList<StatRecord>();
	
	/**
	 * Serializes the PPIStatLog and adds it to the records.
	 */
	public void addLog(PPIStatLog contanier) {
		if (contanier != null) {
			contanier.asyncInitial();
			// getBytes uses the platform default charset.
			records.add(new StatRecord(contanier.serialize().getBytes()));
		}
	}

	/**
	 * Records are joined back to back with no separator, so records of 3 and 5 bytes give one
	 * 8-byte array in insertion order.
	 */
	private byte[] getRecordContent() {
		ByteBuffer bkBuffer = ByteBuffer.allocate(this.getSize()); 
		for (int i = 0; i < this.records.size(); i++) {
			StatRecord item = this.records.get(i);
			bkBuffer.put(item.data, 0, item.getLength());
		}
		return bkBuffer.array();
	}

	public PPOnSendCompletedCallback getCallback() {
		return this.callback;
	}

	public byte[] getContent() {
		return this.getRecordContent();
	}
	
	public int getSize() {
		int rst = 0;
		for (int i = 0; i < records.size(); i++) {
			StatRecord item = records.get(i);
			rst += item.getLength();
		}
		return rst;
	}
	
	// source: log
	@Override
	public int getSourceFrom() {
		return 0;
	}

	@Override
	public byte[] takeContent() {
	    ByteBuffer bkBuffer = ByteBuffer.allocate(this.getSize()); 
	    while (this.records.size() > 0) {
	      StatRecord item = this.records.poll();
	      bkBuffer.put(item.data, 0, item.getLength());
	    }
	    return bkBuffer.array();
	}

	@Override
	public void wrap(Object msg) {
		this.addLog((PPIStatLog)msg);
	}

	@Override
	public void wrap(List record_list) {
		if((record_list == null) || (record_list.isEmpty()))
			return;
		
		for(int i = 0; i < record_list.size(); i++){
			// Every element must be a PPIStatLog.
			PPIStatLog log = (PPIStatLog)record_list.get(i);
			log.asyncInitial();
			records.add(new StatRecord(log.serialize().getBytes()));
		}
	} 
}
