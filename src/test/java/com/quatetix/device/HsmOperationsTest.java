/*
 * Opens one device from a temp ini against a stub holding an RSA pair, an SM2 pair and KEK 1. It
 * checks each operation both with keys held by the device and with keys passed in. The device is
 * static and shared, so keys imported in one test stay for the others. Each test therefore imports
 * to its own index (RSA 2, SM2 3, KEKs 4 and 6), and keyStatusAndKek checks membership rather than
 * an exact list, so test order does not matter.
 */
package com.quatetix.device;

import static com.quatetix.HsmFixture.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatetix.HsmFixture;
import com.quatetix.device.bean.ExRSArefPublicKey;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.inf.IRSArefPublicKey;
import com.quatetix.device.crypto.ISDSCrypto;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 每个ISDSCrypto运算经SDSFactory.getInstance(path)与HsmStub完成; 密钥1号在任意服务下, 101即服务"1"的1号
 */
public class HsmOperationsTest {
	private static HsmFixture hsm;
	private static ISDSCrypto device;

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HsmFixture("rsa:1:1152", "sm2:1", "kek:1");
		File ini = HsmFixture.writeConfig(File.createTempFile("hsm", ".ini"), 20000, hsm);
		device = SDSFactory.getInstance(ini.getPath());
	}

	@AfterClass
	public static void stop() throws Exception {
		hsm.close();
	}

	/**
	 * Bytes count up 1, 2, 3 and wrap through the byte cast. For any nonzero length the first byte
	 * is 1, so the value stays below a modulus whose top bit is set.
	 */
	private static byte[] data(int len) {
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = (byte) (i + 1);
		}
		return data;
	}


	@Test
	public void randomAndDeviceInfo() throws Exception {
		byte[] r1 = device.generateRandom(32);
		assertEquals(32, r1.length);
		assertFalse(Arrays.equals(r1, device.generateRandom(32)));
		assertEquals(GlobalData.MAX_BUFFER_SIZE, device.getDeviceInfo().getBufferSize());
	}

	@Test
	public void rsaOperations() throws Exception {
		// 144 bytes matches the 1152-bit modulus, since 1152 / 8 = 144.
		IRSArefPublicKey internal = device.getRSAPublicKey(101, 2);
		assertEquals(1152, internal.getBits());
		assertArrayEquals(data(144), device.rsaPublicKeyOperation(internal, device.rsaPrivateKeyOperation(101, 2, data(144))));

		// 2048位以内为RSAref结构, 以上为ExRSAref结构
		RSArefKeyPair kp = device.generateRSAKeyPair(1024);
		assertFalse(kp.getPublicKey() instanceof ExRSArefPublicKey);
		byte[] sig = device.rsaPrivateKeyOperation(kp.getPrivateKey(), data(128));
		// Recomputes sig^e mod n outside the device, which shows the private operation is raw RSA
		// without padding.
		BigInteger n = new BigInteger(1, kp.getPublicKey().getM());
		assertEquals(new BigInteger(1, data(128)), new BigInteger(1, sig).modPow(new BigInteger(1, kp.getPublicKey().getE()), n));
		assertArrayEquals(data(128), device.rsaPublicKeyOperation(kp.getPublicKey(), sig));

		// 导入为2号签名密钥对后, 内部运算与外送私钥运算结果相同
		device.rsaImportKeyPair(2, 2, kp.getPublicKey(), kp.getPrivateKey());
		assertArrayEquals(kp.getPublicKey().getM(), device.getRSAPublicKey(102, 2).getM());
		// Raw RSA is deterministic, so the imported key must give the very same signature bytes.
		assertArrayEquals(sig, device.rsaPrivateKeyOperation(102, 2, data(128)));
		assertArrayEquals(data(128), device.rsaPublicKeyOperation(102, 2, sig));

		RSArefKeyPair ex = device.generateRSAKeyPair(4096);
		assertTrue(ex.getPublicKey() instanceof ExRSArefPublicKey);
		// 4096 / 8 = 512 bytes.
		assertArrayEquals(data(512), device.rsaPublicKeyOperation(ex.getPublicKey(), device.rsaPrivateKeyOperation(ex.getPrivateKey(), data(512))));
	}

	@Test
	public void sm2Operations() throws Exception {
		byte[] plain = data(136);
		// 136 bytes is accepted here, while 137 is refused in argumentChecksBeforeTheDevice.
		SM2refCipher internal = device.sm2Encrypt(101, 1, plain);
		assertEquals(136, internal.getCLength());
		assertArrayEquals(plain, device.sm2Decrypt(101, 1, internal));
		SM2refSignature signed = device.sm2Sign(101, 2, data(32));
		assertTrue(device.sm2Verify(device.getSM2PublicKey(101, 2), data(32), signed));

		SM2refKeyPair kp = device.generateSM2KeyPair(256);
		assertArrayEquals(plain, device.sm2Decrypt(kp.getPrivateKey(), device.sm2Encrypt(kp.getPublicKey(), plain)));
		SM2refSignature sig = device.sm2Sign(kp.getPrivateKey(), data(32));
		assertTrue(device.sm2Verify(kp.getPublicKey(), data(32), sig));

		device.sm2ImportKeyPair(3, 1, kp.getPublicKey(), kp.getPrivateKey());
		assertArrayEquals(kp.getPublicKey().getX(), device.getSM2PublicKey(103, 1).getX());
		assertTrue(device.sm2Verify(103, 1, data(32), sig));
		assertArrayEquals(plain, device.sm2Decrypt(kp.getPrivateKey(), device.sm2Encrypt(103, 1, plain)));

		// Cloning keeps sig intact. Flipping the lowest bit of the last S byte must make
		// verification throw rather than return false.
		byte[] s = sig.getS().clone();
		s[31] ^= 1;
		String refused = error(() -> device.sm2Verify(kp.getPublicKey(), data(32), new SM2refSignature(sig.getR(), s)));
		assertTrue(refused, refused.contains("验签失败"));
	}

	@Test
	public void symmetricAndKcv() throws Exception {
		// GB/T 32907 SM4 test vector
		byte[] key = new BigInteger("0123456789abcdeffedcba9876543210", 16).toByteArray();
		assertEquals("681edf34d206965e86b3e94f536e4246",
				new BigInteger(1, device.encrypt(GlobalData.SGD_SM4_ECB, key, null, key)).toString(16));
		byte[] iv = data(16);
		// 48 bytes are three whole AES blocks.
		byte[] cipher = device.encrypt(GlobalData.SGD_AES_CBC, key, iv, data(48));
		assertArrayEquals(data(48), device.decrypt(GlobalData.SGD_AES_CBC, key, iv, cipher));

		// OFB works as a stream, so 40 bytes, which is not a multiple of 16, still round-trip.
		byte[] internal = device.encrypt(GlobalData.SGD_SM4_OFB, 1, iv, data(40));
		assertArrayEquals(data(40), device.decrypt(GlobalData.SGD_SM4_OFB, 1, iv, internal));

		// KCV: 16字节KEK(K1K2, 即三重DES的K1K2K1)对8个零字节的3DES_ECB加密
		device.inputKEK(4, key);
		// copyOf pads to 24 bytes with zeros, then the first 8 key bytes overwrite bytes 16 to 23,
		// giving K1 K2 K1.
		byte[] k1k2k1 = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k1k2k1, 16, 8);
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1k2k1, "DESede"));
		assertArrayEquals(des.doFinal(new byte[8]), device.genKCV(4));
	}

	@Test
	public void keyStatusAndKek() throws Exception {
		assertEquals(1, device.getKeyStatus(GlobalData.KEY_TYPE_RSA)[0]);
		assertEquals(1, device.getKeyStatus(GlobalData.KEY_TYPE_ECC)[0]);
		device.inputKEK(6, data(16));
		int[] keks = device.getKeyStatus(GlobalData.KEY_TYPE_KEK);
		// binarySearch needs an ascending array. KEK 1 comes from the stub and KEK 6 from this
		// test, while KEK 4 from symmetricAndKcv may also be present.
		assertTrue(Arrays.toString(keks), Arrays.binarySearch(keks, 1) >= 0 && Arrays.binarySearch(keks, 6) >= 0);
	}

	@Test
	public void argumentChecksBeforeTheDevice() throws Exception {
		assertTrue(error(() -> device.generateRandom(0)).contains("太短"));
		assertTrue(error(() -> device.generateRandom(8193)).contains("太长"));
		assertTrue(error(() -> device.generateRSAKeyPair(1100)).contains("非法的RSA密钥模长"));
		assertTrue(error(() -> device.generateRSAKeyPair(4224)).contains("非法的RSA密钥模长"));
		assertTrue(error(() -> device.getRSAPublicKey(101, 3)).contains("非法的密钥类型"));
		assertTrue(error(() -> device.rsaPublicKeyOperation(101, 2, data(100))).contains("运算数据长度不等于公钥模长"));
		assertTrue(error(() -> device.sm2Sign(101, 2, data(31))).contains("签名数据长度错误"));
		assertTrue(error(() -> device.sm2Encrypt(device.getSM2PublicKey(101, 1), data(137))).contains("明文数据太长"));
		assertTrue(error(() -> device.encrypt(0x2020, 1, data(16), data(16))).contains("不支持的算法类型( 0x2020 )"));
		assertTrue(error(() -> device.decrypt(0x120, data(16), data(16), data(16))).contains("不支持的算法类型( 0x120 )"));
		// SM2 key agreement is refused on the HSM path, with a message that points to the card.
		assertTrue(error(() -> device.keyAgreement_SM2(1, 1, null, null, null, null, 128, null, null)).contains("密码卡"));
		// 索引除以100的余数为设备内索引, 余数0被拒绝
		assertTrue(error(() -> device.rsaPrivateKeyOperation(1200, 2, data(144))).contains("非法的密钥序号( 0 )"));
	}

	@Test
	public void deviceErrorReachesTheCaller() throws Exception {
		// Index 109 is service 1, key 9, which the test expects the stub not to hold, so the
		// device's own error text must reach the caller.
		String missing = error(() -> device.rsaPrivateKeyOperation(109, 2, data(144)));
		assertTrue(missing, missing.contains("密钥不存在"));
	}
}
