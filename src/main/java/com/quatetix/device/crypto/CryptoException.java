/*
 * Checked failure type for device operations, carrying either a message or an underlying cause.
 */
package com.quatetix.device.crypto;

/**
 * 密码设备操作异常
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
