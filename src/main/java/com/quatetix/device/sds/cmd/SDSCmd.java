/*
 * Builds parameter blocks for a remote cryptographic device, sends each one as a Request through
 * MDPNetCommunication, and unpacks the Response into byte arrays, key pairs, SM2 cipher or
 * signature objects, or a status array. Every public method follows the same path. It picks a user
 * string, either the fixed default or one derived from keyIndex, and appends integers from
 * Bytes.int2bytes and length-prefixed byte arrays to a ByteArrayOutputStream. It then sends the
 * request, throws CryptoException on a non-zero error code, and otherwise reads a leading length
 * and slices the payload through getBytes. Shared state is only the static logger, each call
 * creates its own MDPNetCommunication, and nothing in this class requires calls in a set order.
 */
package com.quatetix.device.sds.cmd;

import com.quatetix.device.bean.ByteKeyPair;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.bean.inf.IRSArefPublicKey;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.bean.Request;
import com.quatetix.device.socket.bean.Response;
import com.quatetix.device.socket.zmq.MDPNetCommunication;
import com.quatetix.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

/**
 * Static facade in which each public method maps one command code below to a single request and
 * response exchange.
 */
public class SDSCmd {

	/**
	 * Command codes sent as the Request type. The upper 16 bits group them as the comments list
	 * (0x0001 logout, 0x0002 device, 0x0004 key management, 0x0008 asymmetric, 0x0010 symmetric,
	 * 0x0020 hash), and the lower bits number the command within its group.
	 */
	static final int SWC_GET_DEVICE_INFO = 0x00020001; //获取设备信息
	static final int SWC_GEN_RANDOM = 0x00020002; //生成随机数
	static final int SWC_GET_PRI_KEY_ACCESS = 0x00020003; //获取私钥使用权
	static final int SWC_REL_PRI_KEY_ACCESS = 0x00020004; //释放私钥使用权
	static final int SWC_GET_KEY_STATUS = 0X00020005; // 获取存储空间密钥信息

    static final int SWC_LOG_OUT = 0x00010000; //注销

    static final int SWC_EXP_PUB_KEY = 0x00040001;//导出公钥
    static final int SWC_GEN_KEY_PAIR = 0x00040002;//产生密钥对
    static final int SWC_GEN_KEY_WITH_PUK = 0x00040003;//产生会话密钥并用外部公钥加密输出
    static final int SWC_IMP_KEY_WITH_PRK = 0x00040004;//用内部私钥解密导入会话密钥
    static final int SWC_EXG_DIGIT_ENVELOP = 0x00040005;//生成密钥交换用数字信封
    static final int SWC_GEN_AGMT_DATA = 0x00040006;//生成密钥协商参数并输出
    static final int SWC_GEN_AGMT_KEY = 0x00040007;//计算会话密钥
    static final int SWC_GEN_AGMT_D_AND_K = 0x00040008;//产生协商数据并计算会话密钥
    static final int SWC_IMPORT_KEY = 0x00040009;//明文导入会话密钥
    static final int SWC_DESTROY_KEY = 0x0004000A;//销毁会话密钥
    static final int SWC_GEN_KEY_WITH_KEK = 0x0004000B;//产生会话密钥并用密钥加密密钥加密输出
    static final int SWC_IMP_KEY_WITH_KEK = 0x0004000C;//用密钥加密密钥解密导入会话密钥
    static final int SWC_GET_KEY_HANDLE = 0x0004000D;//生成密钥句柄
    static final int SWC_GEN_INT_KEY_PAIR = 0x0004000E; // 设备内部产生密钥对
    static final int SWC_IMP_KEY_PAIR = 0x0004000F; //导入密钥对
    static final int SWC_SET_SK_PWD = 0x00040010; //设置签名私钥密码
    static final int SWC_GEN_KEK = 0x00040011; //产生密钥加密密钥
    static final int SWC_IMP_KEK = 0x00040012; //导入密钥加密密钥

    static final int SWC_RSA_PUB_KEY_OPT = 0x00080001;//RSA公钥运算
    static final int SWC_RSA_PRI_KEY_OPT = 0x00080002;//RSA私钥运算

    static final int SWC_ECC_SIGN = 0x00080003;//ECC签名
    static final int SWC_ECC_VERIFY = 0x00080004;//ECC验签
    static final int SWC_ECC_ENCRYPT = 0x00080005;//ECC加密
    static final int SWC_ECC_DECRYPT = 0x00080006;//ECC解密

    static final int SWC_SYMM_ENCRYPT = 0x00100001;//对称加密
    static final int SWC_SYMM_DECRYPT = 0x00100002;//对称解密

    static final int SWC_HASH_INIT = 0x00200001;//HASH运算初始化
    static final int SWC_HASH_UPDATE = 0x00200002;//HASH运算中间过程
    static final int SWC_HASH_FINAL = 0x00200003;//HASH运算补充运算
    static final int SWC_HASH_SIGNAL = 0x00200004;//HASH单包运算

    /**
     * Logger taken from GlobalData; each method logs its entry at INFO level before anything is
     * sent.
     */
    static Logger logger = GlobalData.logger;


	/**
	 * @NAME：SDS_GetDeviceInfo
	 * @BRIEF：  获取设备信息
	 * @RETURN： byte[] 设备信息
	 */
	public static byte [] getDeviceInfo() throws CryptoException {

	    // Device information always goes through the fixed default user; no key index takes part.
	    String user = "326";

        logger.info("SDSCmd:getDeviceInfo()...... " + " ");
		
		Request request = new Request(SWC_GET_DEVICE_INFO);
		
		Response response = null;
		
		// Both constructing MDPNetCommunication and the exchange sit inside this try, so any
		// exception from either reaches the caller wrapped in CryptoException. Later methods call
		// outside a try and let such exceptions propagate unchanged.
		try {
            MDPNetCommunication net = new MDPNetCommunication();

		    response = net.socketCommunication(request,user);

		} catch (Exception e) {
		
			throw new CryptoException(e);
		}
		
		// A non-zero code is reported in hex, so an error code of 255 ends the message with 0xff.
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("获取设备信息错误: 0x"
					+ Integer.toHexString(response.getErrorCode()));
		}

		// The payload starts with an integer giving the length of the info that follows. getBytes
		// skips those four prefix bytes and checks that the stated length fits in the reply.
		int infoLen = Bytes.bytes2int(response.getData());

        return getBytes(response.getData(), 4, infoLen);
	}
	
	/**
	 * @NAME：SDS_GenRandom
	 * @BRIEF：  获取随机数
	 * @IN: int length 随机数长度
     * @RETURN： byte[] 随机数
	 */
	public static byte[] generateRandom(int length) throws CryptoException {

        String user = "326";

        logger.info("SDSCmd:generateRandom(int length)...... " + " ");
		
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// write(byte[]) is declared by OutputStream to throw IOException, which is why each
		// request encoder in this class sits in a try block.
		try {
			out.write(Bytes.int2bytes(length));
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();

		
		Request request = new Request(SWC_GEN_RANDOM, param);
        // Unlike getDeviceInfo, the exchange here is not wrapped, so exceptions from it reach the
        // caller as thrown.
        MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException(response.getErrorInfo());
		}

        // The array returned is sized by the device's own length prefix, not by the length the
        // caller asked for.
        int rndLen = Bytes.bytes2int(response.getData());

        return getBytes(response.getData(), 4, rndLen);
	}
	
	/**
	 * Exports the public key held at a slot. keyIndex selects both the user and the slot, and
	 * kpTypeCode is sent after the reduced slot number.
	 */
	public static byte[] exportPublicKey(int keyIndex, int kpTypeCode) throws CryptoException {
        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        // Index 0 goes to the fixed default user. Any other value is split: everything from the
        // hundreds upward becomes the user string, and the last two digits become the slot. For
        // example, 1205 gives user "12" and slot 5. A slot outside 1..GlobalData.KEY_MAX_INDEX is
        // rejected before anything is sent. So 300 fails with slot 0, and -205 gives user "-2" and
        // slot -5, which also fails.
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        // The logged keyIndex is the reduced slot number, not the value the caller passed.
        logger.info("SDSCmd:exportPublicKey(int keyIndex=" + keyIndex
                + ", int kpTypeCode=" + kpTypeCode + ")...... " + " ");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(kpTypeCode));
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_EXP_PUB_KEY, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException(response.getErrorInfo());
		}

        // Reply is a length prefix followed by the public key bytes.
        int pubKeyLen = Bytes.bytes2int(response.getData());

        return getBytes(response.getData(), 4, pubKeyLen);
	}
	
	/**
	 * @NAME：SDS_GenKeyPair
	 * @BRIEF：  产生密钥对
      * @IN: keyBits 密钥长度
      * @IN: kpTypeCode 密钥对类型
     * @RETURN： ByteKeyPair 密钥对
     */
	public static ByteKeyPair generateKeyPair(int keyBits, int kpTypeCode) throws CryptoException {
	
        // Key-pair generation always uses the default user.
        String user="326";

        logger.info("SDSCmd:generateKeyPair(int keyBits, int kpTypeCode)...... " + " ");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// The type code is written before the bit length, the reverse of the parameter order.
			out.write(Bytes.int2bytes(kpTypeCode));
			out.write(Bytes.int2bytes(keyBits));
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_GEN_KEY_PAIR, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException(response.getErrorInfo());
		}


        // Reply layout is public length, public key, private length, private key. With a public
        // length of 64, the public key occupies bytes 4..67, the private length is read at offset
        // 68, and the private key starts at offset 72.
        int pubKeyLen = Bytes.bytes2int(response.getData());

        byte[] pubKeyData = getBytes(response.getData(), 4, pubKeyLen);

        int priKeyLen = Bytes.bytes2int(response.getData(), 4+pubKeyLen);

        byte[] priKeyData = getBytes(response.getData(), 4+pubKeyLen+4, priKeyLen);

        return new ByteKeyPair(pubKeyData, priKeyData);
	}

	/**
	 * Sends dataInput for an RSA public-key operation. The request carries the routed slot and
	 * keyUsage, plus the encoded form of publicKey when one is given.
	 */
	public static byte [] rsaPublicKeyOperation(int keyIndex, int keyUsage, IRSArefPublicKey publicKey, byte[] dataInput) throws CryptoException {
        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        // Same routing as exportPublicKey: 0 means the default user, otherwise index / 100 is the
        // user and index % 100 the range-checked slot.
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:rsaPublicKeyOperation(int keyIndex, int keyUsage, IRSArefPublicKey publicKey, byte[] dataInput)...... " + " ");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// Asymmetric layout shared by the RSA and SM2 methods: slot, keyUsage, a constant zero
			// word, key length plus key bytes, then data length plus data.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));

			// A null key is sent as length 0 with no key bytes, so the data length follows
			// directly.
			if (publicKey == null) {

                out.write(Bytes.int2bytes(0));
			} else {

                out.write(Bytes.int2bytes(publicKey.size()));
                out.write(publicKey.encode());
			}
			
            out.write(Bytes.int2bytes(dataInput.length));
            out.write(dataInput);
		} catch (Exception e) {
		
		}
		
		byte [] param = out.toByteArray();
		
		Request request = new Request(SWC_RSA_PUB_KEY_OPT, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			// Failures report only the hex error code, not getErrorInfo().
			throw new CryptoException("RSA公钥运算: 0x" 
					+ Integer.toHexString(response.getErrorCode()));
		}

        // Result is the length-prefixed output of the device operation.
        int dataLen = Bytes.bytes2int(response.getData());
        return getBytes(response.getData(), 4, dataLen);
	}
	
	/**
	 * Private-key counterpart of rsaPublicKeyOperation, with the same routing and request layout.
	 * The encoding of privateKey is sent when it is non-null.
	 */
	public static byte [] rsaPrivateKeyOperation(int keyIndex, int keyUsage, IRSArefPrivateKey privateKey, byte[] input) throws CryptoException {
        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:rsaPrivateKeyOperation(int keyIndex, int keyUsage, IRSArefPrivateKey privateKey, byte[] input)...... " + " ");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			// Constant zero word in the same position as in the public-key operation.
			out.write(Bytes.int2bytes(0));

			if (privateKey == null) {

                out.write(Bytes.int2bytes(0));
			} else {

                out.write(Bytes.int2bytes(privateKey.size()));
                out.write(privateKey.encode());
			}
			
            out.write(Bytes.int2bytes(input.length));
            out.write(input);
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_RSA_PRI_KEY_OPT, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			// Failures report the hex error code, as in the public-key method.
			throw new CryptoException("RSA公钥运算: 0x" 
					+ Integer.toHexString(response.getErrorCode()));
		}

        int dataLen = Bytes.bytes2int(response.getData());
        return getBytes(response.getData(), 4, dataLen);
	}

	/**
	 * @NAME：SDS_SM2PublicKeyOperation-ENC
	 * @BRIEF：  SM2加密运算
      * @IN: keyIndex 密钥索引
	 * @IN: publicKey 公钥
	 * @IN: dataInput 待加密数据
	 * @RETURN： SM2refCipher 密文数据
	 */
	public static SM2refCipher sm2Encrypt(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] dataInput) throws CryptoException {
		// Declared up front and filled only after the device replies with a zero error code.
		SM2refCipher refCipher;

        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        // Same routing as the other keyed methods; the reduced slot is what goes on the wire.
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }


        logger.info("SDSCmd:sm2Encrypt(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] dataInput)...... " + " ");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
            // Although keyUsage comes before keyIndex in the parameter list, the slot is written
            // first, matching the RSA layout.
            out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));

			if (publicKey == null) {
                out.write(Bytes.int2bytes(0));
			} else {
                out.write(Bytes.int2bytes(publicKey.size()));
                out.write(publicKey.encode());
			}

			out.write(Bytes.int2bytes(dataInput.length));
            out.write(dataInput);
		} catch (Exception e) {
		
		}
		
		byte [] param = out.toByteArray();
		
		Request request = new Request(SWC_ECC_ENCRYPT, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("SM2加密运算: " + response.getErrorInfo());
		}
		
        // The reply's length-prefixed bytes are parsed by SM2refCipher.decode.
        int dataLen = Bytes.bytes2int(response.getData());

        refCipher = new SM2refCipher();
        byte[] bytes = getBytes(response.getData(), 4, dataLen);
        refCipher.decode(bytes);

        //判断数据长度是否一致
        if (refCipher.getCLength() != dataInput.length){
            // If the length reported by getCLength differs from the plaintext length, an unchecked
            // RuntimeException with no message is thrown rather than CryptoException.
            throw new RuntimeException();
        }

        return refCipher;
	}
	
	/**
	 * @NAME：SDS_SM2PrivateKeyOperation-DEC
	 * @BRIEF：  ECC解密运算
	 * @IN: keyIndex 密钥索引号
	 * @IN: privateKey 解密用私钥
	 * @IN: cipher 密文数据
	 * @RETURN： byte[] 解密后数据
	 */
	public static byte[] sm2Decrypt(int keyUsage, int keyIndex, SM2refPrivateKey privateKey,
			SM2refCipher cipher) throws CryptoException {

        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        // Same index routing and slot range check as the other keyed methods.
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:sm2Decrypt(int keyUsage, int keyIndex, SM2refPrivateKey privateKey, SM2refCipher cipher)...... " + " ");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
            // Same asymmetric layout, with the cipher's size() and encode() in place of raw data.
            out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));

			if (privateKey == null) {
                out.write(Bytes.int2bytes(0));
			} else {
                out.write(Bytes.int2bytes(privateKey.size()));
                out.write(privateKey.encode());
			}
			
			out.write(Bytes.int2bytes(cipher.size()));
            out.write(cipher.encode());
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_ECC_DECRYPT, param);
        MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("SM2解密运算: "
					+ response.getErrorInfo());
		}

		// Returns the plaintext slice of the length-prefixed reply.
		int dataLength = Bytes.bytes2int(response.getData());

        return getBytes(response.getData(), 4, dataLength);
	}

	/**
	 * @NAME：SDS_SM2PrivateKeyOperation-SIGN
	 * @BRIEF：   SM2签名运算
	 * @IN: keyIndex 密钥索引号
	 * @IN: privateKey 签名用私钥
	 * @IN: hash 待签名数据
     * @RETURN： SM2refSignature 签名数据
     */
	public static SM2refSignature sm2Sign(int keyUsage, int keyIndex, SM2refPrivateKey privateKey, byte[] hash) throws CryptoException {

        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        // Same index routing and slot range check as the other keyed methods.
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:sm2Sign(int keyUsage, int keyIndex,"
                + "\tSM2refPrivateKey privateKey, byte[] hash)...... " + " ");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			// The hash is sent as given; no digest is computed here, so callers supply the value
			// to be signed.
			out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));

			if (privateKey == null) {

                out.write(Bytes.int2bytes(0));
			} else {

                out.write(Bytes.int2bytes(privateKey.size()));
                out.write(privateKey.encode());
			}

            out.write(Bytes.int2bytes(hash.length));
            out.write(hash);
		} catch (Exception e) {
		
		}

		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_ECC_SIGN, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("SM2签名运算: "
					+ response.getErrorInfo());
		}

		// Signature bytes are sliced by their length prefix and then parsed with
		// SM2refSignature.decode.
		int dataLen = Bytes.bytes2int(response.getData());

        byte[] data = getBytes(response.getData(), 4, dataLen);

        SM2refSignature sigData = new SM2refSignature();
        sigData.decode(data);

        return sigData;
	}

    /**
     * @NAME：SDS_SM2PublicKeyOperation-VERIFY
     * @BRIEF：   SM2验签运算
     * @IN: keyIndex 密钥索引号
     * @IN: publicKey 验签用公钥
     * @IN: hash 待验签数据
     * @IN: sigData 签名值
     */
	public static boolean sm2Verify(int keyUsage, int keyIndex, SM2refPublicKey publicKey, byte[] hash,
			SM2refSignature sigData) throws CryptoException {

	    //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        // Same index routing and slot range check as the other keyed methods.
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:sm2Verify(int keyUsage, int keyIndex, SM2refPublicKey publicKey, "
                + "byte[] hash, SM2refSignature sigData)...... " + " ");
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
            out.write(Bytes.int2bytes(keyIndex));
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(0));

			if (publicKey == null) {
			
                out.write(Bytes.int2bytes(0));
			} else {
			
                out.write(Bytes.int2bytes(publicKey.size()));
                out.write(publicKey.encode());
			}

            // After the common fields come the hash length plus hash, then the signature's size()
            // plus its encoding.
            out.write(Bytes.int2bytes(hash.length));
            out.write(hash);
			out.write(Bytes.int2bytes(sigData.size()));
            out.write(sigData.encode());
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_ECC_VERIFY, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("SM2验签运算: "
					+ response.getErrorInfo());
		}
		
		// Success is signalled only by a zero error code. A rejected signature surfaces as
		// CryptoException, so this method never returns false.
		return true;
	}
	
	/**
	 * Symmetric encryption of dataInput. Its layout starts with algoType and carries a key type
	 * and an iv, unlike the asymmetric methods.
	 */
	public static byte[] encrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput) 
	        throws CryptoException {

	    //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:encrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput)...... " + " ");

        //未提供外部密钥时使用密钥加密密钥
        int keyType = GlobalData.KEY_TYPE_EXTERNAL_KEY;
        // Whichever key type is chosen, keyIndex is still sent, so the slot travels alongside an
        // external key too.
        if (key == null)
            keyType = GlobalData.KEY_TYPE_KEK;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
	    	// Layout: algoType, keyType, slot, key length plus key, iv length plus iv, then data
	    	// length plus data.
	    	out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(keyType));
			out.write(Bytes.int2bytes(keyIndex));
			
			if (key == null) {
                out.write(Bytes.int2bytes(0));
			} else {
	            out.write(Bytes.int2bytes(key.length));
                out.write(key);
			}
			
			// A null iv is sent as length 0 with no iv bytes.
			if (iv == null) {
                out.write(Bytes.int2bytes(0));
			} else {
	            out.write(Bytes.int2bytes(iv.length));
                out.write(iv);
			}
			
            out.write(Bytes.int2bytes(dataInput.length));
            out.write(dataInput);
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_SYMM_ENCRYPT, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("对称加密运算: "
					+ response.getErrorInfo());
		}

        // Result is the length-prefixed ciphertext from the reply.
        int dataLength = Bytes.bytes2int(response.getData());

        return getBytes(response.getData(), 4, dataLength);
	}
	
	/**
	 * Decrypts with the same routing, key-type choice and layout as encrypt; only the command code
	 * and the error text differ.
	 */
	public static byte[] decrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput) 
	        throws CryptoException {

	    //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:decrypt(int algoType, int keyIndex, byte[] key, byte[] iv, byte[] dataInput)...... " + " ");

        int keyType;

        //未提供外部密钥时使用密钥加密密钥
        keyType = GlobalData.KEY_TYPE_EXTERNAL_KEY;

        // A null key selects KEY_TYPE_KEK and a zero key length, exactly as in encrypt.
        if (key == null)
            keyType = GlobalData.KEY_TYPE_KEK;

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
	    	out.write(Bytes.int2bytes(algoType));
			out.write(Bytes.int2bytes(keyType));
			out.write(Bytes.int2bytes(keyIndex));

			if (key == null) {
                out.write(Bytes.int2bytes(0));
			} else {
	            out.write(Bytes.int2bytes(key.length));
                out.write(key);
			}
			
			if (iv == null) {
                out.write(Bytes.int2bytes(0));
			} else {
	            out.write(Bytes.int2bytes(iv.length));
                out.write(iv);
			}
			
            out.write(Bytes.int2bytes(dataInput.length));
            out.write(dataInput);
		} catch (Exception e) {
		
		}
		
		byte[] param = out.toByteArray();
		
		Request request = new Request(SWC_SYMM_DECRYPT, param);
		MDPNetCommunication net = new MDPNetCommunication();

		Response response = net.socketCommunication(request,user);
		
		if (response.getErrorCode() != 0) {
		
			throw new CryptoException("对称解密运算: "
					+ response.getErrorInfo());
		}

        // Result is the length-prefixed plaintext from the reply.
        int dataLength = Bytes.bytes2int(response.getData());

        return getBytes(response.getData(), 4, dataLength);
	}

    /**
     * Imports a supplied key pair into the routed slot. Only the error code of the reply is
     * examined.
     */
    public static void importKeyPair(int algoType, int keyIndex, int keysize, byte[] pubkey, byte[] prikey)
            throws CryptoException {

        //密钥索引号为0时使用默认工作站，其他情况下由索引号选择工作站
        String user=null;
        if (keyIndex==0){
            user = "326";
        }else{
            user = String.valueOf(keyIndex / 100);
            keyIndex = keyIndex % 100;

            //排除密钥索引号小于1的情况
            if (keyIndex < 1 || keyIndex > GlobalData.KEY_MAX_INDEX) {
                throw new CryptoException("非法的密钥序号( " + keyIndex +" )");
            }
        }

        logger.info("SDSCmd:importKeyPair(int algoType, int keyIndex, int keysize, byte[] pubkey, byte[] prikey)...... " + " ");

        ByteArrayOutputStream out = new ByteArrayOutputStream();


        try {
            // Layout: algoType, keysize, slot, then the public and private keys, each preceded by
            // its length.
            out.write(Bytes.int2bytes(algoType));
            out.write(Bytes.int2bytes(keysize));
            out.write(Bytes.int2bytes(keyIndex));

            out.write(Bytes.int2bytes(pubkey.length));
            out.write(pubkey);
            out.write(Bytes.int2bytes(prikey.length));
            out.write(prikey);
        } catch (Exception e) {

        }



        byte[] param = out.toByteArray();

        Request request = new Request(SWC_IMP_KEY_PAIR, param);

        MDPNetCommunication net = new MDPNetCommunication();

        Response response = net.socketCommunication(request,user);

        if (response.getErrorCode() != 0) {

            throw new CryptoException(response.getErrorInfo());
        }



    }

    //获取密钥空间密钥状态信息
    public static int[] getKeyStatus(int keyType) throws CryptoException{
        // Status queries always use the default user, with keyType as the only parameter.
        String user = "326";

        logger.info("SDSCmd:getKeyStatus(int keyType) ...... " + " ");

        byte[] reqParams = Bytes.int2bytes(keyType);

        Request request = new Request(SWC_GET_KEY_STATUS, reqParams);

        MDPNetCommunication net = new MDPNetCommunication();

        Response response = net.socketCommunication(request, user);

        if (response.getErrorCode() != 0) {

            throw new CryptoException(response.getErrorInfo());
        }

        // Scratch buffer reused for every entry; each pass overwrites all four bytes before
        // parsing.
        byte[] bstatus = new byte[4];
        int index = 0;
        byte[] buffer = response.getData();
        int len = buffer.length;

        // Fewer than four bytes cannot hold the entry count.
        if (len < 4) {
            throw new CryptoException("密钥状态信息长度错误");
        }

        //将结果中第一个四字节解析为密钥状态信息个数
        int statusLen = Bytes.bytes2int(buffer);
        // The count must fit in what follows the prefix. With a 16-byte reply there is room for
        // (16 - 4) / 4 = 3 entries, so a count of 4 is rejected before the array is allocated. A
        // negative count is rejected as well.
        if (statusLen < 0 || statusLen > (len - 4) / 4) {
            throw new CryptoException("密钥状态信息长度错误");
        }
        //生成密钥状态数组
        int[] status = new int[statusLen];

        // i walks the buffer from offset 4 in steps of four while index counts entries, so entry 0
        // comes from bytes 4..7 and entry 2 from bytes 12..15.
        for (int i = 4; index < statusLen; i += 4) {
            int n = 0;
            for (int j = i; j < i + 4; j++) {
                bstatus[n] = buffer[j];
                n++;
            }

            status[index] = Bytes.bytes2int(bstatus);
            index++;
        }

        return status;
    }

    //获取字节数据中特定长度的子集
    private static byte[] getBytes(byte[] bytesResponse, int offset, int length){
        // The bound compares length with bytesResponse.length - offset instead of adding offset +
        // length, so a very large length cannot overflow past the test. For a 20-byte reply at
        // offset 4, lengths 0..16 pass. A failure throws the unchecked IllegalStateException,
        // which the callers' CryptoException declarations do not cover.
        if (offset < 0 || length < 0 || offset > bytesResponse.length
                || length > bytesResponse.length - offset) {
            throw new IllegalStateException("响应数据长度错误");
        }
        return Bytes.subbytes(bytesResponse, offset, length);
    }

    /**
     * Imports a key-encrypting key through the default user. keyIndex is sent as given, without
     * the user split or slot range check that the other keyed methods apply.
     */
    public static void inputKEK(int keyIndex, byte[] key) throws CryptoException {
        String user = "326";

        logger.info("SDSCmd:inputKEK(int keyIndex,byte[] key) ...... " + " ");

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {

            // Layout: slot, key length, key bytes. Only the error code of the reply is examined.
            out.write(Bytes.int2bytes(keyIndex));
            out.write(Bytes.int2bytes(key.length));
            out.write(key);
        } catch (Exception e) {

        }

        byte[] param = out.toByteArray();

        Request request = new Request(SWC_IMP_KEK, param);

        MDPNetCommunication net = new MDPNetCommunication();

        Response response = net.socketCommunication(request, user);

        if (response.getErrorCode() != 0) {

            throw new CryptoException(response.getErrorInfo());
        }
    }
}
