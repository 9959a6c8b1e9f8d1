/*
 * Holds an SM2 private key as a 4-byte bit count followed by d, right-aligned in a field of
 * GlobalData.ECCref_MAX_LEN bytes.
 */
package com.quatetix.device.bean;

import com.quatetix.device.crypto.CryptoException;
import com.quatetix.util.Bytes;

import java.nio.ByteBuffer;

/**
 * SM2私钥结构: bits | d[32]
 */
public class SM2refPrivateKey {
	private int bits;
	private byte[] d;

	public SM2refPrivateKey() {
		this(0, new byte[0]);
	}

	public SM2refPrivateKey(int bits, byte[] d) {
		this.bits = bits;
		// A 33-byte d carrying a leading sign byte, as BigInteger.toByteArray can produce, loses
		// that byte when the field is 32 bytes.
		this.d = Bytes.fit(d, GlobalData.ECCref_MAX_LEN);
	}

	public int size() {
		return 4 + d.length;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(size()).putInt(bits).put(d).array();
	}

	public void decode(byte[] data) throws CryptoException {
		if (data.length != size()) {
			throw new CryptoException("SM2私钥数据长度错误( " + data.length + " )");
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		bits = buf.getInt();
		buf.get(d);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getD() {
		return d;
	}
}
