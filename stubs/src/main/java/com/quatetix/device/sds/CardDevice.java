/*
 * Index-based RSA and SM2 methods turn (index, type) into a slot, fetch the stored pair with find,
 * and delegate to the key-based overloads; those overloads call BouncyCastle inside run. KEKs are
 * stored by index alone. Imports overwrite the same slot. getKeyStatus maps slots back with (slot
 * + 1) / 2, so slots 3 and 4 both give index 2. genKCV encrypts eight zero bytes with 3DES_ECB
 * under the stored KEK.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.DeviceInfo;
import com.quatetix.device.bean.ExRSArefPrivateKey;
import com.quatetix.device.bean.ExRSArefPublicKey;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.bean.inf.IRSArefPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.util.Bytes;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.SM2KeyExchange;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePrivateParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePublicParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;

/**
 * 密码卡的替身(stand-in): 本机没有密码卡, 这里用BouncyCastle以软件完成每个运算. RSA与SM2密钥对按
 * (索引, 密钥类型)保存在内存中, 对称密钥(KEK)按索引保存, 进程结束即丢失. RSA为无填充的模幂运算, 公钥指数65537;
 * SM2使用sm2p256v1曲线, 签名和验签都把32字节数据当作消息; 对称算法为SM4, AES, 3DES的ECB/CBC/CFB/OFB/CTR,
 * 不填充. SM1, SSF33与MAC模式没有公开实现, 不支持.
 */
public class CardDevice extends UtilDevcie implements ISDSCrypto {
	private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private final SecureRandom random = new SecureRandom();
	// 密钥槽号: 加密密钥对为2n, 签名密钥对为2n-1, 与密码机的导入槽号相同
	private final Map<Integer, RSArefKeyPair> rsaKeys = new ConcurrentSkipListMap<Integer, RSArefKeyPair>();
	private final Map<Integer, SM2refKeyPair> sm2Keys = new ConcurrentSkipListMap<Integer, SM2refKeyPair>();
	private final Map<Integer, byte[]> keks = new ConcurrentSkipListMap<Integer, byte[]>();

	private static int slot(int kpIndex, int kpType) {
		return kpType == GlobalData.KEY_TYPE_ENC ? 2 * kpIndex : 2 * kpIndex - 1;
	}

	private static <T> T find(Map<Integer, T> keys, int key, int kpIndex) throws CryptoException {
		T value = keys.get(key);
		if (value == null) {
			throw new CryptoException("密钥不存在( " + kpIndex + " )");
		}
		return value;
	}

	/**
	 * 运算中BouncyCastle抛出的异常一律转为CryptoException
	 */
	private static <T> T run(Callable<T> operation) throws CryptoException {
		try {
			return operation.call();
		} catch (CryptoException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CryptoException("密码卡运算错误: " + ex.getMessage());
		}
	}

	public byte[] generateRandom(int randSize) throws CryptoException {
		if (randSize < 1) {
			throw new CryptoException("需要产生的随机数太短(" + randSize + ")");
		}
		byte[] rnd = new byte[randSize];
		random.nextBytes(rnd);
		return rnd;
	}

	public DeviceInfo getDeviceInfo() throws CryptoException {
		return new DeviceInfo("stand-in", "SoftCard", "00000001", 1, 1,
				new int[] { GlobalData.SGD_RSA | GlobalData.SGD_SM2, 0 }, 0x2C00,
				GlobalData.SGD_SM3 | GlobalData.SGD_SHA1 | GlobalData.SGD_SHA256, GlobalData.MAX_BUFFER_SIZE);
	}

	public IRSArefPublicKey getRSAPublicKey(int kpIndex, int kpType) throws CryptoException {
		return find(rsaKeys, slot(kpIndex, kpType), kpIndex).getPublicKey();
	}

	public RSArefKeyPair generateRSAKeyPair(int modulus) throws CryptoException {
		if (modulus < 1024 || modulus > GlobalData.ExRSAref_MAX_BITS || modulus % 128 != 0) {
			throw new CryptoException("非法的RSA密钥模长( " + modulus + " )");
		}
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, modulus, 80));
		RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) generator.generateKeyPair().getPrivate();
		byte[] m = k.getModulus().toByteArray();
		byte[] e = k.getPublicExponent().toByteArray();
		byte[][] crt = { k.getExponent().toByteArray(), k.getP().toByteArray(), k.getQ().toByteArray(),
				k.getDP().toByteArray(), k.getDQ().toByteArray(), k.getQInv().toByteArray() };
		if (modulus <= GlobalData.RSAref_MAX_BITS) {
			return new RSArefKeyPair(new RSArefPublicKey(modulus, m, e),
					new RSArefPrivateKey(modulus, m, e, crt[0], crt[1], crt[2], crt[3], crt[4], crt[5]));
		}
		return new RSArefKeyPair(new ExRSArefPublicKey(modulus, m, e),
				new ExRSArefPrivateKey(modulus, m, e, crt[0], crt[1], crt[2], crt[3], crt[4], crt[5]));
	}

	/**
	 * 无填充RSA: 数据作为整数须小于模数, 结果右对齐到模长
	 */
	private static byte[] rsa(int bits, byte[] modulus, byte[] exponent, byte[] data) throws CryptoException {
		BigInteger n = new BigInteger(1, modulus);
		BigInteger x = new BigInteger(1, data);
		if (x.compareTo(n) >= 0) {
			throw new CryptoException("运算数据不小于RSA模数");
		}
		byte[] y = x.modPow(new BigInteger(1, exponent), n).toByteArray();
		return Bytes.fit(y, (bits + 7) / 8);
	}

	public byte[] rsaPrivateKeyOperation(int kpIndex, int kpType, byte[] plain) throws CryptoException {
		return rsaPrivateKeyOperation(find(rsaKeys, slot(kpIndex, kpType), kpIndex).getPrivateKey(), plain);
	}

	public byte[] rsaPublicKeyOperation(int kpIndex, int kpType, byte[] cipher) throws CryptoException {
		return rsaPublicKeyOperation(getRSAPublicKey(kpIndex, kpType), cipher);
	}

	public byte[] rsaPublicKeyOperation(IRSArefPublicKey rsaPubKey, byte[] cipher) throws CryptoException {
		return rsa(rsaPubKey.getBits(), rsaPubKey.getM(), rsaPubKey.getE(), cipher);
	}

	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey rsaPriKey, byte[] plain) throws CryptoException {
		return rsa(rsaPriKey.getBits(), rsaPriKey.getM(), rsaPriKey.getD(), plain);
	}

	public SM2refPublicKey getSM2PublicKey(int kpIndex, int kpType) throws CryptoException {
		return find(sm2Keys, slot(kpIndex, kpType), kpIndex).getPublicKey();
	}

	public SM2refKeyPair generateSM2KeyPair(int modulus) throws CryptoException {
		if (modulus != 256) {
			throw new CryptoException("非法的SM2密钥模长( " + modulus + " )");
		}
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(SM2_DOMAIN, random));
		AsymmetricCipherKeyPair kp = generator.generateKeyPair();
		ECPoint q = ((ECPublicKeyParameters) kp.getPublic()).getQ().normalize();
		return new SM2refKeyPair(
				new SM2refPublicKey(256, q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()),
				new SM2refPrivateKey(256, ((ECPrivateKeyParameters) kp.getPrivate()).getD().toByteArray()));
	}

	private static ECPublicKeyParameters sm2Public(SM2refPublicKey key) {
		ECPoint q = SM2_DOMAIN.getCurve().createPoint(new BigInteger(1, key.getX()), new BigInteger(1, key.getY()));
		return new ECPublicKeyParameters(q, SM2_DOMAIN);
	}

	private static ECPrivateKeyParameters sm2Private(SM2refPrivateKey key) {
		return new ECPrivateKeyParameters(new BigInteger(1, key.getD()), SM2_DOMAIN);
	}

	public byte[] sm2Decrypt(int kpIndex, int kpType, SM2refCipher cipher) throws CryptoException {
		return sm2Decrypt(find(sm2Keys, slot(kpIndex, kpType), kpIndex).getPrivateKey(), cipher);
	}

	public byte[] sm2Decrypt(final SM2refPrivateKey refPrivateKey, final SM2refCipher cipher) throws CryptoException {
		return run(() -> {
			// 还原为 04 | x | y | M | C 的C1C3C2格式
			int len = cipher.getCLength();
			byte[] in = ByteBuffer.allocate(97 + len).put((byte) 4).put(cipher.getX()).put(cipher.getY())
					.put(cipher.getM()).put(cipher.getC(), 0, len).array();
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			engine.init(false, sm2Private(refPrivateKey));
			return engine.processBlock(in, 0, in.length);
		});
	}

	public SM2refCipher sm2Encrypt(int kpIndex, int kpType, byte[] plain) throws CryptoException {
		return sm2Encrypt(getSM2PublicKey(kpIndex, kpType), plain);
	}

	public SM2refCipher sm2Encrypt(final SM2refPublicKey refPublicKey, final byte[] plain) throws CryptoException {
		if (plain.length > GlobalData.ECCref_MAX_CIPHER_LEN) {
			throw new CryptoException("明文数据太长不支持( " + plain.length + " )");
		}
		return run(() -> {
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			engine.init(true, new ParametersWithRandom(sm2Public(refPublicKey), random));
			byte[] out = engine.processBlock(plain, 0, plain.length);
			return new SM2refCipher(Arrays.copyOfRange(out, 1, 33), Arrays.copyOfRange(out, 33, 65),
					Arrays.copyOfRange(out, 65, 97), plain.length, Arrays.copyOfRange(out, 97, out.length));
		});
	}

	public SM2refSignature sm2Sign(int kpIndex, int kpType, byte[] hash) throws CryptoException {
		return sm2Sign(find(sm2Keys, slot(kpIndex, kpType), kpIndex).getPrivateKey(), hash);
	}

	public SM2refSignature sm2Sign(final SM2refPrivateKey refPrivateKey, final byte[] hash) throws CryptoException {
		return run(() -> {
			SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
			signer.init(true, new ParametersWithRandom(sm2Private(refPrivateKey), random));
			signer.update(hash, 0, hash.length);
			byte[] rs = signer.generateSignature();
			return new SM2refSignature(Arrays.copyOfRange(rs, 0, 32), Arrays.copyOfRange(rs, 32, 64));
		});
	}

	public boolean sm2Verify(int kpIndex, int kpType, byte[] hash, SM2refSignature sig) throws CryptoException {
		return sm2Verify(getSM2PublicKey(kpIndex, kpType), hash, sig);
	}

	public boolean sm2Verify(final SM2refPublicKey refPublicKey, final byte[] hash, final SM2refSignature sig)
			throws CryptoException {
		return run(() -> {
			SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
			signer.init(false, sm2Public(refPublicKey));
			signer.update(hash, 0, hash.length);
			return signer.verifySignature(sig.encode());
		});
	}

	/**
	 * 对称运算; 算法名来自GlobalData的标识, 如SM4_CBC
	 */
	private byte[] symmetric(final int mode, final int algo, final byte[] key, final byte[] iv, final byte[] data)
			throws CryptoException {
		checkAlgoAndIV(algo, iv);
		final String[] name = toAlgoName(algo).replace("3DES", "DESede").split("_");
		if (name[0].equals("SM1") || name[0].equals("SSF33") || name[1].equals("MAC")) {
			throw new CryptoException("不支持的算法类型( 0x" + Integer.toHexString(algo) + " )");
		}
		return run(() -> {
			Cipher cipher = Cipher.getInstance(name[0] + "/" + name[1] + "/NoPadding", BC);
			if (name[1].equals("ECB")) {
				cipher.init(mode, new SecretKeySpec(key, name[0]));
			} else {
				cipher.init(mode, new SecretKeySpec(key, name[0]), new IvParameterSpec(iv));
			}
			return cipher.doFinal(data);
		});
	}

	public byte[] encrypt(int algo, byte[] key, byte[] iv, byte[] plain) throws CryptoException {
		return symmetric(Cipher.ENCRYPT_MODE, algo, key, iv, plain);
	}

	public byte[] decrypt(int algo, byte[] key, byte[] iv, byte[] cipher) throws CryptoException {
		return symmetric(Cipher.DECRYPT_MODE, algo, key, iv, cipher);
	}

	public byte[] encrypt(int algo, int kpIndex, byte[] iv, byte[] plain) throws CryptoException {
		return symmetric(Cipher.ENCRYPT_MODE, algo, find(keks, kpIndex, kpIndex), iv, plain);
	}

	public byte[] decrypt(int algo, int kpIndex, byte[] iv, byte[] cipher) throws CryptoException {
		return symmetric(Cipher.DECRYPT_MODE, algo, find(keks, kpIndex, kpIndex), iv, cipher);
	}

	public void rsaImportKeyPair(int kpIndex, int kpType, IRSArefPublicKey rsaPubKey, IRSArefPrivateKey rsaPriKey)
			throws CryptoException {
		rsaKeys.put(slot(kpIndex, kpType), new RSArefKeyPair(rsaPubKey, rsaPriKey));
	}

	public void sm2ImportKeyPair(int kpIndex, int kpType, SM2refPublicKey sm2PubKey, SM2refPrivateKey sm2PriKey)
			throws CryptoException {
		sm2Keys.put(slot(kpIndex, kpType), new SM2refKeyPair(sm2PubKey, sm2PriKey));
	}

	/**
	 * SM2密钥协商: 本方静态密钥为kpIndex号加密密钥对, role为1时本方是发起方, 否则是响应方
	 */
	public byte[] keyAgreement_SM2(final int role, int kpIndex, SM2refPublicKey ownTmpPubKey,
			final SM2refPrivateKey ownTmpPriKey, final SM2refPublicKey opPubKey, final SM2refPublicKey opTmpPubKey,
			final int keybits, final byte[] ownId, final byte[] opId) throws CryptoException {
		final SM2refPrivateKey own = find(sm2Keys, slot(kpIndex, GlobalData.KEY_TYPE_ENC), kpIndex).getPrivateKey();
		return run(() -> {
			SM2KeyExchange exchange = new SM2KeyExchange();
			exchange.init(new ParametersWithID(
					new SM2KeyExchangePrivateParameters(role == 1, sm2Private(own), sm2Private(ownTmpPriKey)), ownId));
			return exchange.calculateKey(keybits, new ParametersWithID(
					new SM2KeyExchangePublicParameters(sm2Public(opPubKey), sm2Public(opTmpPubKey)), opId));
		});
	}

	/**
	 * 已使用的RSA, ECC密钥对索引或KEK索引, 升序
	 */
	public int[] getKeyStatus(int type) throws CryptoException {
		TreeSet<Integer> indexes = new TreeSet<Integer>();
		if (type == GlobalData.KEY_TYPE_KEK) {
			indexes.addAll(keks.keySet());
		} else if (type == GlobalData.KEY_TYPE_RSA || type == GlobalData.KEY_TYPE_ECC) {
			for (int slot : (type == GlobalData.KEY_TYPE_RSA ? rsaKeys : sm2Keys).keySet()) {
				indexes.add((slot + 1) / 2);
			}
		} else {
			throw new CryptoException("不支持的密钥类型:" + type);
		}
		int[] status = new int[indexes.size()];
		int i = 0;
		for (int index : indexes) {
			status[i++] = index;
		}
		return status;
	}

	public void inputKEK(int kpIndex, byte[] kek) throws CryptoException {
		if (kek == null) {
			throw new CryptoException("密钥为空");
		}
		keks.put(kpIndex, kek.clone());
	}

	public byte[] genKCV(int kpIndex) throws CryptoException {
		return encrypt(GlobalData.SGD_3DES_ECB, kpIndex, new byte[8], new byte[8]);
	}
}
