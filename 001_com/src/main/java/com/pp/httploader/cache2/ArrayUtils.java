/*
 * Static helpers for arrays: allocation sizes rounded to a power of two minus 12 bytes, UTF-8
 * conversion, prefix and membership checks, and an Object array copy that keeps the source array's
 * element type.
 */
package com.pp.httploader.cache2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class ArrayUtils {
    private ArrayUtils() {/* cannot be instantiated */
    }

    public static int idealByteArraySize(int need) {
        return idealSize(need);
    }

    public static int idealShortArraySize(int need) {
        // The typed variants turn the element count into bytes, round that, then divide back:
        // idealIntArraySize(10) asks idealSize(40), gets 52 and returns 13.
        int size = idealSize(need * 2);
        return size / 2;
    }

    public static int idealCharArraySize(int need) {
        int size = idealSize(need * 2);
        return size / 2;
    }

    public static int idealIntArraySize(int need) {
        int size = idealSize(need * 4);
        return size / 4;
    }

    public static int idealFloatArraySize(int need) {
        int size = idealSize(need * 4);
        return size / 4;
    }

    public static int idealReferenceArraySize(int need) {
        // Each reference is counted as 4 bytes.
        int size = idealSize(need * 4);
        return size / 4;
    }

    public static int idealLongArraySize(int need) {
        int size = idealSize(need * 8);
        return size / 8;
    }

    public static int idealSize(int need) {
        // Returns the first value 2^i - 12, for i from 4 to 31, that is at least need: need 10
        // skips 4 and returns 20. Any need of 4 or less, negatives included, gives 4, and a need
        // above every threshold comes back unchanged.
        for (int i = 4; i < 32; i++)
            if (need <= (1 << i) - 12)
                return (1 << i) - 12;
        return need;
    }

    public static String toUtf8String(byte[] bytes) {
        String out = null;
        try {
            // Null only if the platform lacks UTF-8; a null array throws.
            out = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    public static byte[] toUtf8Bytes(String phUri) {
        byte[] out = null;
        try {
            // Null only if UTF-8 is unsupported; a null string throws.
            out = phUri.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    public static boolean prefixEquals(byte[] data1, byte[] data2, int size) {
        // The same reference, including two nulls, counts as equal before any length check.
        if (data1 == data2) {
            return true;
        }

        if (data1 == null || data2 == null) {
            return false;
        }

        // A size past either array's end gives false; size 0 with two non-null arrays gives true.
        if (data1.length < size || data2.length < size) {
            return false;
        }

        for (int i = 0; i < size; i++) {
            if (data1[i] != data2[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(int[] array, int target) {
        boolean isContain = false;
        // A null array throws from the for-each loop.
        for (int e : array) {
            if (e == target) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public static boolean containsObject(Object[] array, Object target) {
        boolean isContain = false;
        for (Object e : array) {
            // A null element matches only a null target; otherwise equals decides.
            if (e == null ? target == null : target != null && e.equals(target)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Returns a new array with the same elements as the first {@code newLength}
     * elements of {@code original}, which may have a different length.
     *
     * @throws NullPointerException
     *             if {@code original == null}
     * @throws NegativeArraySizeException
     *             if {@code newLength < 0}
     */
    public static Object[] copyOf(Object[] original, int newLength) {
        if (original == null) {
            throw new NullPointerException("original == null");
        }
        if (newLength < 0) {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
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

        // end may pass the source length, and the slots beyond it stay null. E.g. length 3, start
        // 1, end 5: the result has length 4, two elements are copied and the last two are null.
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        // The new array has the source's runtime component type, so a String[] input gives back a
        // String[].
        Object[] result = (Object[]) Array.newInstance(original.getClass()
                .getComponentType(), resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }
}
