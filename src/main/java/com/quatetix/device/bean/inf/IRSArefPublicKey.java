/*
 * Common view of standard and extended RSA public keys for code that accepts either.
 */
package com.quatetix.device.bean.inf;

import com.quatetix.device.crypto.CryptoException;

/**
 * RSA公钥结构: bits | m | e
 */
public interface IRSArefPublicKey {

	int getBits();

	byte[] getM();

	byte[] getE();

	int size();

	byte[] encode();

	void decode(byte[] data) throws CryptoException;
}
