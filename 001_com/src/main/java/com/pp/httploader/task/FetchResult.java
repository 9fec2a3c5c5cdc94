/*
 * Status of one fetch attempt, with the response bytes on success.
 */
package com.pp.httploader.task;

public class FetchResult {

	int code;
	byte[] data;

	public FetchResult(int code, byte[] data) {
		this.code = code;
		this.data = data;
	}
	
}
