package com.app.channel;

/**
 * Hex text to bytes, as ByteCodec.fromHex does, refusing text that is not hex.
 */
public class HexDecoder {
	/**
	 * @return the bytes, or null for null or empty text
	 * @throws DecodeException on an odd length or a character that is not a hex digit
	 */
	public static byte[] decode(String hex) throws DecodeException {
		if (hex != null && (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*"))) {
			throw new DecodeException("not hex: " + hex);
		}
		return ByteCodec.fromHex(hex);
	}
}
