/*
 * Checked exception that carries only a message and no cause.
 */
package com.quatetix.device.socket;

/**
 * 套接字重连后仍然失败
 */
public class SocketRepairException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketRepairException(String message) {
		super(message);
	}
}
