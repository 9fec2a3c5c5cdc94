/*
 * Checked exception, with or without a message, that PayloadCipher catches around
 * HexDecoder.decode.
 */
package com.app.channel;

public class DecodeException extends Exception {

	public DecodeException() {
		super();
	}

	public DecodeException(String message) {
		super(message);
	}
	
	private static final long serialVersionUID = 1L;
	
}
