/*
 * Converts between strings and gzip byte arrays in memory. Every method returns null for null or
 * empty input. On an IOException, decompressWithCharset returns null, while decompress returns
 * whatever had been decoded before the failure, read in the platform default charset. The compress
 * methods likewise return whatever bytes were written before a failure.
 */
package cn.uc.paysdk.lib.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩解压缩
 */
public class GzipUtils {

	/**
	 * Static even though getCharset and setCharset are instance methods, so setting it through any
	 * instance changes it for all. The methods that take a charset parameter use that parameter,
	 * not this field.
	 */
	private static String charset = "utf-8";

	/**
	 * 解压并使用指定字符集
	 * 
	 * @param inputBytes
	 *            压缩数据
	 * @return 解压后的字符串，出错时为null
	 */
	public static String decompressWithCharset(byte[] inputBytes, String charset) {
		String readable = null;
		if (null == inputBytes || inputBytes.length == 0) {
			return readable;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(inputBytes);
		try {
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			// read returns -1 at end of stream; a return of 0 just writes nothing and the loop
			// goes on.
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			gunzip.close();
			// Text is decoded only after the whole stream is read, so a multibyte character split
			// across two 256-byte reads still comes out whole.
			readable = out.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readable;
	}

	/**
	 * 解压
	 * 
	 * @param inputBytes
	 *            压缩数据
	 * @return 解压后的字符串，出错时为已解压的部分
	 */
	public static String decompress(byte[] inputBytes) {
		String readable = null;
		if (null == inputBytes || inputBytes.length == 0) {
			return readable;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(inputBytes);
		try {
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[256];
			int n;
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			gunzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Outside the try, so partial output is still returned after a failure; toString() uses
		// the platform default charset.
		readable = out.toString();
		return readable;
	}

	/**
	 * 压缩 ，使用指定的字符集
	 * 
	 * @param input
	 *            要压缩的数据
	 * @return 压缩后的数据
	 */
	public static byte[] compress(String input, String charset) {
		if (null == input || input.length() == 0) {
			return null;
		}
		ByteArrayOutputStream out;
		byte[] encrypted;
		out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// An unknown charset name throws UnsupportedEncodingException, which is caught here,
			// so the result holds only what the stream had already written.
			gzip.write(input.getBytes(charset));
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		encrypted = out.toByteArray();
		return encrypted;
	}

	/**
	 * 压缩
	 * 
	 * @param input
	 *            要压缩的数据
	 * @return 压缩后的数据
	 */
	public static byte[] compressDefault(String input) {
		if (null == input || input.length() == 0) {
			return null;
		}
		ByteArrayOutputStream out;
		byte[] encrypted;
		out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// getBytes() uses the platform default charset, so this output matches decompress
			// rather than a fixed-charset decode.
			gzip.write(input.getBytes());
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		encrypted = out.toByteArray();
		return encrypted;
	}

	/**
	 * 返回设置的字符集
	 * 
	 * @return
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * 设置使用的字符集
	 * 
	 * @param cs
	 */
	public void setCharset(String cs) {
		charset = cs;
	}

}
