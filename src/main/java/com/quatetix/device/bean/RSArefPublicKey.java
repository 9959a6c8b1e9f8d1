/*
 * Holds an RSA public key as bits | m | e, with m and e right-aligned in fixed-width fields.
 * decode checks the length against those widths and fills the fields in place.
 */
package com.quatetix.device.bean;

import com.quatetix.device.bean.inf.IRSArefPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.util.Bytes;

import java.nio.ByteBuffer;

/**
 * RSA公钥结构(不超过2048位): bits | m[256] | e[256], 数值在字段内右对齐
 */
public class RSArefPublicKey implements IRSArefPublicKey {
	private int bits;
	private byte[] m;
	private byte[] e;

	public RSArefPublicKey() {
		this(GlobalData.RSAref_MAX_LEN, 0, new byte[0], new byte[0]);
	}

	public RSArefPublicKey(int bits, byte[] m, byte[] e) {
		this(GlobalData.RSAref_MAX_LEN, bits, m, e);
	}

	protected RSArefPublicKey(int len, int bits, byte[] m, byte[] e) {
		this.bits = bits;
		// A shorter value is zero-padded on the left, and a longer one loses its leading bytes.
		this.m = Bytes.fit(m, len);
		this.e = Bytes.fit(e, len);
	}

	public static int sizeof() {
		// Always sized from RSAref_MAX_LEN, even through ExRSArefPublicKey, so it does not match
		// size() of an extended key.
		return 4 + 2 * GlobalData.RSAref_MAX_LEN;
	}

	public int size() {
		return 4 + m.length + e.length;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(size()).putInt(bits).put(m).put(e).array();
	}

	public void decode(byte[] data) throws CryptoException {
		if (data.length != size()) {
			throw new CryptoException("RSA公钥数据长度错误( " + data.length + " )");
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		bits = buf.getInt();
		buf.get(m).get(e);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getM() {
		return m;
	}

	public byte[] getE() {
		return e;
	}
}
