/*
 * Static helpers for the collections code: element counts rounded up by computeArraySize, UTF-8
 * conversion between strings and bytes, copies that keep the array's runtime type, and simple
 * matching and search. Each typed size method scales the count to bytes, rounds that with
 * computeArraySize, then divides back to elements.
 */
package com.pp.statlogger.collections;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class ArrayUtils {
	public static int computeBaseArraySize(int n) {
		return computeArraySize(n);
    }

    public static int computeShortArraySize(int n) {
    	return computeArraySize(n * 2) / 2;
    }
    
    public static int computeCharArraySize(int n) {
    	return computeArraySize(n * 2) / 2;
    }
    
    public static int computeIntArraySize(int n) {
    	// For example n = 10 gives 40 bytes, which rounds to 52, so the result is 13 ints.
    	return computeArraySize(n * 4) / 4;
    }
    
    public static int computeFloatArraySize(int n) {
    	return computeArraySize(n * 4) / 4;
    }

    public static int computeLongArraySize(int n) {
    	return computeArraySize(n * 8) / 8;
    }
    
    public static int computeDoubleArraySize(int n) {
    	return computeArraySize(n * 8) / 8;
    }
    
	// rounds n up to the next (2^k - 12); unchanged if none fits
	public static int computeArraySize( int n ) {
	    // Tries 2^4 - 12 = 4 upward: n = 20 stops at 32 - 12 = 20 and stays 20, n = 21 moves on to
	    // 64 - 12 = 52, and any n of 4 or less, negatives included, becomes 4.
	    for (int i = 4; i < 32; i++)
	        if (n <= (1 << i) - 12) {
	            n = (1 << i) - 12;
	            break;
	        }
	    return n;
	}
	
	private ArrayUtils() {
	}
	
	public static byte[] stringToBytes(String string) {
		byte[] bytes = null;
		try {
			// A null string throws NullPointerException here; the catch only leaves null behind,
			// and UTF-8 is a charset every Java platform must support.
			bytes = string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static String bytesToString(byte[] bytes) {
		String string = null;
		try {
			// A null array throws NullPointerException rather than reaching the catch.
			string = new String(bytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return string;
	}
	
	public static Object[] copyOf(Object[] original, int newLength) {

        if (original == null) {
            throw new NullPointerException("original == null");
        }
        if (newLength < 0) {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
        // Copies from index 0, so a newLength past original.length pads the tail with nulls: 3
        // elements copied to length 5 end in two nulls.
        return copyOfRange(original, 0, newLength);
    
	}
	
	public static Object[] copyOfRange(Object[] original, int start, int end) {

        int originalLength = original.length;
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        // end may exceed the source length; copyLength stops at the source end and the rest of the
        // result stays null.
        int copyLength = Math.min(resultLength, originalLength - start);
        // Array.newInstance keeps the runtime component type, so a String[] input yields a
        // String[] that callers can cast back.
        Object[] result = (Object[]) Array
                .newInstance(original.getClass().getComponentType(), resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    
	}
	
	public static boolean regionMatches(byte[] bytes,byte[] bytes2,int length) {
		boolean result = true;
		// The same reference, including both null, counts as a match without looking at length.
		if(bytes==bytes2) {
			result = true;
        } else {
            if (bytes == null || bytes2 == null || bytes.length< length || bytes2.length < length) {
            	result = false;
            } else {
                // Only the first length bytes are compared; the loop runs on after a mismatch, but
                // result stays false once set.
                for (int i = 0; i < length; i++) {
                    if (bytes[i] != bytes2[i]) {
                        result = false;
                    }
                }
            }
        }
        return result;
	}
	
	public static boolean containsInt(int[] ints, int v) {
		// A null array throws NullPointerException from the loop.
		for (int i : ints) {
			if(i==v) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean containsObject(Object[] objects, Object o) {
		for (Object object : objects) {
			// A null entry matches only a null o; otherwise equals on the stored entry decides.
			if(object==null ? o==null : (o != null && object.equals(o))) {
				return true;
			}
		}
		return false;
	}
}
