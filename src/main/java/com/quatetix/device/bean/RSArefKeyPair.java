/*
 * Pairs a public and a private RSA key through their interfaces, so either the standard or the
 * extended structures can be held.
 */
package com.quatetix.device.bean;

import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.bean.inf.IRSArefPublicKey;

/**
 * RSA密钥对
 */
public class RSArefKeyPair {
	private IRSArefPublicKey publicKey;
	private IRSArefPrivateKey privateKey;

	public RSArefKeyPair(IRSArefPublicKey publicKey, IRSArefPrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public IRSArefPublicKey getPublicKey() {
		return publicKey;
	}

	public IRSArefPrivateKey getPrivateKey() {
		return privateKey;
	}
}
