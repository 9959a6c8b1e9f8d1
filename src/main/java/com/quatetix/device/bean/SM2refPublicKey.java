/*
 * Holds an SM2 public point as a 4-byte bit count and x, y coordinates, each right-aligned in a
 * GlobalData.ECCref_MAX_LEN-byte field, and converts it to and from that byte layout.
 */
package com.quatetix.device.bean;

import com.quatetix.device.crypto.CryptoException;
import com.quatetix.util.Bytes;

import java.nio.ByteBuffer;

/**
 * SM2公钥结构: bits | x[32] | y[32]
 */
public class SM2refPublicKey {
	private int bits;
	private byte[] x;
	private byte[] y;

	public SM2refPublicKey() {
		this(0, new byte[0], new byte[0]);
	}

	public SM2refPublicKey(int bits, byte[] x, byte[] y) {
		this.bits = bits;
		// Short coordinates are zero-padded on the left, so the numeric value is unchanged; decode
		// then expects exactly 4 + 2 * ECCref_MAX_LEN bytes.
		this.x = Bytes.fit(x, GlobalData.ECCref_MAX_LEN);
		this.y = Bytes.fit(y, GlobalData.ECCref_MAX_LEN);
	}

	public int size() {
		return 4 + x.length + y.length;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(size()).putInt(bits).put(x).put(y).array();
	}

	public void decode(byte[] data) throws CryptoException {
		if (data.length != size()) {
			throw new CryptoException("SM2公钥数据长度错误( " + data.length + " )");
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		bits = buf.getInt();
		buf.get(x).get(y);
	}

	public int getBits() {
		return bits;
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}
}
