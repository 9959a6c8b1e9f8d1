/*
 * Declares the full operation set of a cryptographic device: random data, device information, RSA
 * and SM2 key generation, import and use, symmetric encryption, SM2 key agreement and key-status
 * queries. Many key operations come in pairs: one names a key held by the device through kpIndex
 * and usually kpType, the other takes the key structure itself. Every method reports failure by
 * throwing CryptoException.
 */
package com.quatetix.device.crypto;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.bean.inf.IRSArefPublicKey;

/**
 * 密码设备接口, 由密码机(HSMDevice)和密码卡(CardDevice)实现
 */
public interface ISDSCrypto {

	byte[] generateRandom(int randSize) throws CryptoException;

	/**
	 * The result is a DeviceInfo, whose decode accepts only the 100-byte record.
	 */
	DeviceInfo getDeviceInfo() throws CryptoException;

	IRSArefPublicKey getRSAPublicKey(int kpIndex, int kpType) throws CryptoException;

	/**
	 * Returns both halves through RSArefKeyPair, whose interface types let an implementation hand
	 * back standard or extended structures.
	 */
	RSArefKeyPair generateRSAKeyPair(int modulus) throws CryptoException;

	byte[] rsaPrivateKeyOperation(int kpIndex, int kpType, byte[] plain) throws CryptoException;

	byte[] rsaPublicKeyOperation(int kpIndex, int kpType, byte[] cipher) throws CryptoException;

	byte[] rsaPublicKeyOperation(IRSArefPublicKey rsaPubKey, byte[] cipher) throws CryptoException;

	byte[] rsaPrivateKeyOperation(IRSArefPrivateKey rsaPriKey, byte[] plain) throws CryptoException;

	SM2refPublicKey getSM2PublicKey(int kpIndex, int kpType) throws CryptoException;

	SM2refKeyPair generateSM2KeyPair(int modulus) throws CryptoException;

	/**
	 * The cipher argument carries its own valid length in getCLength, since its C buffer is
	 * fixed-size and zero-padded.
	 */
	byte[] sm2Decrypt(int kpIndex, int kpType, SM2refCipher cipher) throws CryptoException;

	byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher cipher) throws CryptoException;

	SM2refCipher sm2Encrypt(int kpIndex, int kpType, byte[] plain) throws CryptoException;

	SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] plain) throws CryptoException;

	SM2refSignature sm2Sign(int kpIndex, int kpType, byte[] hash) throws CryptoException;

	SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] hash) throws CryptoException;

	boolean sm2Verify(int kpIndex, int kpType, byte[] hash, SM2refSignature sig) throws CryptoException;

	boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] hash, SM2refSignature sig) throws CryptoException;

	/**
	 * Overloaded on the second argument: a byte[] supplies the key directly, and an int selects a
	 * stored key by index.
	 */
	byte[] encrypt(int algo, byte[] key, byte[] iv, byte[] plain) throws CryptoException;

	byte[] decrypt(int algo, byte[] key, byte[] iv, byte[] cipher) throws CryptoException;

	byte[] encrypt(int algo, int kpIndex, byte[] iv, byte[] plain) throws CryptoException;

	byte[] decrypt(int algo, int kpIndex, byte[] iv, byte[] cipher) throws CryptoException;

	/**
	 * Import methods return nothing, so success is signalled only by the absence of a
	 * CryptoException.
	 */
	void rsaImportKeyPair(int kpIndex, int kpType, IRSArefPublicKey rsaPubKey, IRSArefPrivateKey rsaPriKey)
			throws CryptoException;

	void sm2ImportKeyPair(int kpIndex, int kpType, SM2refPublicKey sm2PubKey, SM2refPrivateKey sm2PriKey)
			throws CryptoException;

	byte[] keyAgreement_SM2(int role, int kpIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keybits, byte[] ownId, byte[] opId)
			throws CryptoException;

	int[] getKeyStatus(int type) throws CryptoException;

	void inputKEK(int kpIndex, byte[] kek) throws CryptoException;

	byte[] genKCV(int kpIndex) throws CryptoException;
}
