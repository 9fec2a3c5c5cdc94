/*
 * Static helpers for hashing (MD5 as hex, CRC32, SHA-256), Base64, in-place XOR chain transforms
 * and a reversible file marking. addTempSuffix appends ".c" and swaps the first two 10-byte blocks
 * of the file, and restoreFromTemp strips the suffix and swaps them back. For files of 20 bytes or
 * more the pair restores the original content. Several helpers print the stack trace and return
 * null on failure instead of throwing.
 */
package com.pp.httploader.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class DataUtil {
	/**
	 * md5 modes select hex characters of the 32-character digest: 0 takes all, 1 takes chars 0–7,
	 * 2 takes chars 0–15, 3 takes chars 16–23 and 4 takes chars 16–31.
	 */
	public static final int MODE_FULL = 0;
	public static final int MODE_FIRST_HALF = 1;
	public static final int MODE_SECOND_HALF = 2;
	public static final int MODE_FIRST_HALF_PADDED = 3;
	public static final int MODE_SECOND_HALF_PADDED = 4;
	public static final String TEMP_SUFFIX = ".c";

	public static File restoreFromTemp(File oldFile) {
		if (oldFile != null && oldFile.exists()) {
			String filePath = oldFile.getPath();
			// Only a file whose path ends in the suffix is touched; any other file comes back
			// unchanged.
			if (filePath.endsWith(".c")) {
				swapHeader(oldFile);
				filePath = filePath.substring(0, filePath.length() - ".c".length());
				File newFile = new File(filePath);
				if (oldFile.renameTo(newFile)) {
					oldFile = newFile;
				} else {
					// The rename failed, so swapping again returns the bytes to their suffixed
					// state.
					swapHeader(oldFile);
				}
			}

			return oldFile;
		} else {
			return null;
		}
	}

	public static String md5(String text) {
		return md5(text, MODE_FULL);
	}

	public static String md5(String text, int mode) {
		String o = null;
		if (text != null) {
			try {
				o = md5(text.getBytes("UTF-8"), mode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return o;
	}

	public static String md5(byte[] buffer) {
		return md5(buffer, MODE_FULL);
	}

	public static String md5(byte[] buffer, int mode) {
		String reStr = null;
		// Null or empty input gives null rather than the digest of zero bytes.
		if (buffer != null && buffer.length != 0) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.reset();
				digest.update(buffer);
				byte[] bt = digest.digest();
				StringBuffer sb = new StringBuffer();

				int b;
				for (b = 0; b < bt.length; ++b) {
					int i = bt[b] & 255;
					String stmp = Integer.toHexString(i);
					// Pads each byte to two hex digits, e.g. 0x0a becomes "0a", so the full digest
					// is always 32 characters.
					if (stmp.length() == 1) {
						sb.append("0");
					}

					sb.append(stmp);
				}

				// Mode 3 gives b = 16 and substring(16, 24), mode 4 gives b = 16 and substring(16,
				// 32), and any other mode leaves reStr null.
				switch (mode) {
					case 0:
						reStr = sb.toString();
						break;
					case 1:
					case 3:
						b = (mode - 1) * 8;
						reStr = sb.substring(b, b + 8);
						break;
					case 2:
					case 4:
						b = (mode - 2) * 8;
						reStr = sb.substring(b, mode * 8);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return reStr;
		} else {
			return null;
		}
	}

	public static String crc32(byte[] buffer, int offset, int length) {
		if (buffer != null && buffer.length != 0) {
			CRC32 crc32 = new CRC32();
			crc32.update(buffer, offset, length);
			// The long keeps the unsigned 32-bit value positive, so the string is a decimal
			// between 0 and 4294967295.
			return Long.toString(crc32.getValue());
		} else {
			return null;
		}
	}

	/**
	 * Text bytes, a zero byte and the SHA-256 of the key, XOR-chained.
	 */
	public static byte[] packWithKey(String text, String key) {
		// getBytes uses the platform default charset for both the text and the key.
		byte[] textBytes = text.getBytes();
		// The 1024-byte buffer fits text of up to 991 bytes, which is 1024 minus the zero byte and
		// the 32 hash bytes; longer text throws BufferOverflowException.
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(textBytes);
		buffer.put((byte) 0);
		buffer.put(sha256(key.getBytes()));
		((Buffer) buffer).flip();
		((Buffer) buffer).rewind();
		byte[] data = new byte[textBytes.length + 1 + 32];
		buffer.get(data, 0, data.length);
		xorEncode(data);
		return data;
	}

	public static byte[] xorChain(byte[] data, byte seed, int rounds) {
		byte mix = seed;

		// Bytes before index rounds are left as they are, and each changed byte becomes the key
		// for the next. For example, seed 0x01 over {0x03, 0x05} gives {0x02, 0x07}.
		for (int i = rounds; i < data.length; ++i) {
			data[i] = (byte) (data[i] ^ mix);
			mix = data[i];
		}

		return data;
	}

	public static byte[] xorEncodeAlt(byte[] data) {
		byte k2 = 106;

		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) (data[i] ^ k2);
			// k2 ends up as the original byte, so each byte is XORed with the previous input byte.
			// This undoes xorEncode, which chains on previous output bytes.
			k2 = (byte) (k2 ^ data[i]);
		}

		return data;
	}

	public static File addTempSuffix(File oldFile) {
		if (oldFile != null && oldFile.exists()) {
			String filePath = oldFile.getPath();
			// A path that already ends in the suffix is returned without a second swap.
			if (!filePath.endsWith(".c")) {
				swapHeader(oldFile);
				filePath = filePath + ".c";
				File newFile = new File(filePath);
				// A failed rename swaps the header back and returns the file as it was.
				if (oldFile.renameTo(newFile)) {
					oldFile = newFile;
				} else {
					swapHeader(oldFile);
				}
			}

			return oldFile;
		} else {
			return null;
		}
	}

	public static String fileMd5(String filePath) {
		String value = null;
		FileInputStream in = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(new File(filePath));
			// Reads the file in 2 KB chunks; a missing file or a read error yields null, and the
			// stream is closed in the finally.
			byte[] buffer = new byte[2048];

			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}

			byte[] digestBytes = digest.digest();
			StringBuffer sb = new StringBuffer();

			for (len = 0; len < digestBytes.length; ++len) {
				int tmp = digestBytes[len] & 255;
				String tmpStr = Integer.toHexString(tmp);
				if (tmpStr.length() == 1) {
					sb.append("0");
				}

				sb.append(tmpStr);
			}

			value = sb.toString();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return value;
	}

	public static String crc32(byte[] buffer) {
		return buffer != null && buffer.length != 0 ? crc32(buffer, 0, buffer.length) : null;
	}

	/**
	 * Swaps the first two 10-byte blocks of the file in place.
	 */
	private static File swapHeader(File oldFile) {
		if (oldFile != null && oldFile.exists()) {
			RandomAccessFile raf = null;

			try {
				int headSize = 10;
				int headerReadSize = 10;
				raf = new RandomAccessFile(oldFile, "rw");
				byte[] tailBuffer = new byte[headerReadSize];
				byte[] headBuffer = new byte[headSize];
				// The write lengths are the byte counts actually read (none at the end of the file),
				// so only files of at least 20 bytes get a pure swap of bytes 0–9 and 10–19.
				int tailBufferSize = raf.read(tailBuffer);
				int headerBufferSize = raf.read(headBuffer);
				raf.seek(0L);
				// For a 15-byte file the first read gets 10 bytes and the second gets 5, so the
				// file becomes the old bytes 10–14 followed by 0–9.
				raf.write(headBuffer, 0, Math.max(headerBufferSize, 0));
				raf.write(tailBuffer, 0, Math.max(tailBufferSize, 0));
				return oldFile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} else {
			return null;
		}
	}

	public static byte[] base64Decode(String encoded) {
		byte[] contents = null;

		try {
			// Flag 0 is Base64.DEFAULT; malformed input is caught and gives null.
			contents = Base64.decode(encoded, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contents;
	}

	public static byte[] xorEncode(byte[] data) {
		byte k2 = 106;

		// Each output byte keys the next, starting from a fixed seed; the array is changed in
		// place and also returned.
		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) (data[i] ^ k2);
			k2 = data[i];
		}

		return data;
	}

	public static File addTempSuffixPath(String filePath) {
		File file = new File(filePath);
		return addTempSuffix(file);
	}

	public static File restoreFromTempPath(String filePath) {
		File file = new File(filePath);
		return restoreFromTemp(file);
	}

	public static String base64Encode(byte[] content) {
		String encoded = null;

		try {
			encoded = Base64.encodeToString(content, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encoded;
	}

	public static byte[] sha256(byte[] input) {
		byte[] bytes = input;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(input);
			// If SHA-256 is unavailable, the input array is returned unchanged.
			bytes = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	public static byte[] xorDecode(byte[] data) {
		byte seed = 106;

		for (int i = 0; i < data.length; ++i) {
			data[i] = (byte) (data[i] ^ seed);
			// Chains on the previous output byte, using the same loop as xorEncode.
			seed = data[i];
		}

		return data;
	}
}
