/*
 * Encrypts a 32-byte sample with SM4 in ECB mode through the device that MDPSDSFactory returns,
 * then decrypts it. It prints the plaintext, the ciphertext, the recovered data and the elapsed
 * milliseconds, then exits.
 */
package com.quatetix;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.socket.zmq.MDPSDSFactory;
import com.quatetix.util.PrintUtil;

public class Test {

    public static void main( String[] args ) throws CryptoException {
        ISDSCrypto hsm = MDPSDSFactory.getInstance();

        byte[] iv1 = new byte[16];
        byte[] iv2 = new byte[16];
        byte[] r1 = new byte[] { 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32,
                0x32, 0x01, 0x12, 0x23, 0x34, 0x45, 0x56, 0x67, 0x76, 0x65, 0x54, 0x43, 0x32, 0x32, 0x43, 0x32, 0x32 };

        byte[] decData = null;
        byte[] encData = null;

        System.out.println("plain:");
        PrintUtil.printWithHex(r1);

        final long t0 = System.nanoTime();
        // The loop runs once; raise the bound to time repeated round trips.
        for( int i = 0; i < 1; i++ ) {
            System.out.println("enc_data:");
            encData = hsm.encrypt(GlobalData.SGD_SM4_ECB, 1, iv1, r1);
            PrintUtil.printWithHex(encData);
            System.out.println("dev_data:");
            // Decryption passes iv2 instead of iv1; ECB uses no IV, so the two arrays need not
            // match.
            decData = hsm.decrypt(GlobalData.SGD_SM4_ECB, 1, iv2, encData);
            PrintUtil.printWithHex(decData);
        }
        final long t1 = System.nanoTime();
        System.out.println((t1 - t0) / 1000000.0);
        System.exit(0);
    }

}
