/*
 * Converts between byte arrays and uppercase two-digit hex text, and gzips or ungzips whole byte
 * arrays in memory. fromHex builds each byte through hexPairToByte. The two gzip methods are
 * independent of the hex ones and share no state. They report any failure by printing the stack
 * trace and returning null.
 */
package com.app.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字节数据编解码工具。
 * 提供Hex字符串与字节数组的互转，以及GZip压缩/解压缩功能。
 */
public class ByteCodec {

	/**
	 * 将两个十六进制字符编码为一个字节。
	 * 高四位为str1的值，低四位为str2的值。
	 *
	 * @param str1 高四位字符（0-F）
	 * @param str2 低四位字符（0-F）
	 * @return 编码后的字节
	 */
	private static byte hexPairToByte(String str1, String str2)
	{
		Byte byte1 = Byte.decode("0x" + str1 );
		Byte byte2 = Byte.decode("0x" + str2);
		// byte1 holds 0..15, so shifting it by 4 places it in the high nibble; e.g. "A","5" gives
		// 0xA0|0x05 = 0xA5, which casts to the byte -91.
		return (byte)((byte1<<4)|byte2);
	} 
	/**
	 * 将字节数组转换为大写十六进制字符串。
	 * 每个字节转换为两位十六进制字符。
	 *
	 * @param b 待转换的字节数组
	 * @return 十六进制字符串，null或空数组返回空字符串
	 */
	public static String toHex(byte[] b) {
		if (b == null || b.length == 0) return "";

		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// 提取单字节低8位，避免Java byte有符号导致的负数十六进制显示
			int unsignedValue = b[i] & 0xFF;
			String hex = Integer.toHexString(unsignedValue);

			// 单字节需要补零凑满2位
			if (hex.length() == 1) {
				sb.append('0');
			}

			sb.append(hex);
		}

		// Integer.toHexString emits lowercase, so the whole string is uppercased once at the end;
		// e.g. {0x0F, -1} becomes "0f" + "ff" and then "0FFF".
		return sb.toString().toUpperCase();
	}
	
	/**
	 * 将大写十六进制字符串转换为字节数组。
	 * 每两个字符解释为一个字节的十六进制值。
	 *
	 * @param hexString 十六进制字符串
	 * @return 解码后的字节数组，null或空字符串返回null
	 */
	public static byte[] fromHex(String hexString) {
		if (hexString == null || hexString.length() == 0) return null;

		// Integer division halves the length, so an odd trailing character is ignored; e.g. "ABC"
		// yields the single byte 0xAB. A non-hex character makes Byte.decode throw
		// NumberFormatException, which propagates to the caller.
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < result.length; i++){
			result[i] = hexPairToByte(hexString.substring(i*2,i*2+1),hexString.substring(i*2+1,i*2 +2));
		}
		return result;
	}
	
	/**
	 * GZip压缩字节数组。
	 *
	 * @param input 待压缩的原始字节数组
	 * @return 压缩后的字节数组，压缩过程出错返回null
	 */
	public static byte[] gzipCompress(byte[] input) {
		byte[] result = null;

		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(os);

			gos.write(input);
			gos.flush();

			// close finishes the gzip stream and writes its trailer, so toByteArray has to follow
			// it or the output would be incomplete.
			gos.close();
			result = os.toByteArray();
			os.close();

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	private static final int BUFF_LEN = 8192;
	
	/**
	 * GZip解压缩字节数组。
	 *
	 * @param data 已压缩的字节数据
	 * @return 解压缩后的原始字节数组，解压过程出错返回null
	 */
	public static final byte[] gzipDecompress(byte[] data) {
		byte[] result = null;
		GZIPInputStream gis = null;
		ByteArrayOutputStream bos = null;
		try {
			gis = new GZIPInputStream(new ByteArrayInputStream(data));
			// The size is only an initial capacity and the buffer grows as the loop writes. A null
			// data array fails earlier, in the ByteArrayInputStream constructor, and is caught, so
			// the method returns null.
			bos = new ByteArrayOutputStream(data.length / 2);
			byte[] bytes = new byte[BUFF_LEN];
			int cnt;
			while ((cnt = gis.read(bytes, 0, bytes.length)) != -1) {
				bos.write(bytes, 0, cnt);
			}
			result = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (gis != null) {
				try {
					gis.close();
				} catch (IOException e) {
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

}
