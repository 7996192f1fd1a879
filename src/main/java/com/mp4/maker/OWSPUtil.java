/*
 * Byte helpers for binary media data: little-endian integer reads at an offset, sub-array copies,
 * int and short to byte arrays in either byte order, and scanners for 00 00 01 and 00 00 00 01
 * start codes. getFirstNalu finds where the first unit whose type (low five bits of the byte after
 * the code) is not 9 begins, and getNalLen measures a unit up to the next start code.
 */
package com.mp4.maker;

public class OWSPUtil {

	/**
	 * Reads length bytes least significant first; e.g. bytes 0x34 0x12 give 0x1234. Four bytes
	 * fill the int, so a last byte of 0x80 or more makes the result negative.
	 */
	public static int decodeInt(byte[] data, int pos, int length) {
		int value = 0;
		int k = 0;
		int tem = 0;
		for (int j = pos; j < pos + length; j++) {
			tem = (data[j] & 0x000000ff) << k * 8;
			value = value + tem;
			k++;
		}
		return value;
	}

	public static short decodeShort(byte[] data, int pos, int length) {
		short value = 0;
		int k = 0;
		int tem = 0;
		for (int j = pos; j < pos + length; j++) {
			tem = (data[j] & 0x000000ff) << k * 8;
			value = (short) (value + tem);
			k++;
		}
		return value;
	}
	
	public static byte[] decodeArray(byte[] data, int pos, int len) {
		byte[] BytesVal = new byte[len];
		int j = 0;
		for (int i = pos; i < pos + len; i++, j++) {
			BytesVal[j] = data[i];
		}
		return BytesVal;
	}

	public static int ByteArrayToint(byte[] b) {
		return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16
				| (b[3] & 0xFF) << 24;
	}

	public static int getFirstNalu(byte[] data) {
		int pos = 0;
		boolean condition1 = false;
		boolean condition2 = false;
		byte frameType = 0;
		while (true) {
			// The NAL type after a start code is read at pos + 4, so that byte must exist too.
			if (pos + 4 >= data.length) {
				return data.length;
			}
			byte b1 = data[pos];
			byte b2 = data[pos + 1];
			byte b3 = data[pos + 2];
			byte b4 = data[pos + 3];
			condition1 = b1 == 0 && b2 == 0
					&& b3 == 0 && b4 == 1;
			condition2 = b2 == 0 && b3 == 0
					&& b4 == 1;
			// Whichever code matches, the returned pos sits four bytes before the type byte; for a
			// three-byte code that is the byte just before 00 00 01.
			if (condition1) {
				frameType = (byte) (data[pos + 4] & 0x1f);
				if (frameType != 0x09) {
					return pos;
				}
			} else if (condition2) {
				frameType = (byte) (data[pos + 4] & 0x1f);
				if (frameType != 0x09) {
					return pos;
				}
			}
			pos++;
		}
	}
	
	/**
	 * The scan starts at pos itself, so a start code there yields 0 and callers pass a position
	 * past the current code. With no later code, the rest of the array, data.length - pos, is
	 * returned.
	 */
	public static int getNalLen(byte[] data, int pos) {
		boolean condition1 = false;
		boolean condition2 = false;
		int cur = pos;
		while (true) {
			if (cur + 4 > data.length) {
				return data.length - pos;
			}
			byte b1 = data[cur];
			byte b2 = data[cur + 1];
			byte b3 = data[cur + 2];
			byte b4 = data[cur + 3];
			condition1 = b1 == 0 && b2 == 0
					&& b3 == 0 && b4 == 1;
			condition2 = b2 == 0 && b3 == 0
					&& b4 == 1;
			if (condition1) {
				return cur - pos;
			} else if (condition2) {
				return cur - pos;
			}
			cur++;
		}
	}

	/**
	 * Writes the low byte first: 0x01020304 becomes 04 03 02 01, while LittleEdition below gives
	 * 01 02 03 04.
	 */
	public static byte[] BigEdition(int value) {
		byte[] src = new byte[4];
		src[0] = (byte) (value & 0x000000ff);
		src[1] = (byte) ((value & 0x0000ff00) >> 8);
		src[2] = (byte) ((value & 0x00ff0000) >> 16);
		src[3] = (byte) ((value & 0xff000000) >> 24);
		return src;
	}

	public static byte[] BigEdition(short value) {
		byte[] src = new byte[2];
		src[0] = (byte) (value & 0x000000ff);
		src[1] = (byte) ((value & 0x0000ff00) >> 8);
		return src;
	}

	public static byte[] LittleEdition(int value) {
		byte[] src = new byte[4];
		src[3] = (byte) (value & 0x000000ff);
		src[2] = (byte) ((value & 0x0000ff00) >> 8);
		src[1] = (byte) ((value & 0x00ff0000) >> 16);
		src[0] = (byte) ((value & 0xff000000) >> 24);
		return src;
	}
}
