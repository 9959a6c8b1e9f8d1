/*
 * Reuses the RSArefPrivateKey layout with every field sized from GlobalData.ExRSAref_MAX_LEN; the
 * no-argument form yields zero-filled fields ready for decode.
 */
package com.quatetix.device.bean;

/**
 * 扩展RSA私钥结构(2048位以上): 各字段长度为RSArefPrivateKey的两倍
 */
public class ExRSArefPrivateKey extends RSArefPrivateKey {

	public ExRSArefPrivateKey() {
		super(GlobalData.ExRSAref_MAX_LEN, 0, new byte[8][0]);
	}

	public ExRSArefPrivateKey(int bits, byte[] m, byte[] e, byte[] d, byte[] prime1, byte[] prime2, byte[] pexp1,
			byte[] pexp2, byte[] coef) {
		super(GlobalData.ExRSAref_MAX_LEN, bits, new byte[][] { m, e, d, prime1, prime2, pexp1, pexp2, coef });
	}
}
