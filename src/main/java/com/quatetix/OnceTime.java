/*
 * Times round trips through the shared crypto device that SDSFactory.getInstance returns. Each
 * test method runs ten iterations of one round trip and prints every result in hex: SM4-CBC
 * encryption then decryption, SM2 signing then verification, or an RSA private-key operation
 * followed by a public-key operation on its output. The elapsed time for all ten iterations is
 * printed at the end in milliseconds, and it includes the console output. Only the RSA test is
 * called from main.
 */
package com.quatetix;

import com.quatetix.device.SDSFactory;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.util.PrintUtil;

public class OnceTime {

    public static void main( String[] args ) {
        try {
            // test_sm4 and test_sign_sm2 are never called; put one of them here to run that path
            // instead.
            test_sign_rsa();
        } catch ( Exception e ) {
            // A device or crypto failure is printed rather than rethrown, so the exit below still
            // runs.
            e.printStackTrace();
        }
        // Ends the JVM even if other non-daemon threads are still running.
        System.exit(0);
    }

    // 对称密钥加密解密
    public static void test_sm4() throws Exception {
        ISDSCrypto hsm = SDSFactory.getInstance();

        byte[] iv1 = new byte[16];
        byte[] iv2 = new byte[16];
        // r1 is 32 bytes, exactly two 16-byte SM4 blocks.
        byte[] r1 = new byte[] { 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32,
                0x32, 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32 };

        byte[] decData = null;
        byte[] encData = null;

        final long t0 = System.nanoTime();
        for( int i = 0; i < 10; i++ ) {
            System.out.println(i);
            // The same iv1 array goes to both calls because CBC decryption needs the IV that was
            // used for encryption.
            encData = hsm.encrypt(GlobalData.SGD_SM4_CBC, 1, iv1, r1);
            PrintUtil.printWithHex(encData);
            decData = hsm.decrypt(GlobalData.SGD_SM4_CBC, 1, iv1, encData);
            PrintUtil.printWithHex(decData);
        }
        final long t1 = System.nanoTime();
        // Nanoseconds divided by 1,000,000.0 give milliseconds; for example, a difference of
        // 250,000,000 prints 250.0.
        System.out.println((t1 - t0) / 1000000.0);
    }

    public static void test_sign_sm2() throws Exception {
        ISDSCrypto hsm = SDSFactory.getInstance();

        byte[] data = new byte[] { 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32,
                0x32, 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32 };
        byte[] sign_data = new byte[64];
        SM2refSignature signtext = null;
        boolean verify_result = false;

        final long t0 = System.nanoTime();
        for( int i = 0; i < 10; i++ ) {
            System.out.println(i);
            // Verification uses the same key index 14301 and receives the SM2refSignature object
            // itself, not its encoded bytes.
            signtext = hsm.sm2Sign(14301, GlobalData.SGD_SM2_SIGN, data);
            System.out.println("sign_result:");
            // encode() produces the byte form printed below and replaces the 64-byte array
            // allocated earlier.
            sign_data = signtext.encode();
            PrintUtil.printWithHex(sign_data);
            verify_result = hsm.sm2Verify(14301, GlobalData.SGD_SM2_SIGN, data, signtext);
            System.out.println("verify_result:");
            System.out.println(verify_result);
        }

        final long t1 = System.nanoTime();
        System.out.println((t1 - t0) / 1000000.0);

    }

    // RSA私钥运算签名, 公钥运算验证
    public static void test_sign_rsa() throws Exception {
        ISDSCrypto hsm = SDSFactory.getInstance();

        // data is 144 bytes, nine rows of 16.
        byte[] data = new byte[] {
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32,
                0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32 };
        byte[] data_test = new byte[] { 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43,
                0x32, 0x32 };
        byte[] rsa_sign = null;
        byte[] rsa_verify = null;
        final long t0 = System.nanoTime();
        for( int i = 0; i < 10; i++ ) {
            System.out.println(i);
            // The public-key operation is applied to the private-key result, so its printed hex
            // can be compared with data by eye.
            rsa_sign = hsm.rsaPrivateKeyOperation(14301, GlobalData.KEY_TYPE_SIGN, data);
            System.out.println("sign_result:");
            PrintUtil.printWithHex(rsa_sign);
            rsa_verify = hsm.rsaPublicKeyOperation(14301, GlobalData.KEY_TYPE_SIGN, rsa_sign);
            System.out.println("verify_result:");
            PrintUtil.printWithHex(rsa_verify);
        }
        final long t1 = System.nanoTime();
        System.out.println((t1 - t0) / 1000000.0);
    }

}
