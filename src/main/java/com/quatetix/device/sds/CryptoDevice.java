/*
 * Wraps another ISDSCrypto and forwards every call to it with the same arguments, returning its
 * result unchanged. No checks, conversions or exception handling happen here. CryptoException and
 * runtime exceptions from the wrapped device reach the caller as thrown, and any thread-safety or
 * connection handling is that of the wrapped object.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.bean.inf.IRSArefPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;

/**
 * 工厂返回给调用者的设备, 每个调用都交给所包装的密码机或密码卡
 */
public class CryptoDevice implements ISDSCrypto {
	/**
	 * Set once in the constructor and never replaced. A null value is accepted here and only
	 * fails, with NullPointerException, on the first forwarded call.
	 */
	private final ISDSCrypto device;

	public CryptoDevice(ISDSCrypto device) {
		this.device = device;
	}

	public byte[] generateRandom(int randSize) throws CryptoException {
		// Argument validation, including a zero or negative size, is left entirely to the wrapped
		// device.
		return device.generateRandom(randSize);
	}

	public DeviceInfo getDeviceInfo() throws CryptoException {
		return device.getDeviceInfo();
	}

	public IRSArefPublicKey getRSAPublicKey(int kpIndex, int kpType) throws CryptoException {
		return device.getRSAPublicKey(kpIndex, kpType);
	}

	public RSArefKeyPair generateRSAKeyPair(int modulus) throws CryptoException {
		// The pair is returned exactly as the wrapped device built it; nothing is copied here.
		return device.generateRSAKeyPair(modulus);
	}

	public byte[] rsaPrivateKeyOperation(int kpIndex, int kpType, byte[] plain) throws CryptoException {
		// The kpIndex and kpType overloads address a key stored in the device. The overloads below
		// that take key objects pass those structures to the device instead.
		return device.rsaPrivateKeyOperation(kpIndex, kpType, plain);
	}

	public byte[] rsaPublicKeyOperation(int kpIndex, int kpType, byte[] cipher) throws CryptoException {
		return device.rsaPublicKeyOperation(kpIndex, kpType, cipher);
	}

	public byte[] rsaPublicKeyOperation(IRSArefPublicKey rsaPubKey, byte[] cipher) throws CryptoException {
		// Java picks this overload at compile time when the first argument is an IRSArefPublicKey,
		// which covers both the standard and the extended key classes.
		return device.rsaPublicKeyOperation(rsaPubKey, cipher);
	}

	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey rsaPriKey, byte[] plain) throws CryptoException {
		return device.rsaPrivateKeyOperation(rsaPriKey, plain);
	}

	public SM2refPublicKey getSM2PublicKey(int kpIndex, int kpType) throws CryptoException {
		return device.getSM2PublicKey(kpIndex, kpType);
	}

	public SM2refKeyPair generateSM2KeyPair(int modulus) throws CryptoException {
		return device.generateSM2KeyPair(modulus);
	}

	public byte[] sm2Decrypt(int kpIndex, int kpType, SM2refCipher cipher) throws CryptoException {
		// The cipher object is passed by reference, so any change the wrapped device makes to it
		// is visible to the caller.
		return device.sm2Decrypt(kpIndex, kpType, cipher);
	}

	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher cipher) throws CryptoException {
		return device.sm2Decrypt(refPrivateKey, cipher);
	}

	public SM2refCipher sm2Encrypt(int kpIndex, int kpType, byte[] plain) throws CryptoException {
		return device.sm2Encrypt(kpIndex, kpType, plain);
	}

	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] plain) throws CryptoException {
		return device.sm2Encrypt(refPublicKey, plain);
	}

	public SM2refSignature sm2Sign(int kpIndex, int kpType, byte[] hash) throws CryptoException {
		return device.sm2Sign(kpIndex, kpType, hash);
	}

	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] hash) throws CryptoException {
		return device.sm2Sign(refPrivateKey, hash);
	}

	public boolean sm2Verify(int kpIndex, int kpType, byte[] hash, SM2refSignature sig) throws CryptoException {
		return device.sm2Verify(kpIndex, kpType, hash, sig);
	}

	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] hash, SM2refSignature sig) throws CryptoException {
		return device.sm2Verify(refPublicKey, hash, sig);
	}

	public byte[] encrypt(int algo, byte[] key, byte[] iv, byte[] plain) throws CryptoException {
		// Both encrypt overloads share the first argument; the compiler chooses by the second, a
		// byte[] key or an int key index.
		return device.encrypt(algo, key, iv, plain);
	}

	public byte[] decrypt(int algo, byte[] key, byte[] iv, byte[] cipher) throws CryptoException {
		return device.decrypt(algo, key, iv, cipher);
	}

	public byte[] encrypt(int algo, int kpIndex, byte[] iv, byte[] plain) throws CryptoException {
		return device.encrypt(algo, kpIndex, iv, plain);
	}

	public byte[] decrypt(int algo, int kpIndex, byte[] iv, byte[] cipher) throws CryptoException {
		return device.decrypt(algo, kpIndex, iv, cipher);
	}

	public void rsaImportKeyPair(int kpIndex, int kpType, IRSArefPublicKey rsaPubKey, IRSArefPrivateKey rsaPriKey)
			throws CryptoException {
		// void methods forward without a return value, so success is known only because no
		// exception was thrown.
		device.rsaImportKeyPair(kpIndex, kpType, rsaPubKey, rsaPriKey);
	}

	public void sm2ImportKeyPair(int kpIndex, int kpType, SM2refPublicKey sm2PubKey, SM2refPrivateKey sm2PriKey)
			throws CryptoException {
		device.sm2ImportKeyPair(kpIndex, kpType, sm2PubKey, sm2PriKey);
	}

	public byte[] keyAgreement_SM2(int role, int kpIndex, SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey,
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, int keybits, byte[] ownId, byte[] opId)
			throws CryptoException {
		// All nine arguments are passed in their declared order. Swapping same-typed arguments
		// such as ownId and opId would still compile, so the order here must match the interface.
		return device.keyAgreement_SM2(role, kpIndex, ownTmpPubKey, ownTmpPriKey, opPubKey, opTmpPubKey, keybits,
				ownId, opId);
	}

	public int[] getKeyStatus(int type) throws CryptoException {
		return device.getKeyStatus(type);
	}

	public void inputKEK(int kpIndex, byte[] kek) throws CryptoException {
		// kek is forwarded as given; nothing here copies or clears it.
		device.inputKEK(kpIndex, kek);
	}

	public byte[] genKCV(int kpIndex) throws CryptoException {
		return device.genKCV(kpIndex);
	}
}
