/*
 * Shared constants for the crypto layer: a common logger, buffer and key-index limits, and RSA and
 * ECC size limits in bits and bytes. It also defines numeric identifiers for asymmetric, hash and
 * symmetric algorithms, and key-type codes passed to device calls. Byte lengths come from bit
 * counts rounded up. Algorithm identifiers are built from bit fields, so a family and a mode
 * combine into one value.
 */
package com.quatetix.device.bean;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 定义全局变量
 */
public class GlobalData {

	/**
	 * Shared under the name "SWSDS"; SDSFactory logs through this same instance.
	 */
	public final static Logger logger = Logger.getLogger("SWSDS");
	static {
		// Set once when the class loads, so info messages such as SDSFactory's device choice are
		// dropped unless the level is lowered later.
		logger.setLevel(Level.SEVERE);
	}
	
	/**
	 * Not final, unlike the limits around it, so any code can reassign it at run time.
	 */
	public static int MAX_BUFFER_SIZE = 8000;
	
	public static final int KEY_MAX_INDEX = 100000;
	
  public final static int	ExRSAref_MAX_BITS	=	   (4096);	//扩展最大密钥位数
  /**
   * Adding 7 before dividing by 8 rounds bits up to whole bytes: (4096 + 7) / 8 = 512.
   */
  public final static int	ExRSAref_MAX_LEN	=	   ((ExRSAref_MAX_BITS + 7) / 8);
  /**
   * Half of 4096 is 2048 bits, which gives a 256-byte length on the next line.
   */
  public final static int	ExRSAref_MAX_PBITS	=	   (ExRSAref_MAX_BITS / 2);	
	public final static int	ExRSAref_MAX_PLEN	=	((ExRSAref_MAX_PBITS + 7) / 8);
	
  public final static int	LiteRSAref_MAX_BITS	=	2048;	//精简最大密钥位数
  /**
   * The same rounding applies: 2048 bits give 256 bytes, and half of that, 1024 bits, gives 128
   * bytes.
   */
  public final static int	LiteRSAref_MAX_LEN	=	((LiteRSAref_MAX_BITS + 7) / 8);
  public final static int	LiteRSAref_MAX_PBITS	=	(LiteRSAref_MAX_BITS / 2);
  public final static int	LiteRSAref_MAX_PLEN	=	((LiteRSAref_MAX_PBITS + 7) / 8);
	
	public final static int  RSAref_MAX_BITS= 2048;	//国家密码局规范定义的最大密钥位数
	/**
	 * These match the Lite limits: 256 bytes here and 128 bytes for the half-size length below.
	 */
	public final static int  RSAref_MAX_LEN= ((RSAref_MAX_BITS + 7) / 8);
	public final static int  RSAref_MAX_PBITS= (RSAref_MAX_BITS / 2);
	public final static int  RSAref_MAX_PLEN= ((RSAref_MAX_PBITS + 7) / 8);
	
	public final static int  ECCref_MAX_CIPHER_LEN= (136);
	public final static int  ECCref_MAX_BITS= (256);
	/**
	 * (256 + 7) / 8 = 32 bytes.
	 */
	public final static int  ECCref_MAX_LEN= ((ECCref_MAX_BITS + 7) / 8);
	
	/*
	 * 定义加密算法类型
	 */
	/* 加密算法模式标识 */
	public final static int		SGD_RSA		=			0x00010000;
	/**
	 * Asymmetric identifiers hold the family in bits 16 and up (RSA 0x0001, SM2 0x0002, DSA
	 * 0x0004, ECDSA 0x0008) and a sub-mode in bits 8 to 10; for example, SGD_SM2_ENC = 0x00020000
	 * | 0x400.
	 */
	public final static int		SGD_RSA_SIGN		=			0x00010100;		//签名
	public final static int		SGD_RSA_ENC		=			0x00010200;		//加密
	public final static int		SGD_SM2		=			0x00020000;
	public final static int 		SGD_SM2_SIGN                  =                     0x00020100;
	public final static int 		SGD_SM2_2 = 0x00020200;   
	public final static int 		SGD_SM2_ENC = 0x00020400;
	public final static int		SGD_DSA		=			0x00040000;
	public final static int		SGD_ECDSA		=			0x00080000;
	
	/* SM3 ECC签名算法模式标识 */
	public final static int	SGD_SM3		=			0x00000001;
	
	/* 摘要算法模式标识 */
	public final static int	SGD_SHA1		=			0x00000002;
	/**
	 * Each hash identifier is its own single bit (1, 2, 4, 8, 0x10, 0x20, 0x80), so no two
	 * overlap.
	 */
	public final static int	SGD_SHA256		=			0x00000004;
	public final static int	SGD_SHA512		=			0x00000008;
	public final static int	SGD_SHA384		=			0x00000010;
	public final static int	SGD_SHA224		=			0x00000020;
	public final static int	SGD_MD5		=			0x00000080;		//MD5
	
	/* Asym Type */
	public static int KEY_TYPE_SYMM_KEY = 8;//对称密钥
	/**
	 * These codes are not final, and at 1 and 2 they share values with the final KEY_TYPE_ENC and
	 * KEY_TYPE_SIGN, so the call being made decides which set a number belongs to.
	 */
	public static int KEY_TYPE_RSA = 4;//RSA私钥
	public static int KEY_TYPE_RSA_DER = 20;//RSA私钥
	public static int KEY_TYPE_ECC= 3;//ECC私钥
	public static int KEY_TYPE_SESSION_KEY = 2;// 会话密钥保护
	public static int KEY_TYPE_KEK = 1;// 密钥加密密钥
	public static int KEY_TYPE_EXTERNAL_KEY = 0;// external key
	
	/* SM1密钥算法 */
	public final static int	SGD_SM1_ECB		=			0x00000101;/*SGD_SM1_ECB*/
	/**
	 * A symmetric identifier is the algorithm bit in the high byte (SM1 0x01, SSF33 0x02, AES
	 * 0x04, 3DES 0x08, SM4 0x20) OR'd with a mode bit in the low byte (ECB 0x01, CBC 0x02, CFB
	 * 0x04, OFB 0x08, MAC 0x10, CTR 0x20).
	 */
	public final static int	SGD_SM1_CBC		=			0x00000102;/*SGD_SM1_CBC*/
	public final static int	SGD_SM1_CFB		=			0x00000104;/*SGD_SM1_CFB*/
	public final static int	SGD_SM1_OFB		=			0x00000108;/*SGD_SM1_OFB*/
	public final static int	SGD_SM1_MAC		=			0x00000110;/*SGD_SM1_MAC*/
	public final static int	SGD_SM1_CTR		=			0x00000120;/*SGD_SM1_CTR*/

	/* 3DES密钥算法 */
	public final static int  SGD_3DES_ECB       =        0x00000801;/*SGD_3DES_ECB*/
	public final static int  SGD_3DES_CBC       =        0x00000802;/*SGD_3DES_CBC*/
	public final static int  SGD_3DES_CFB       =        0x00000804;/*SGD_3DES_CFB*/
	public final static int  SGD_3DES_OFB       =        0x00000808;/*SGD_3DES_OFB*/
	public final static int  SGD_3DES_MAC       =        0x00000810;/*SGD_3DES_MAC*/
	public final static int  SGD_3DES_CTR       =        0x00000820;/*SGD_3DES_CTR*/

	/* SSF33密钥算法 */
	public final static int  SGD_SSF33_ECB       =        0x00000201;/*SGD_SSF33_ECB*/
	public final static int  SGD_SSF33_CBC       =        0x00000202;/*SGD_SSF33_CBC*/
	public final static int  SGD_SSF33_CFB       =        0x00000204;/*SGD_SSF33_CFB*/
	public final static int  SGD_SSF33_OFB       =        0x00000208;/*SGD_SSF33_OFB*/
	public final static int  SGD_SSF33_MAC       =        0x00000210;/*SGD_SSF33_MAC*/
	public final static int  SGD_SSF33_CTR       =        0x00000220;/*SGD_SSF33_CTR*/

	/* AES密钥算法 */
	public final static int  SGD_AES_ECB       =        0x00000401;/*SGD_AES_ECB*/
	public final static int  SGD_AES_CBC       =        0x00000402;/*SGD_AES_CBC*/
	public final static int  SGD_AES_CFB       =        0x00000404;/*SGD_AES_CFB*/
	public final static int  SGD_AES_OFB       =        0x00000408;/*SGD_AES_OFB*/
	public final static int  SGD_AES_MAC       =        0x00000410;/*SGD_AES_MAC*/
	public final static int  SGD_AES_CTR       =        0x00000420;/*SGD_AES_CTR*/

	/* SM4密钥算法 */
	public final static int  SGD_SM4_ECB        =        0x00002001;/*SGD_SM4_ECB*/
	/**
	 * For example, SGD_SM4_CBC = 0x2000 | 0x02 = 0x2002, the value OnceTime passes to encrypt and
	 * decrypt.
	 */
	public final static int  SGD_SM4_CBC        =        0x00002002;/*SGD_SM4_CBC*/
	public final static int  SGD_SM4_CFB        =        0x00002004;/*SGD_SM4_CFB*/
	public final static int  SGD_SM4_OFB        =        0x00002008;/*SGD_SM4_OFB*/
	public final static int  SGD_SM4_MAC        =        0x00002010;/*SGD_SM4_MAC*/
	public final static int  SGD_SM4_CTR        =        0x00002020;/*SGD_SM4_CTR*/	
	
	// 密钥类型
	public final static int KEY_TYPE_ENC = 1;
	/**
	 * OnceTime passes this value as the key-type argument of both RSA operations.
	 */
	public final static int KEY_TYPE_SIGN = 2;

}
