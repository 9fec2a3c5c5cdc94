/*
 * Holds already serialized StatRecords for records whose earlier send failed (source 1) and joins
 * them into one byte array on demand. getContent leaves the records in place. takeContent replaces
 * the list with an empty one and then drains the old list.
 */
package com.pp.statlogger.record;

import com.pp.statlogger.sender.PPOnSendCompletedCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class RecordStatContainer implements PPIStatContainer {
    public PPOnSendCompletedCallback callback;
    private LinkedList<StatRecord> records = new LinkedList<StatRecord>();
    /**
     * Null records are ignored here.
     */
    public void addRecord(StatRecord record) {
        if(record != null){
            records.add(record);
        }
    }
    private byte[] getRecordContent(){
    	ByteBuffer bkBuffer = ByteBuffer.allocate(this.getSize()); 
    	for (int i=0;i<this.records.size();i++){
    		StatRecord item = this.records.get(i);
    		bkBuffer.put(item.data, 0, item.getLength());
    	}
    	return bkBuffer.array();  	
	
    }
	@Override
	public PPOnSendCompletedCallback getCallback() {
		return this.callback;
	}
	@Override
	public byte[] getContent() {
		return this.getRecordContent();		
	}
	@Override
	public int getSize() {
		int rst = 0;
		for (int i=0;i<records.size();i++){
			StatRecord item = records.get(i);
			rst += item.getLength();
		}
		return rst;
	}
	// source: previously failed records
	@Override
	public int getSourceFrom() {
		return 1;
	}
	@Override
	public byte[] takeContent() {
    	// The size is computed before the list is swapped, so the buffer matches exactly the
    	// records being drained.
    	ByteBuffer bkBuffer = ByteBuffer.allocate(this.getSize());
    	LinkedList<StatRecord> bkList = this.records;
    	this.records = new LinkedList<StatRecord>();
    	while(bkList.size() > 0){
    		StatRecord item = bkList.poll();
	    	bkBuffer.put(item.data, 0, item.getLength());
	    }    	
	    return bkBuffer.array();
	}
	@Override
	public void wrap(Object msg) {
		this.addRecord((StatRecord)msg);
	}
	@Override
	public void wrap(List record_list) {
		if((record_list != null) && (!record_list.isEmpty())){
			// Elements are added as given, with no type or null check; each must be a StatRecord
			// with non-null data for getSize to work.
			records.addAll(record_list);
		}
	}  
}
