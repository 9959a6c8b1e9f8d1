/*
 * Holds an SM2 signature as r followed by s, each right-aligned in a
 * GlobalData.ECCref_MAX_LEN-byte field, with no bit-count header.
 */
package com.quatetix.device.bean;

import com.quatetix.device.crypto.CryptoException;
import com.quatetix.util.Bytes;

import java.nio.ByteBuffer;

/**
 * SM2签名值结构: r[32] | s[32]
 */
public class SM2refSignature {
	private byte[] r;
	private byte[] s;

	public SM2refSignature() {
		this(new byte[0], new byte[0]);
	}

	public SM2refSignature(byte[] r, byte[] s) {
		this.r = Bytes.fit(r, GlobalData.ECCref_MAX_LEN);
		this.s = Bytes.fit(s, GlobalData.ECCref_MAX_LEN);
	}

	public int size() {
		return r.length + s.length;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(size()).put(r).put(s).array();
	}

	public void decode(byte[] data) throws CryptoException {
		if (data.length != size()) {
			throw new CryptoException("SM2签名数据长度错误( " + data.length + " )");
		}
		// The length check above guarantees both reads succeed. The arrays are filled in place, so
		// earlier getR or getS results see the new values.
		ByteBuffer.wrap(data).get(r).get(s);
	}

	public byte[] getR() {
		return r;
	}

	public byte[] getS() {
		return s;
	}
}
