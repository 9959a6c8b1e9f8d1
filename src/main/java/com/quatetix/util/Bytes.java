/*
 * Converts between 4-byte big-endian integers and byte arrays, and fits values into fixed-width
 * fields.
 */
package com.quatetix.util;

/**
 * 字节数组与整数之间的转换, 整数一律为4字节大端序
 */
public class Bytes {

	public static byte[] int2bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int bytes2int(byte[] data) {
		return bytes2int(data, 0);
	}

	public static int bytes2int(byte[] data, int offset) {
		// Masking with 0xFF stops sign extension, so byte 0x80 adds 128 rather than -128.
		return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
				| (data[offset + 3] & 0xFF);
	}

	public static byte[] subbytes(byte[] data, int offset, int len) {
		byte[] sub = new byte[len];
		System.arraycopy(data, offset, sub, 0, len);
		return sub;
	}

	/**
	 * 将数值右对齐放入len字节的定长字段, 多出的高位字节(如符号字节)被舍去
	 */
	public static byte[] fit(byte[] value, int len) {
		byte[] field = new byte[len];
		int n = Math.min(value.length, len);
		// Example: {0x01} with len 3 gives {0, 0, 0x01}; {0x00, 0xAB, 0xCD} with len 2 gives
		// {0xAB, 0xCD}.
		System.arraycopy(value, value.length - n, field, len - n, n);
		return field;
	}
}
