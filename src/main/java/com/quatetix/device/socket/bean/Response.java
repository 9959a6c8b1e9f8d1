/*
 * Parses one reply buffer: the leading length is read and discarded, then come the task number,
 * the error code and the remaining bytes as data.
 */
package com.quatetix.device.socket.bean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * 命令响应: totalLength | taskSN | errorCode | data, 整数为4字节大端序
 */
public class Response {
	private final int taskSN;
	private final int errorCode;
	private final byte[] data;

	public Response(byte[] buffer) {
		ByteBuffer buf = ByteBuffer.wrap(buffer);
		// Buffers shorter than 12 bytes throw BufferUnderflowException here or on the next two
		// reads.
		buf.getInt();
		taskSN = buf.getInt();
		errorCode = buf.getInt();
		data = new byte[buf.remaining()];
		buf.get(data);
	}

	public int getTaskSN() {
		return taskSN;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * 错误码的十六进制形式; 出错时设备在数据中给出原因
	 */
	public String getErrorInfo() {
		String info = "0x" + Integer.toHexString(errorCode);
		// Error code 0 always gives just "0x0", even when data is present.
		if (errorCode != 0 && data.length > 0) {
			info += " " + new String(data, StandardCharsets.UTF_8);
		}
		return info;
	}
}
