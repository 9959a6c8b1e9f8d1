/*
 * Drives the card path end to end on one ISDSCrypto instance, with swsds.ini deleted from the
 * working directory. The steps run in order: RSA import and raw private and public operations, SM2
 * key agreement and signing, SM4 CBC under a KEK, and key status listing. Each step uses keys
 * stored by earlier ones.
 */
package com.quatetix.device;

import static com.quatetix.HsmFixture.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.HsmFixture;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.crypto.ISDSCrypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * 工作目录中没有swsds.ini时, SDSFactory.getInstance()打开密码卡
 */
public class CardFactoryTest {

	@Test
	public void cardWithoutConfigFile() throws Exception {
		// This removes the file that the other tests write in their own setup, so those tests
		// recreate it rather than rely on it.
		HsmFixture.workingConfig().delete();
		ISDSCrypto card = SDSFactory.getInstance();
		assertTrue(error(() -> card.rsaPrivateKeyOperation(1, 2, new byte[128])).contains("密钥不存在"));

		RSArefKeyPair rsa = card.generateRSAKeyPair(1024);
		card.rsaImportKeyPair(1, 2, rsa.getPublicKey(), rsa.getPrivateKey());
		byte[] data = card.generateRandom(128);
		// A leading byte of 1 keeps the 128-byte value below any 1024-bit modulus, whose top byte
		// is at least 0x80, as raw RSA needs.
		data[0] = 1;
		assertArrayEquals(data, card.rsaPublicKeyOperation(1, 2, card.rsaPrivateKeyOperation(1, 2, data)));

		// 双方的静态密钥为加密密钥对1号和2号, 协商出相同的会话密钥
		SM2refKeyPair a = card.generateSM2KeyPair(256);
		SM2refKeyPair b = card.generateSM2KeyPair(256);
		SM2refKeyPair ta = card.generateSM2KeyPair(256);
		SM2refKeyPair tb = card.generateSM2KeyPair(256);
		card.sm2ImportKeyPair(1, 1, a.getPublicKey(), a.getPrivateKey());
		card.sm2ImportKeyPair(2, 1, b.getPublicKey(), b.getPrivateKey());
		byte[] idA = "ALICE".getBytes(StandardCharsets.UTF_8);
		byte[] idB = "BOB".getBytes(StandardCharsets.UTF_8);
		// Role 1 makes this side the initiator. The responder passes role 0, its own temporary
		// pair, and the peer's keys and IDs in swapped order.
		byte[] ka = card.keyAgreement_SM2(1, 1, ta.getPublicKey(), ta.getPrivateKey(), b.getPublicKey(),
				tb.getPublicKey(), 128, idA, idB);
		byte[] kb = card.keyAgreement_SM2(0, 2, tb.getPublicKey(), tb.getPrivateKey(), a.getPublicKey(),
				ta.getPublicKey(), 128, idB, idA);
		// 128 key bits give 16 bytes.
		assertEquals(16, ka.length);
		assertArrayEquals(ka, kb);
		assertTrue(card.sm2Verify(1, 1, data(32), card.sm2Sign(1, 1, data(32))));

		card.inputKEK(3, ka);
		byte[] iv = new byte[16];
		byte[] cipher = card.encrypt(GlobalData.SGD_SM4_CBC, 3, iv, data(32));
		assertFalse(Arrays.equals(data(32), cipher));
		assertArrayEquals(data(32), card.decrypt(GlobalData.SGD_SM4_CBC, 3, iv, cipher));
		assertEquals(8, card.genKCV(3).length);
		assertArrayEquals(new int[] { 3 }, card.getKeyStatus(GlobalData.KEY_TYPE_KEK));
		assertArrayEquals(new int[] { 1, 2 }, card.getKeyStatus(GlobalData.KEY_TYPE_ECC));
	}

	private static byte[] data(int len) {
		byte[] data = new byte[len];
		Arrays.fill(data, (byte) 7);
		return data;
	}
}
