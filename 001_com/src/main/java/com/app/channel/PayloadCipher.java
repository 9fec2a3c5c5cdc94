package com.app.channel;

import java.util.Random;

/**
 * Payload encryption/decryption utility.
 * Uses a rolling-key XOR cipher with checksum verification.
 * <p>
 * Ciphertext layout:
 * <pre>
 * [0-2]   'm','9','0' magic header
 * [3]     Data type identifier
 * [4-7]   4-byte random salt
 * [8..n]  Encrypted payload
 * [n+1-n+2] 2-byte checksum
 * </pre>
 */
public class PayloadCipher {

	// ========== Constants ==========

	/** Operation succeeded. */
	public static final int RESULT_OK = 0;

	/** Generic error code. */
	public static final int ERROR_UNKNOWN = -1;

	/** Input data was null. */
	public static final int ERROR_NULL_INPUT = -1;

	/** Ciphertext header check failed (wrong magic bytes). */
	public static final int ERROR_BAD_HEADER = -2;

	/** Ciphertext checksum mismatch. */
	public static final int ERROR_BAD_CHECKSUM = -3;

	/** Number of key values per key block. */
	public static final int KEY_BLOCK_COUNT = 8;

	/** Bytes added around the payload: 8-byte header plus 2-byte checksum. */
	public static final int HEADER_SIZE = 10;

	private static final String XOR_MASK = "";

	/** Encoded key segments, decoded by {@link #buildKeyFromParts(String[])}. */
	private static final String[] KEY_PARTS = {
			"", "", "", "",
			"", "", "", "",
			"", "", "", "",
			"", "", "", "",
	};

	// ========== Payload encrypt / decrypt ==========

	/**
	 * Decrypts and verifies an encrypted payload in-place.
	 *
	 * @param encrypted ciphertext buffer (modified in-place)
	 * @param cipherKey cipher key array of 2 * KEY_BLOCK_COUNT int32 values
	 * @return {@link #RESULT_OK}, {@link #ERROR_NULL_INPUT},
	 *         {@link #ERROR_BAD_HEADER}, or {@link #ERROR_BAD_CHECKSUM}
	 */
	public static final int verifyAndDecrypt(byte[] encrypted, int[] cipherKey) {
		if (encrypted == null) {
			return ERROR_NULL_INPUT;
		}

		int len = encrypted.length;
		if (len < HEADER_SIZE || encrypted[0] != 109 || encrypted[1] != 57
				|| encrypted[2] != 48) {
			return ERROR_BAD_HEADER;
		}

		int[] primaryKey = new int[KEY_BLOCK_COUNT];
		System.arraycopy(cipherKey, 0, primaryKey, 0, KEY_BLOCK_COUNT);
		int[] secondaryKey = new int[KEY_BLOCK_COUNT];
		System.arraycopy(cipherKey, KEY_BLOCK_COUNT, secondaryKey, 0, KEY_BLOCK_COUNT);

		byte[] salt = new byte[KEY_BLOCK_COUNT];
		salt[0] = encrypted[4];
		salt[1] = encrypted[5];
		salt[2] = encrypted[6];
		salt[3] = encrypted[7];
		salt[4] = (byte) ((salt[0] + 87) % 256);
		salt[5] = (byte) ((salt[1] + 29) % 256);
		salt[6] = (byte) ((salt[2] + 171) % 256);
		salt[7] = (byte) ((salt[3] + 148) % 256);

		int checksum = 0;
		for (int pos = KEY_BLOCK_COUNT; pos < len - 2; pos++) {
			if (pos % KEY_BLOCK_COUNT == 0) {
				primaryKey[0] = (primaryKey[0] + secondaryKey[0] + salt[0]) % 256;
				primaryKey[1] = (primaryKey[1] + secondaryKey[1] + salt[1]) % 256;
				primaryKey[2] = (primaryKey[2] + secondaryKey[2] + salt[2]) % 256;
				primaryKey[3] = (primaryKey[3] + secondaryKey[3] + salt[3]) % 256;
				primaryKey[4] = (primaryKey[4] + secondaryKey[4] + salt[4]) % 256;
				primaryKey[5] = (primaryKey[5] + secondaryKey[5] + salt[5]) % 256;
				primaryKey[6] = (primaryKey[6] + secondaryKey[6] + salt[6]) % 256;
				primaryKey[7] = (primaryKey[7] + secondaryKey[7] + salt[7]) % 256;
			}

			int idx = pos % KEY_BLOCK_COUNT;
			int ch = encrypted[pos] ^ primaryKey[idx];
			encrypted[pos] = (byte) (ch & 0xFF);
			checksum ^= ch;
		}

		return (encrypted[len - 2] == (byte) ((primaryKey[0] ^ checksum) & 0xFF)
				&& encrypted[len - 1] == (byte) ((checksum ^ primaryKey[1]) & 0xFF))
				? RESULT_OK : ERROR_BAD_CHECKSUM;
	}

	// ========== XOR string decoding ==========

	/**
	 * Decodes a 4-character-per-entry encoded string using a repeating XOR key.
	 *
	 * @param encoded  the encoded string (each 4 chars = one decimal value)
	 * @param xorKey   the repeating key XOR pattern
	 * @return decoded string
	 */
	public static String xorDecode(String encoded, String xorKey) {
		int valueCount = encoded.length() / 4;
		char[] result = new char[valueCount];
		int keyPos = 0;

		for (int i = 0; i < valueCount; i++) {
			if (keyPos == xorKey.length()) {
				keyPos = 0;
			}
			int val = Integer.parseInt(encoded.substring(i * 4, i * 4 + 4));
			result[i] = (char) ((char) val ^ xorKey.charAt(keyPos));
			keyPos++;
		}

		String decoded = "";
		for (int i = 0; i < encoded.length() / 4; i++) {
			decoded += result[i];
		}
		return decoded;
	}

	/**
	 * Quick check whether a byte array starts with the magic header.
	 *
	 * @param data byte array to check
	 * @return {@code true} if data begins with 'm','9'
	 */
	public static boolean isEncodedHeader(byte[] data) {
		return data != null && data.length >= 2
				&& ((char) data[0]) == 'm'
				&& ((char) data[1]) == '9';
	}

	// ========== Payload encryption ==========

	/**
	 * Encrypts a payload with the header and wraps it in an envelope.
	 *
	 * @param dataType dataType identifier byte
	 * @param plainData plaintext payload
	 * @param cipherKey cipher key array of 2 * KEY_BLOCK_COUNT int32 values
	 * @return encrypted ciphertext with header and checksum
	 */
	public static final byte[] encryptPayload(int dataType, byte[] plainData, int[] cipherKey) {
		int[] primaryKey = new int[KEY_BLOCK_COUNT];
		System.arraycopy(cipherKey, 0, primaryKey, 0, KEY_BLOCK_COUNT);
		int[] secondaryKey = new int[KEY_BLOCK_COUNT];
		System.arraycopy(cipherKey, KEY_BLOCK_COUNT, secondaryKey, 0, KEY_BLOCK_COUNT);

		// Generate 4-byte random salt, then derive 4 secondary bytes
		byte[] salt = new byte[KEY_BLOCK_COUNT];
		int randomInt = new Random(System.currentTimeMillis()).nextInt();
		salt[0] = (byte) ((randomInt >> 24) & 0xFF);
		salt[1] = (byte) ((randomInt >> 16) & 0xFF);
		salt[2] = (byte) ((randomInt >> 8) & 0xFF);
		salt[3] = (byte) (randomInt & 0xFF);
		salt[4] = (byte) ((salt[0] + 87) % 256);
		salt[5] = (byte) ((salt[1] + 29) % 256);
		salt[6] = (byte) ((salt[2] + 171) % 256);
		salt[7] = (byte) ((salt[3] + 148) % 256);

		int payloadLen = plainData.length;
		byte[] ciphertext = new byte[payloadLen + HEADER_SIZE];

		ciphertext[0] = (byte) 'm';
		ciphertext[1] = (byte) '9';
		ciphertext[2] = (byte) '0';
		ciphertext[3] = (byte) dataType;
		ciphertext[4] = salt[0];
		ciphertext[5] = salt[1];
		ciphertext[6] = salt[2];
		ciphertext[7] = salt[3];

		// Encrypt payload bytes and compute checksum
		int checksum = 0;
		for (int i = 0; i < payloadLen; i++) {
			if (i % KEY_BLOCK_COUNT == 0) {
				primaryKey[0] = (primaryKey[0] + secondaryKey[0] + salt[0]) % 256;
				primaryKey[1] = (primaryKey[1] + secondaryKey[1] + salt[1]) % 256;
				primaryKey[2] = (primaryKey[2] + secondaryKey[2] + salt[2]) % 256;
				primaryKey[3] = (primaryKey[3] + secondaryKey[3] + salt[3]) % 256;
				primaryKey[4] = (primaryKey[4] + secondaryKey[4] + salt[4]) % 256;
				primaryKey[5] = (primaryKey[5] + secondaryKey[5] + salt[5]) % 256;
				primaryKey[6] = (primaryKey[6] + secondaryKey[6] + salt[6]) % 256;
				primaryKey[7] = (primaryKey[7] + secondaryKey[7] + salt[7]) % 256;
			}

			int plainByte = plainData[i] & 0xFF;
			int keyIdx = i % KEY_BLOCK_COUNT;
			ciphertext[i + HEADER_SIZE - 2] = (byte) ((plainByte ^ primaryKey[keyIdx]) & 0xFF);
			checksum ^= plainByte;
		}

		ciphertext[payloadLen + HEADER_SIZE - 2] = (byte) ((primaryKey[0] ^ checksum) & 0xFF);
		ciphertext[payloadLen + HEADER_SIZE - 1] = (byte) ((checksum ^ primaryKey[1]) & 0xFF);

		return ciphertext;
	}

	// ========== Convenience: encrypt a string ==========

	/**
	 * Encrypts a string with dataType 5, using the internal key material.
	 *
	 * @param text String to encrypt
	 * @return encrypted bytes
	 */
	public static byte[] encryptString(String text) {
		return encryptPayload(5, text.getBytes(), buildKeyFromParts(KEY_PARTS));
	}

	// ========== Key material decoder ==========

	/**
	 * Decodes an array of XOR-encoded key segments into int32 values.
	 * The first KEY_BLOCK_COUNT values form the primary key, the rest the secondary key.
	 *
	 * @param parts encoded key segments
	 * @return decoded int32 key array
	 */
	private static int[] buildKeyFromParts(String[] parts) {
		int[] result = new int[parts.length];

		for (int i = 0; i < parts.length; i++) {
			String xorKey = "" + parts[i];
			String xorStr = "" + xorDecode(xorKey, XOR_MASK) + "";

			byte[] keyBlock = null;
			try {
				keyBlock = HexDecoder.decode(xorStr);
			} catch (DecodeException e) {
				e.printStackTrace();
			}

			result[i] = readInt32Be(keyBlock);
		}

		return result;
	}

	// ========== Decrypt helper ==========

	/**
	 * Decrypts a payload and returns it as a String,
	 * using the built-in key material.
	 *
	 * @param encrypted ciphertext bytes (modified in-place)
	 * @return decrypted string
	 */
	public static String decodeToString(byte[] encrypted) {
		int keyArr[] = buildKeyFromParts(KEY_PARTS);
		verifyAndDecrypt(encrypted, keyArr);
		// Payload starts after recognized header
		return new String(encrypted, KEY_BLOCK_COUNT, encrypted.length - HEADER_SIZE);
	}

	/** Reads an int32 from 4 big-endian bytes. */
	private static int readInt32Be(byte[] src) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = (result << 8) | (src[i] & 0xFF);
		}
		return result;
	}
}
