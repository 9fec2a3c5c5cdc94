package com.app.channel;

/**
 * Encodes text for the SDK's servers with PayloadCipher and writes it as hex: the inverse of
 * ChannelConfig's channel id decoding.
 */
public class RsaUtil {
	public static String encryptString(String text) {
		return ByteCodec.toHex(PayloadCipher.encryptString(text));
	}
}
