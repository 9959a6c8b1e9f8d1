/*
 * Holds an RSA private key as a 4-byte bit count plus eight fixed-width byte fields, encoded and
 * decoded back to back in big-endian order. The field widths are fixed at construction and decide
 * both size and the only length decode accepts.
 */
package com.quatetix.device.bean;

import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.util.Bytes;

import java.nio.ByteBuffer;

/**
 * RSA私钥结构(不超过2048位): bits | m[256] | e[256] | d[256] | prime1[128] | prime2[128] | pexp1[128] |
 * pexp2[128] | coef[128], 数值在字段内右对齐
 */
public class RSArefPrivateKey implements IRSArefPrivateKey {
	private int bits;
	/**
	 * Index order is m, e, d, prime1, prime2, pexp1, pexp2, coef, matching the getters and the
	 * encoded order.
	 */
	private byte[][] fields;

	public RSArefPrivateKey() {
		this(GlobalData.RSAref_MAX_LEN, 0, new byte[8][0]);
	}

	public RSArefPrivateKey(int bits, byte[] m, byte[] e, byte[] d, byte[] prime1, byte[] prime2, byte[] pexp1,
			byte[] pexp2, byte[] coef) {
		this(GlobalData.RSAref_MAX_LEN, bits, new byte[][] { m, e, d, prime1, prime2, pexp1, pexp2, coef });
	}

	/**
	 * values依次为m, e, d, prime1, prime2, pexp1, pexp2, coef; 前三项长len, 其余长len/2
	 */
	protected RSArefPrivateKey(int len, int bits, byte[][] values) {
		this.bits = bits;
		fields = new byte[8][];
		for (int i = 0; i < 8; i++) {
			// Bytes.fit right-aligns each value: with len 256, a 2048-bit modulus given as 257
			// bytes with a leading zero drops that byte, while a 128-byte prime is stored as is.
			fields[i] = Bytes.fit(values[i], i < 3 ? len : len / 2);
		}
	}

	public int size() {
		// Example with len 256: 4 + 3 * 256 + 5 * 128 = 1412.
		int size = 4;
		for (byte[] field : fields) {
			size += field.length;
		}
		return size;
	}

	public byte[] encode() {
		ByteBuffer buf = ByteBuffer.allocate(size()).putInt(bits);
		for (byte[] field : fields) {
			buf.put(field);
		}
		return buf.array();
	}

	public void decode(byte[] data) throws CryptoException {
		if (data.length != size()) {
			throw new CryptoException("RSA私钥数据长度错误( " + data.length + " )");
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		bits = buf.getInt();
		// Fields are filled in place, so an extended key must be decoded into an
		// ExRSArefPrivateKey to accept the longer data.
		for (byte[] field : fields) {
			buf.get(field);
		}
	}

	public int getBits() {
		return bits;
	}

	public byte[] getM() {
		return fields[0];
	}

	public byte[] getE() {
		return fields[1];
	}

	public byte[] getD() {
		return fields[2];
	}

	public byte[] getPrime1() {
		return fields[3];
	}

	public byte[] getPrime2() {
		return fields[4];
	}

	public byte[] getPexp1() {
		return fields[5];
	}

	public byte[] getPexp2() {
		return fields[6];
	}

	public byte[] getCoef() {
		return fields[7];
	}
}
