/*
 * Pairs an SM2 public key with its private key; both references are stored as passed, without null
 * checks.
 */
package com.quatetix.device.bean;

/**
 * SM2密钥对
 */
public class SM2refKeyPair {
	private SM2refPublicKey publicKey;
	private SM2refPrivateKey privateKey;

	public SM2refKeyPair(SM2refPublicKey publicKey, SM2refPrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public SM2refPublicKey getPublicKey() {
		return publicKey;
	}

	public SM2refPrivateKey getPrivateKey() {
		return privateKey;
	}
}
