/*
 * Prints bytes as unsigned uppercase hex pairs, emitting a trimmed line after every sixteenth byte
 * and after the last; empty input prints nothing.
 */
package com.quatetix.util;

/**
 * 以十六进制打印字节数组, 每行16个字节
 */
public class PrintUtil {

	public static void printWithHex(byte[] data) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			line.append(String.format("%02X ", data[i] & 0xFF));
			if (i % 16 == 15 || i == data.length - 1) {
				System.out.println(line.toString().trim());
				line.setLength(0);
			}
		}
	}
}
