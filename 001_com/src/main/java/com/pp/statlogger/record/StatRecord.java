/*
 * Wraps one serialized record's bytes; getLength needs data to be non-null.
 */
package com.pp.statlogger.record;

public class StatRecord
{
	public byte[]  data;
	public int getLength(){
		return this.data.length;
	}
	public StatRecord(byte[] data) 
	{
		this.data = data;
	}
}
