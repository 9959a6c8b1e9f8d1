/*
 * Holds a public-key and a private-key byte array exactly as passed in, with no length checks and
 * no copying.
 */
package com.quatetix.device.bean;

/**
 * 设备返回的密钥对原始数据
 */
public class ByteKeyPair {
	private byte[] pubKeyData;
	private byte[] priKeyData;

	public ByteKeyPair(byte[] pubKeyData, byte[] priKeyData) {
		this.pubKeyData = pubKeyData;
		this.priKeyData = priKeyData;
	}

	public byte[] getPubKeyData() {
		return pubKeyData;
	}

	public byte[] getPriKeyData() {
		return priKeyData;
	}
}
