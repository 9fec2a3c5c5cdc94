/*
 * Flips every bit of each byte in place by XOR with 0xFF. Applying this twice restores the input,
 * so decode undoes encode, and the loop direction does not change the result.
 */
package com.solvoza.sdk.stats;

import com.pp.statlogger.interfaces.PPIStatCodecTool;

public class XorStatCodec implements PPIStatCodecTool {

	private void xorForward(byte[] content) {
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (content[i] ^ (byte) 255);
		}
	}

	private void xorBackward(byte[] content) {
		for (int i = content.length - 1; i >= 0; i--) {
			content[i] = (byte) (content[i] ^ (byte) 255);
		}
	}

	@Override
	public void decode(byte[] encode) {
		xorBackward(encode);
	}

	@Override
	public void encode(byte[] content) {
		xorForward(content);
	}
}
