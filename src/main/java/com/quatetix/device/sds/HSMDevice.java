/*
 * Exposes a cryptographic device's random, device-info, RSA, SM2, symmetric-cipher and
 * key-management operations by forwarding each call to a static SDSCmd command and turning the raw
 * byte results into bean objects. Most methods first check their arguments, then map the caller's
 * ENC/SIGN key type onto the matching SGD algorithm property, and finally rethrow any
 * CryptoException from the command layer as a new one whose message names the operation and key
 * index. Many operations come in pairs: one addresses a key held in the device by index and passes
 * a null key object, the other takes the key itself and passes index 0. The class keeps no mutable
 * state, so calls need no particular order.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.ByteKeyPair;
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
import com.quatetix.device.sds.cmd.SDSCmd;

/**
 * Argument checks in each method run before its device command, so bad input fails without
 * reaching the device; toKpName, toAlgoName and checkAlgoAndIV are inherited from UtilDevcie.
 */
public class HSMDevice extends UtilDevcie implements ISDSCrypto{	//加密机接口实现类
	private static final boolean racalSupport = true;
	
	/**
	 * Accepts sizes from 1 to 8192 bytes inclusive; zero, negatives and anything above 8192 are
	 * refused before the device is asked, and a device failure is rewrapped with its original
	 * message appended.
	 */
	public byte[] generateRandom(int randSize) throws CryptoException{
		if(randSize < 1){
			throw new CryptoException("需要产生的随机数太短("+randSize+")");
		}
		if(randSize > 8192){
			throw new CryptoException("需要产生的随机数太长("+randSize+")");
		}
		try{
			return SDSCmd.generateRandom(randSize);
		}catch(CryptoException e){
			throw new CryptoException("产生随机数错误: "+ e.getMessage());
		}
	}
	
	public DeviceInfo getDeviceInfo() throws CryptoException{
		try{
			// The device returns a packed byte array that DeviceInfo.decode parses, and a
			// CryptoException from decoding is reported under the same device-info message.
			byte[] returnData = SDSCmd.getDeviceInfo();
			DeviceInfo devInfo = new DeviceInfo();
			devInfo.decode(returnData);
			return devInfo;
		}catch(CryptoException e){
			throw new CryptoException("获取设备信息错误: "+ e.getMessage());
		}
	}
	
	public IRSArefPublicKey getRSAPublicKey(int kpIndex, int kpType) throws CryptoException {
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型( "+ kpType +" )");
		}
		// ENC selects the RSA encryption property and SIGN the signing one; the check above
		// guarantees no other type reaches this line.
		int keyProp = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_RSA_ENC : GlobalData.SGD_RSA_SIGN);
		try{
			byte[] pubkeyData = SDSCmd.exportPublicKey(kpIndex, keyProp);
			IRSArefPublicKey rsaRefKey = null;
			// The returned length decides the layout: a buffer exactly the size of a standard
			// RSArefPublicKey is decoded as one, and any other length is treated as the extended
			// ExRSArefPublicKey structure.
			if(pubkeyData.length == RSArefPublicKey.sizeof()){
				rsaRefKey = new RSArefPublicKey();
			}else{
				rsaRefKey = new ExRSArefPublicKey();
			}
			rsaRefKey.decode(pubkeyData);
			return rsaRefKey;
		}catch(CryptoException e){
			throw new CryptoException("导出RSA("+kpIndex+"号)"+ toKpName(kpType)+ "错误: "+ e.getMessage());
		}
	}
	
	public RSArefKeyPair generateRSAKeyPair(int modulus) throws CryptoException{
		// Modulus must be a multiple of 128 between 1024 and ExRSAref_MAX_BITS; for example 2048
		// passes (16 × 128), 1000 fails the lower bound and 1100 fails the multiple-of-128 test.
		if(modulus < 1024 || modulus > GlobalData.ExRSAref_MAX_BITS || modulus % 128 != 0){
			throw new CryptoException("非法的RSA密钥模长( "+modulus+" )");
		}
		try{
			ByteKeyPair rsaRefBK = SDSCmd.generateKeyPair(modulus, GlobalData.SGD_RSA);
			byte[] pubkeyData = rsaRefBK.getPubKeyData();
			byte[] prikeyData = rsaRefBK.getPriKeyData();
			IRSArefPublicKey rsaRefPublicKey = null;
			IRSArefPrivateKey rsaRefPrivateKey = null;
			// The public key's length picks both classes, so the private key is decoded with the
			// layout matching its public key.
			if(pubkeyData.length == RSArefPublicKey.sizeof()){
				rsaRefPublicKey = new RSArefPublicKey();
				rsaRefPrivateKey = new RSArefPrivateKey();
			}else{
				rsaRefPublicKey = new ExRSArefPublicKey();
				rsaRefPrivateKey = new ExRSArefPrivateKey();
			}
			rsaRefPublicKey.decode(pubkeyData);
			rsaRefPrivateKey.decode(prikeyData);
			return new RSArefKeyPair(rsaRefPublicKey,rsaRefPrivateKey);
		}catch(CryptoException e){
			throw new CryptoException("产生( "+ modulus +"位 )RSA密钥对错误: "+ e.getMessage());
		}
	}
	
	public byte[] rsaPrivateKeyOperation(int kpIndex, int kpType, byte[] plain) throws CryptoException {
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型: "+ kpType);
		}
		if(plain == null){
			throw new CryptoException("运算数据为空");
		}
		int keyprop = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_RSA_ENC : GlobalData.SGD_RSA_SIGN);
		try{
			// A null key object makes the command use the device-held key at kpIndex under the
			// chosen property; no input length check is made on this path.
			return SDSCmd.rsaPrivateKeyOperation(kpIndex, keyprop, null, plain);
		}catch(CryptoException e){
			throw new CryptoException("内部RSA( "+ kpIndex +"号 )私钥运算错误: "+e.getMessage());
		}
	}

	public byte[] rsaPublicKeyOperation(int kpIndex, int kpType, byte[] cipher) throws CryptoException {
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型: "+ kpType);
		}
		if(cipher == null){
			throw new CryptoException("运算数据为空");
		}
		// The stored public key is exported first only to learn its modulus length; if that export
		// fails, the caller sees the export error message rather than the public-operation one.
		IRSArefPublicKey rsaPubKey = this.getRSAPublicKey(kpIndex, kpType);
		// getBits()>>3 converts bits to bytes, so a 2048-bit key needs exactly 256 bytes of input;
		// shorter data is rejected, not left-padded.
		if(rsaPubKey.getBits()>>3 != cipher.length){
			throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( "+(rsaPubKey.getBits()>>3)+":"+cipher.length+" )");
		}
		int keyprop = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_RSA_ENC : GlobalData.SGD_RSA_SIGN);
		try{
			return SDSCmd.rsaPublicKeyOperation(kpIndex, keyprop, null, cipher);
		}catch(CryptoException e){
			throw new CryptoException("内部RSA( "+ kpIndex +"号 )公钥运算错误: "+e.getMessage());
		}
	}

	public byte[] rsaPublicKeyOperation(IRSArefPublicKey rsaPubKey, byte[] cipher) throws CryptoException {
	    if(rsaPubKey == null){
	        throw new CryptoException("公钥为空");
	    }
	    if(cipher == null){
	        throw new CryptoException("运算数据为空");
	    }
	    if(rsaPubKey.getBits()>>3 != cipher.length){
	        throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( "+(rsaPubKey.getBits()>>3)+":"+cipher.length+" )");
	    }
	    try{
	        // Index 0 and property 0 accompany the caller's key object, which the command uses in
	        // place of a stored key.
	        return SDSCmd.rsaPublicKeyOperation(0, 0, rsaPubKey, cipher);
	    }catch(CryptoException e){
	        throw new CryptoException("外送RSA公钥运算错误: "+e.getMessage());
	    }
	}
		
	public byte[] rsaPrivateKeyOperation(IRSArefPrivateKey rsaPriKey, byte[] plain) throws CryptoException {
	    if(rsaPriKey == null){
	        throw new CryptoException("私钥为空");
	    }
	    if(plain == null){
	        throw new CryptoException("运算数据为空");
	    }
	    // The private key's bit length sets the required input size the same way, e.g. 1024 bits
	    // requires exactly 128 bytes.
	    if(rsaPriKey.getBits()>>3 != plain.length){
	        throw new CryptoException("运算数据长度不等于公钥模长, 公钥模长:运算数据( "+(rsaPriKey.getBits()>>3)+":"+plain.length+" )");
	    }
	    try{
	        return SDSCmd.rsaPrivateKeyOperation(0, 0, rsaPriKey, plain);
	    }catch(CryptoException e){
	        throw new CryptoException("外送RSA私钥运算错误: "+e.getMessage());
	    }
	}
	
	public SM2refPublicKey getSM2PublicKey(int kpIndex, int kpType) throws CryptoException{
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型( "+ kpType +" )");
		}
		// Same ENC/SIGN choice as for RSA but mapped to the SM2 properties; the exported bytes are
		// decoded as a single SM2refPublicKey layout with no size test.
		int keyProp = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_SM2_ENC : GlobalData.SGD_SM2_SIGN);
		try{
			byte[] pubkeyData = SDSCmd.exportPublicKey(kpIndex, keyProp);
			SM2refPublicKey sm2refPK = new SM2refPublicKey();
			sm2refPK.decode(pubkeyData);
			return sm2refPK;
		}catch(CryptoException e){
			throw new CryptoException("导出SM2("+kpIndex+"号)"+ toKpName(kpType)+ "错误: "+ e.getMessage());
		}
	}
	
	public SM2refKeyPair generateSM2KeyPair(int modulus) throws CryptoException{
		// Only ECCref_MAX_BITS is accepted, so SM2 generation supports exactly one key size.
		if(modulus != GlobalData.ECCref_MAX_BITS){
			throw new CryptoException("非法的SM2密钥模长( "+modulus+" )");
		}
		try{
			ByteKeyPair sm2RefBK = SDSCmd.generateKeyPair(modulus, GlobalData.SGD_SM2);
			byte[] pubkeyData = sm2RefBK.getPubKeyData();
			byte[] prikeyData = sm2RefBK.getPriKeyData();
			SM2refPublicKey sm2RefPublicKey = new SM2refPublicKey();
			SM2refPrivateKey sm2RefPrivateKey = new SM2refPrivateKey();
			sm2RefPublicKey.decode(pubkeyData);
			sm2RefPrivateKey.decode(prikeyData);
			return new SM2refKeyPair(sm2RefPublicKey,sm2RefPrivateKey);
		}catch(CryptoException e){
			throw new CryptoException("产生( "+ modulus +"位 )SM2密钥对错误: "+ e.getMessage());
		}
	}
	
	public byte[] sm2Decrypt(int kpIndex, int kpType, SM2refCipher cipher) throws CryptoException{
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型( "+ kpType +" )");
		}
		if(cipher == null){
			throw new CryptoException("密文为空");
		}
		int keyprop = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_SM2_ENC : GlobalData.SGD_SM2_SIGN);
		try{
			// Note the argument order: the SM2 commands take the property before the index, unlike
			// the RSA commands.
			return SDSCmd.sm2Decrypt(keyprop, kpIndex, null, cipher);
		}catch(CryptoException e){
			throw new CryptoException("内部SM2( "+ kpIndex +"号 )解密错误: " + e.getMessage());
		}
	}

	public byte[] sm2Decrypt(SM2refPrivateKey refPrivateKey, SM2refCipher cipher) throws CryptoException{
		if(refPrivateKey == null){
			throw new CryptoException("私钥为空");
		}
		if(cipher == null){
			throw new CryptoException("密文为空");
		}
		// With a supplied key the property is fixed to the SM2 signing value and the index to 0,
		// independent of any caller input.
		int keyprop = GlobalData.SGD_SM2_SIGN;
		try{
			return SDSCmd.sm2Decrypt(keyprop, 0, refPrivateKey, cipher);
		}catch(CryptoException e){
			throw new CryptoException("外部SM2解密错误: " + e.getMessage());
		}
	}
	
	public SM2refCipher sm2Encrypt(int kpIndex, int kpType, byte[] plain) throws CryptoException{
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型( "+ kpType +" )");
		}
		if(plain == null){
			throw new CryptoException("明文为空");
		}
		int keyprop = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_SM2_ENC : GlobalData.SGD_SM2_SIGN);
		
		try{
			return SDSCmd.sm2Encrypt(keyprop, kpIndex, null, plain);
		}catch(CryptoException e){
			throw new CryptoException("内部SM2( "+ kpIndex +"号 )加密错误: " + e.getMessage());
		}
	}

	public SM2refCipher sm2Encrypt(SM2refPublicKey refPublicKey, byte[] plain) throws CryptoException{
		if(refPublicKey == null){
			throw new CryptoException("公钥为空");
		}
		if(plain == null){
			throw new CryptoException("明文为空");
		}
		// Plaintext longer than ECCref_MAX_CIPHER_LEN bytes is refused before encryption; the
		// stored-key variant above makes no such check.
		if(plain.length > GlobalData.ECCref_MAX_CIPHER_LEN){
			throw new CryptoException("明文数据太长不支持( "+ plain.length +" )");
		}
		int keyprop = GlobalData.SGD_SM2_SIGN;
		try{
			return SDSCmd.sm2Encrypt(keyprop, 0, refPublicKey, plain);
		}catch(CryptoException e){
			throw new CryptoException("外部SM2加密错误: " + e.getMessage());
		}
	}
	public SM2refSignature sm2Sign(int kpIndex, int kpType, byte[] hash) throws CryptoException{
		if(hash == null){
			throw new CryptoException("签名数据为空");
		}
		// Exactly 32 bytes are required, so callers pass a digest already computed rather than the
		// message; a 20- or 64-byte input is rejected.
		if(hash.length != 32){
			throw new CryptoException("签名数据长度错误( "+ hash.length +" )");
		}
		// No kpType validation precedes this line: ENC selects the SM2 encryption property and
		// every other value falls through to the signing property.
		int keyprop = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_SM2_ENC : GlobalData.SGD_SM2_SIGN);
		try{
			return SDSCmd.sm2Sign(keyprop, kpIndex, null, hash);
		}catch(CryptoException e){
			throw new CryptoException("内部SM2( "+ kpIndex +"号 )签名错误: "+e.getMessage());
		}
	}

	public SM2refSignature sm2Sign(SM2refPrivateKey refPrivateKey, byte[] hash) throws CryptoException{
		if(refPrivateKey == null){
			throw new CryptoException("私钥为空");
		}
		if(hash == null){
			throw new CryptoException("签名数据为空");
		}
		if(hash.length != 32){
			throw new CryptoException("签名数据长度错误( "+ hash.length +" )");
		}
		int keyprop = GlobalData.SGD_SM2_SIGN;
		try{
			return SDSCmd.sm2Sign(keyprop, 0, refPrivateKey, hash);
		}catch(CryptoException e){
			throw new CryptoException("外部SM2签名错误: "+e.getMessage());
		}
	}
	
	public boolean sm2Verify(int kpIndex, int kpType, byte[] hash, SM2refSignature sig) throws CryptoException{
		if(hash == null){
			throw new CryptoException("签名数据为空");
		}
		if(hash.length != 32){
			throw new CryptoException("签名数据长度错误( "+ hash.length +" )");
		}
		if(sig == null){
			throw new CryptoException("签名值为空");
		}
		// As in sm2Sign, only ENC picks the encryption property; any other kpType verifies with
		// the signing property.
		int keyprop = (kpType == GlobalData.KEY_TYPE_ENC ? GlobalData.SGD_SM2_ENC : GlobalData.SGD_SM2_SIGN);
		try{
			return SDSCmd.sm2Verify(keyprop, kpIndex, null, hash, sig);
		}catch(CryptoException e){
			throw new CryptoException("内部SM2( "+ kpIndex +"号 )验签错误: " + e.getMessage());
		}
	}
	
	public boolean sm2Verify(SM2refPublicKey refPublicKey, byte[] hash, SM2refSignature sig) throws CryptoException{
		if(refPublicKey == null){
			throw new CryptoException("公钥为空");
		}
		if(hash == null){
			throw new CryptoException("签名数据为空");
		}
		if(hash.length != 32){
			throw new CryptoException("签名数据长度错误( "+ hash.length +" )");
		}
		if(sig == null){
			throw new CryptoException("签名值为空");
		}
		int keyprop = GlobalData.SGD_SM2_SIGN;
		try{
			return SDSCmd.sm2Verify(keyprop, 0, refPublicKey, hash, sig);
		}catch(CryptoException e){
			throw new CryptoException("外部SM2验签错误: " + e.getMessage());
		}
	}
	
	public byte[] encrypt(int algo, byte[] key, byte[] iv, byte[] plain) throws CryptoException{
		// Counter modes of SM1 and SM4 are rejected first, before the inherited algorithm and IV
		// check runs.
		if(algo == GlobalData.SGD_SM1_CTR || algo == GlobalData.SGD_SM4_CTR){
			throw new CryptoException("不支持的算法类型( 0x"+Integer.toHexString(algo)+" )");
		}
		try{
			// A checkAlgoAndIV failure is rethrown as a new CryptoException carrying only its
			// message, so the original stack trace is not kept.
			checkAlgoAndIV(algo, iv);
		}catch(CryptoException e){
			throw new CryptoException(e.getMessage());
		}
		if(key == null){
			throw new CryptoException("密钥为空");
		}
		if(plain == null){
			throw new CryptoException("明文数据为空");
		}
		
		try{
			// Index 0 together with a non-null key array makes the command use the supplied key
			// rather than a stored one.
			return SDSCmd.encrypt(algo, 0, key, iv, plain);
		}catch(CryptoException e){
			throw new CryptoException("外送对称密钥( "+toAlgoName(algo)+" )加密错误: " + e.getMessage());
		}
	}

	public byte[] decrypt(int algo, byte[] key, byte[] iv, byte[] cipher) throws CryptoException{
		if(algo == GlobalData.SGD_SM1_CTR || algo == GlobalData.SGD_SM4_CTR){
			throw new CryptoException("不支持的算法类型( 0x"+Integer.toHexString(algo)+" )");
		}
		try{
			checkAlgoAndIV(algo, iv);
		}catch(CryptoException e){
			throw new CryptoException(e.getMessage());
		}
		if(key == null){
			throw new CryptoException("密钥为空");
		}
		if(cipher == null){
			throw new CryptoException("密文数据为空");
		}
		
		try{
			// Mirrors the supplied-key encrypt: same CTR exclusion, IV check and index 0, with the
			// algorithm named in the message through toAlgoName.
			return SDSCmd.decrypt(algo, 0, key, iv, cipher);
		}catch(CryptoException e){
			throw new CryptoException("外送对称密钥( "+toAlgoName(algo)+" )解密错误: " + e.getMessage());
		}
	}

	public byte[] encrypt(int algo, int kpIndex, byte[] iv, byte[] plain) throws CryptoException{
		if(algo == GlobalData.SGD_SM1_CTR || algo == GlobalData.SGD_SM4_CTR){
			throw new CryptoException("不支持的算法类型( 0x"+Integer.toHexString(algo)+" )");
		}
		try{
			checkAlgoAndIV(algo, iv);
		}catch(CryptoException e){
			throw new CryptoException(e.getMessage());
		}
		if(plain == null){
			throw new CryptoException("明文数据为空");
		}
		
		try{
			// A null key array makes the command use the symmetric key stored at kpIndex, so there
			// is no key argument to check here.
			return SDSCmd.encrypt(algo, kpIndex, null, iv, plain);
		}
		catch(CryptoException e){
			throw new CryptoException("内部( "+kpIndex+"号 )对称密钥( "+ toAlgoName(algo) +" )加密错误: " + e.getMessage());
		}
	}
	
	public byte[] decrypt(int algo, int kpIndex, byte[] iv, byte[] cipher) throws CryptoException{
		if(algo == GlobalData.SGD_SM1_CTR || algo == GlobalData.SGD_SM4_CTR){
			throw new CryptoException("不支持的算法类型( 0x"+Integer.toHexString(algo)+" )");
		}
		try{
			checkAlgoAndIV(algo, iv);
		}catch(CryptoException e){
			throw new CryptoException(e.getMessage());
		}
		if(cipher == null){
			throw new CryptoException("密文数据为空");
		}
		
		try{
			// Same stored-key path as the indexed encrypt, preceded by the same CTR exclusion and
			// IV check.
			return SDSCmd.decrypt(algo, kpIndex, null, iv, cipher);
		}catch(CryptoException e){
			throw new CryptoException("内部( "+kpIndex+"号 )对称密钥( "+ toAlgoName(algo) +" )解密错误: " + e.getMessage());
		}
	}

	public void rsaImportKeyPair(int kpIndex, int kpType, IRSArefPublicKey rsaPubKey, IRSArefPrivateKey rsaPriKey) throws CryptoException {
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型: "+ kpType);
		}
		if(rsaPubKey == null){
			throw new CryptoException("公钥为空");
		}
		if(rsaPriKey == null){
			throw new CryptoException("私钥为空");
		}
		// Pairs are stored under a combined slot number: ENC pair k goes to 2k and SIGN pair k to
		// 2k-1, so pair 3 lands at 6 for encryption and 5 for signing; the error message shows
		// this converted number, not the caller's index.
		if(kpType == GlobalData.KEY_TYPE_ENC){
			kpIndex *= 2;
		}else{
			kpIndex = 2*kpIndex - 1;
		}
		try{
			// The private key's bit count is sent as the key length, and both keys go down in
			// their encoded byte form.
			SDSCmd.importKeyPair(GlobalData.SGD_RSA, kpIndex, rsaPriKey.getBits(), rsaPubKey.encode(), rsaPriKey.encode());
		}catch(CryptoException e){
			throw new CryptoException("导入RSA( "+ kpIndex +"号 )" + toKpName(kpType) + "错误: " + e.getMessage());
		}
	}
	
	public void sm2ImportKeyPair(int kpIndex, int kpType, SM2refPublicKey sm2PubKey, SM2refPrivateKey sm2PriKey) throws CryptoException {
		if(kpType != GlobalData.KEY_TYPE_ENC && kpType != GlobalData.KEY_TYPE_SIGN){
			throw new CryptoException("非法的密钥类型: "+ kpType);
		}
		if(sm2PubKey == null){
			throw new CryptoException("公钥为空");
		}
		if(sm2PriKey == null){
			throw new CryptoException("私钥为空");
		}
		// Uses the same slot numbering as rsaImportKeyPair, so SM2 pair k also maps to 2k or 2k-1.
		if(kpType == GlobalData.KEY_TYPE_ENC){
			kpIndex *= 2;
		}else{
			kpIndex = 2*kpIndex - 1;
		}
		try{
			SDSCmd.importKeyPair(GlobalData.SGD_SM2, kpIndex, sm2PriKey.getBits(), sm2PubKey.encode(),sm2PriKey.encode());
		}catch(CryptoException e){
			throw new CryptoException("导入SM2( "+ kpIndex +"号 )" + toKpName(kpType) + "错误: " + e.getMessage());
		}
	}

	public byte[] keyAgreement_SM2(int role, int kpIndex, 
			SM2refPublicKey ownTmpPubKey, SM2refPrivateKey ownTmpPriKey, 
			SM2refPublicKey opPubKey, SM2refPublicKey opTmpPubKey, 
			int keybits, byte[] ownId, byte[] opId) throws CryptoException{
		// Always throws, whatever the arguments; no device command is sent for SM2 key agreement.
		throw new CryptoException("加密机还未实现当前接口，请使用密码卡.");
	}

	public int[] getKeyStatus(int type) throws CryptoException {
		// Only the RSA, ECC and KEK type constants are accepted; the returned array is whatever
		// the command layer reports for that type, and the failure message shows the raw numeric
		// type.
		if(type != GlobalData.KEY_TYPE_RSA && type != GlobalData.KEY_TYPE_ECC && type != GlobalData.KEY_TYPE_KEK){
			throw new CryptoException("不支持的密钥类型:"+type);
		}
		try{
			return SDSCmd.getKeyStatus(type);
		}catch(CryptoException e){
			throw new CryptoException("获取"+type+"类型密钥状态失败：" + e.getMessage());
		}
	}
	public void inputKEK(int kpIndex, byte[] kek) throws CryptoException{
		if(kek == null) {
			throw new CryptoException("密钥为空");
		}
		try{
			// kek is forwarded as given; only null is refused here, so its length is left to the
			// command layer.
			SDSCmd.inputKEK(kpIndex, kek);
		}catch(CryptoException e){
			throw new CryptoException("导入对称密钥( "+ kpIndex +"号 )" + "错误: " + e.getMessage());
		}
	}
	public byte[] genKCV(int kpIndex) throws CryptoException {
		// The check value is computed by encrypting eight zero bytes with triple DES in ECB mode
		// under the stored key at kpIndex, and whatever encrypt returns is passed back
		// untruncated.
		byte[] plain = {0,0,0,0,0,0,0,0};
		int algo = GlobalData.SGD_3DES_ECB;
		// A zero IV is passed anyway, since the indexed encrypt sends its IV argument through
		// checkAlgoAndIV.
		byte[] iv = {0,0,0,0,0,0,0,0};
		try{
			return encrypt(algo, kpIndex ,iv , plain);
		}catch(Exception e){
			throw new CryptoException("获取校验码失败："+e.getMessage());
		}
	}
}
