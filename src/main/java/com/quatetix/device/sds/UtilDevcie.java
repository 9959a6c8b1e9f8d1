/*
 * Validates and names symmetric algorithm codes by looking both bytes up in parallel code and name
 * tables, and names key-pair types.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

/**
 * 设备实现共用的算法与密钥类型检查
 */
public class UtilDevcie {
	// 对称算法标识的高位字节为分组算法, 低位字节为工作模式
	private static final int[] CIPHER_CODES = { 0x01, 0x02, 0x04, 0x08, 0x20 };
	/**
	 * Index-aligned with CIPHER_CODES, so both tables must change together; the same holds for
	 * MODE_CODES and MODE_NAMES.
	 */
	private static final String[] CIPHER_NAMES = { "SM1", "SSF33", "AES", "3DES", "SM4" };
	private static final int[] MODE_CODES = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20 };
	private static final String[] MODE_NAMES = { "ECB", "CBC", "CFB", "OFB", "MAC", "CTR" };

	private static int indexOf(int[] codes, int code) {
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == code) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isSymmetric(int algo) {
		// Bits above 16 must be zero and both bytes must be listed; for example, 0x2002 passes and
		// toAlgoName gives SM4_CBC.
		return algo >>> 16 == 0 && indexOf(CIPHER_CODES, algo >> 8) >= 0 && indexOf(MODE_CODES, algo & 0xFF) >= 0;
	}

	/**
	 * 检查对称算法标识; ECB以外的模式需要与分组等长的IV(3DES为8字节, 其余16字节)
	 */
	public void checkAlgoAndIV(int algo, byte[] iv) throws CryptoException {
		if (!isSymmetric(algo)) {
			throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algo) + " )");
		}
		int blockLen = (algo >> 8) == 0x08 ? 8 : 16;
		// Worked cases: 0x0801 needs no IV, 0x0802 needs 8 bytes, and 0x2010 (SM4 with the MAC
		// mode code) still needs 16.
		if ((algo & 0xFF) != 0x01 && (iv == null || iv.length != blockLen)) {
			throw new CryptoException(toAlgoName(algo) + "算法的IV长度必须为" + blockLen + "字节");
		}
	}

	public String toAlgoName(int algo) {
		if (!isSymmetric(algo)) {
			return "0x" + Integer.toHexString(algo);
		}
		return CIPHER_NAMES[indexOf(CIPHER_CODES, algo >> 8)] + "_" + MODE_NAMES[indexOf(MODE_CODES, algo & 0xFF)];
	}

	public String toKpName(int kpType) {
		// Any value other than GlobalData.KEY_TYPE_SIGN is named as the encryption pair.
		return kpType == GlobalData.KEY_TYPE_SIGN ? "签名密钥对" : "加密密钥对";
	}
}
