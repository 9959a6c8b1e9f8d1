/*
 * Builds one command frame with a process-wide task number assigned at construction.
 */
package com.quatetix.device.socket.bean;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 命令请求: totalLength | cmd | taskSN | params, 整数为4字节大端序
 */
public class Request {
	// 进程内的任务序号计数器
	private static final AtomicInteger taskCounter = new AtomicInteger();

	private final int cmd;
	private final int nTaskSN;
	private final byte[] params;

	public Request(int cmd) {
		this(cmd, new byte[0]);
	}

	public Request(int cmd, byte[] params) {
		this.cmd = cmd;
		this.params = params;
		// Numbers start at 1 and wrap to negative after Integer.MAX_VALUE requests.
		this.nTaskSN = taskCounter.incrementAndGet();
	}

	public byte[] encode() {
		// The length field counts the 12-byte header too: 8 bytes of params give 20.
		return ByteBuffer.allocate(12 + params.length).putInt(12 + params.length).putInt(cmd).putInt(nTaskSN)
				.put(params).array();
	}

	public int getnTaskSN() {
		return nTaskSN;
	}

	/**
	 * 导入密钥对和导入密钥加密密钥需要同步到会话中的每台密码机
	 */
	public boolean forSync() {
		return cmd == 0x0004000F || cmd == 0x00040012;
	}
}
