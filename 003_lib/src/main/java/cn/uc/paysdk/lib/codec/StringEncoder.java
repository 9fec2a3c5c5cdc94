package cn.uc.paysdk.lib.codec;

import com.app.channel.ByteCodec;
import com.app.channel.HexDecoder;
import com.app.channel.PayloadCipher;

import java.nio.charset.StandardCharsets;

/**
 * The pay SDK's text encoding: the app's PayloadCipher envelope ("m9"), written as hex. It cannot
 * work without the cipher's key.
 */
public class StringEncoder {
	public static String encode(String text) {
		return ByteCodec.toHex(PayloadCipher.encryptString(text));
	}

	public static String decode(String hex) {
		try {
			return decode(HexDecoder.decode(hex));
		} catch (com.app.channel.DecodeException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String decode(byte[] encoded) {
		return PayloadCipher.decodeToString(encoded);
	}

	public static String decrypt(String encoded) {
		return decode(encoded.getBytes(StandardCharsets.ISO_8859_1));
	}
}
