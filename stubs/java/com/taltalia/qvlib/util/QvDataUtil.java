/*
 * Stand-in for the maker's helper library (qvlib): byte helpers. getBooleanArrayEx splits a byte
 * into its 8 bits, most significant first (index 0 = bit 7), each 0 or 1; ChangeByteOrder
 * reverses an array (so after it, index i is bit i).
 */
package com.taltalia.qvlib.util;

public class QvDataUtil {

    private static QvDataUtil instance;

    public static synchronized QvDataUtil getInstance() {
        if (instance == null) {
            instance = new QvDataUtil();
        }
        return instance;
    }

    public static byte[] getBooleanArrayEx(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((b >> (7 - i)) & 1);
        }
        return bits;
    }

    /** A new array holding the first len bytes of data in reverse order. */
    public byte[] ChangeByteOrder(byte[] data, int len) {
        byte[] reversed = new byte[len];
        for (int i = 0; i < len; i++) {
            reversed[i] = data[len - 1 - i];
        }
        return reversed;
    }
}
