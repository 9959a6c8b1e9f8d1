/*
 * Same bits | m | e layout as RSArefPublicKey, with both fields sized from
 * GlobalData.ExRSAref_MAX_LEN.
 */
package com.quatetix.device.bean;

/**
 * 扩展RSA公钥结构(2048位以上): bits | m[512] | e[512]
 */
public class ExRSArefPublicKey extends RSArefPublicKey {

	public ExRSArefPublicKey() {
		super(GlobalData.ExRSAref_MAX_LEN, 0, new byte[0], new byte[0]);
	}

	public ExRSArefPublicKey(int bits, byte[] m, byte[] e) {
		super(GlobalData.ExRSAref_MAX_LEN, bits, m, e);
	}
}
