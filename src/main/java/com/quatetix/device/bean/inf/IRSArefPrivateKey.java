package com.quatetix.device.bean.inf;

import com.quatetix.device.crypto.CryptoException;

/**
 * RSA私钥结构: bits | m | e | d | prime1 | prime2 | pexp1 | pexp2 | coef
 */
public interface IRSArefPrivateKey {

	int getBits();

	byte[] getM();

	byte[] getE();

	byte[] getD();

	byte[] getPrime1();

	byte[] getPrime2();

	byte[] getPexp1();

	byte[] getPexp2();

	byte[] getCoef();

	int size();

	byte[] encode();

	void decode(byte[] data) throws CryptoException;
}
