/*
 * Frames a message with a header and two check bytes and XOR-masks its body with a keystream built
 * from a 16-int key. A frame holds three fixed marker bytes, a command byte, four random seed
 * bytes, the masked body and two check bytes, so its length is the body length plus 10. Both
 * directions step an 8-int running key every eight body bytes by adding the key's second half and
 * eight seed-derived bytes, so encrypt and decrypt need the same key array to stay in step.
 * decrypt works in place on buff and returns a status code.
 */
package cn.uc.paysdk.lib.utils;

import java.security.SecureRandom;

public class MessageCipher {

	/**
	 * Key arrays must hold at least 2 × 8 = 16 ints: the first eight start the running key and the
	 * next eight are added at each step.
	 */
	public static final int KEY_LENGTH = 8;
	
	/**
	 * Header (8) plus check bytes (2): the overhead per frame and the shortest frame decrypt
	 * accepts.
	 */
	public static final int MIN_LENGTH = 10;

	public static final int RESULT_OK = 0;

	public static final int ERROR_NULL_INPUT = -1;

	public static final int ERROR_GENERIC = -1;

	public static final int ERROR_BAD_HEADER = -2;

	public static final int ERROR_CHECKSUM = -3;

	public static final int decrypt(byte[] buff, int[] key) {
		if (buff == null)
			return ERROR_NULL_INPUT;
		int len = buff.length;
		if(len < MIN_LENGTH || buff[0] != 'm' || buff[1] != '9' || buff[2] != '0')
			return ERROR_BAD_HEADER;

		int[] KEY = new int[KEY_LENGTH];
		System.arraycopy(key, 0, KEY, 0, KEY_LENGTH);
		int[] key2 = new int[KEY_LENGTH];
		System.arraycopy(key, KEY_LENGTH, key2, 0, KEY_LENGTH);

		byte[] xorKey = new byte[KEY_LENGTH];
		xorKey[0] = buff[4];
		xorKey[1] = buff[5];
		xorKey[2] = buff[6];
		xorKey[3] = buff[7];
		
		// Bytes 4–7 of the step vector come from the four seed bytes plus fixed offsets, derived
		// exactly as in encrypt.
		xorKey[4] = (byte) ((xorKey[0] + 87) % 256);
		xorKey[5] = (byte) ((xorKey[1] + 29) % 256);
		xorKey[6] = (byte) ((xorKey[2] + 171) % 256);
		xorKey[7] = (byte) ((xorKey[3] + 148) % 256);

		int cs = 0;
		// The body runs from index 8 to len - 3. Since i starts at 8, a multiple of 8, the key
		// steps before the first body byte, just as encrypt steps at i = 0.
		for (int i = 8; i < len - 2; i++) {
			if(i % 8 == 0) {
				KEY[0] = (KEY[0] + key2[0] + xorKey[0]) % 256;
				KEY[1] = (KEY[1] + key2[1] + xorKey[1]) % 256;
				KEY[2] = (KEY[2] + key2[2] + xorKey[2]) % 256;
				KEY[3] = (KEY[3] + key2[3] + xorKey[3]) % 256;

				KEY[4] = (KEY[4] + key2[4] + xorKey[4]) % 256;
				KEY[5] = (KEY[5] + key2[5] + xorKey[5]) % 256;
				KEY[6] = (KEY[6] + key2[6] + xorKey[6]) % 256;
				KEY[7] = (KEY[7] + key2[7] + xorKey[7]) % 256;
			}
			int tKey = KEY[(i % 8)];
			int n = buff[i] ^ tKey;
			buff[i] = ((byte) (n & 0xFF));
			// checksum over the decrypted bytes
			cs ^= n;
		}

		// The last two bytes must equal the first two running-key bytes XORed with the body
		// checksum; on a mismatch the body in buff has already been overwritten.
		if ((buff[(buff.length - 2)] != (byte) ((KEY[0] ^ cs) & 0xFF))
				|| (buff[(buff.length - 1)] != (byte) ((KEY[1] ^ cs) & 0xFF))) {
			return ERROR_CHECKSUM;
		}

		return RESULT_OK;
	}

	public static final byte[] encrypt(int cmd, byte[] msg, int[] key) {
		int[] KEY = new int[KEY_LENGTH];
		System.arraycopy(key, 0, KEY, 0, KEY_LENGTH);
		int[] key2 = new int[KEY_LENGTH];
		System.arraycopy(key, KEY_LENGTH, key2, 0, KEY_LENGTH);

		byte[] xorKey = new byte[KEY_LENGTH];

		// A new random seed per call makes two frames of the same message differ; bytes 4–7 carry
		// it so decrypt can rebuild the keystream.
		int tempKey = (new SecureRandom()).nextInt();
		xorKey[0] = (byte) ((tempKey >> 24) & 0xFF);
		xorKey[1] = (byte) ((tempKey >> 16) & 0xFF);
		xorKey[2] = (byte) ((tempKey >> 8) & 0xFF);
		xorKey[3] = (byte) (tempKey & 0xFF);
		
		xorKey[4] = (byte) ((xorKey[0] + 87) % 256);
		xorKey[5] = (byte) ((xorKey[1] + 29) % 256);
		xorKey[6] = (byte) ((xorKey[2] + 171) % 256);
		xorKey[7] = (byte) ((xorKey[3] + 148) % 256);

		int len = msg.length;
		byte[] outBuff = new byte[len + MIN_LENGTH];
		int cs = 0;

		outBuff[0] = (byte) 'm';
		outBuff[1] = (byte) '9';
		outBuff[2] = (byte) '0';
		outBuff[3] = (byte) cmd;
		outBuff[4] = xorKey[0];
		outBuff[5] = xorKey[1];
		outBuff[6] = xorKey[2];
		outBuff[7] = xorKey[3];
		for (int i = 0; i < len; i++) {
			if(i % 8 == 0) {
				KEY[0] = (KEY[0] + key2[0] + xorKey[0]) % 256;
				KEY[1] = (KEY[1] + key2[1] + xorKey[1]) % 256;
				KEY[2] = (KEY[2] + key2[2] + xorKey[2]) % 256;
				KEY[3] = (KEY[3] + key2[3] + xorKey[3]) % 256;

				KEY[4] = (KEY[4] + key2[4] + xorKey[4]) % 256;
				KEY[5] = (KEY[5] + key2[5] + xorKey[5]) % 256;
				KEY[6] = (KEY[6] + key2[6] + xorKey[6]) % 256;
				KEY[7] = (KEY[7] + key2[7] + xorKey[7]) % 256;
			}
			int n = msg[i] & 255;
			// Body byte i goes to index i + 8, masked with running-key byte i mod 8; e.g. a 3-byte
			// message gives a 13-byte frame with check bytes at 11 and 12.
			outBuff[(i + 8)] = ((byte) ((n ^ KEY[(i % 8)]) & 0xFF));
			cs = (byte) (cs ^ n);
		}
		// The check bytes use the running key as it stands after the last step, the same values
		// decrypt compares against.
		outBuff[(len + 8)] = ((byte) ((cs ^ KEY[0]) & 0xFF));
		outBuff[(len + 8 + 1)] = ((byte) ((cs ^ KEY[1]) & 0xFF));

		return outBuff;
	}

}
