/*
 * Holds an SM2 ciphertext as fixed-width x, y and M fields, a length L and a fixed-size C buffer,
 * serialized in that order with L as a 4-byte big-endian integer.
 */
package com.quatetix.device.bean;

import com.quatetix.device.crypto.CryptoException;
import com.quatetix.util.Bytes;

import java.nio.ByteBuffer;

/**
 * SM2密文结构: x[32] | y[32] | M[32] | L | C[136], L为C中有效密文的长度
 */
public class SM2refCipher {
	private byte[] x;
	private byte[] y;
	private byte[] M;
	private int L;
	private byte[] C;

	public SM2refCipher() {
		this(new byte[0], new byte[0], new byte[0], 0, new byte[0]);
	}

	public SM2refCipher(byte[] x, byte[] y, byte[] M, int L, byte[] C) {
		this.x = Bytes.fit(x, GlobalData.ECCref_MAX_LEN);
		this.y = Bytes.fit(y, GlobalData.ECCref_MAX_LEN);
		this.M = Bytes.fit(M, GlobalData.ECCref_MAX_LEN);
		// L is stored as given and is not derived from C; a 20-byte ciphertext needs L = 20 from
		// the caller.
		this.L = L;
		// 密文左对齐, 不足部分补零
		this.C = new byte[GlobalData.ECCref_MAX_CIPHER_LEN];
		// Longer input is cut at the buffer size. decode then reads the whole buffer, so only the
		// first getCLength() bytes of getC() carry ciphertext.
		System.arraycopy(C, 0, this.C, 0, Math.min(C.length, this.C.length));
	}

	public int size() {
		return x.length + y.length + M.length + 4 + C.length;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(size()).put(x).put(y).put(M).putInt(L).put(C).array();
	}

	public void decode(byte[] data) throws CryptoException {
		if (data.length != size()) {
			throw new CryptoException("SM2密文数据长度错误( " + data.length + " )");
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.get(x).get(y).get(M);
		L = buf.getInt();
		buf.get(C);
	}

	public byte[] getX() {
		return x;
	}

	public byte[] getY() {
		return y;
	}

	public byte[] getM() {
		return M;
	}

	public int getCLength() {
		return L;
	}

	public byte[] getC() {
		return C;
	}
}
