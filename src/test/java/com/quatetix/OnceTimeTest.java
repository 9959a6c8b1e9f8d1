/*
 * Runs three OnceTime routines against one HsmStub, which they reach through a working-directory
 * swsds.ini, and checks what they print by counting exact matching lines.
 */
package com.quatetix;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OnceTime的三个运算经SDSFactory走到HsmStub; 工作目录中的swsds.ini指向它
 */
public class OnceTimeTest {
	/**
	 * One 16-byte row of input as PrintUtil prints it; the tests count how often it appears.
	 */
	private static final String ROW = "01 12 23 34 45 56 67 76 65 54 43 32 32 43 32 32";
	private static HsmFixture hsm;

	@BeforeClass
	public static void start() throws Exception {
		hsm = new HsmFixture("rsa:1:1152", "sm2:1", "kek:1");
		HsmFixture.writeConfig(HsmFixture.workingConfig(), 10000, hsm);
	}

	@AfterClass
	public static void stop() throws Exception {
		hsm.close();
	}

	@Test
	public void rsaRoundTripGivesBackTheInput() throws Exception {
		String out = HsmFixture.capture(() -> {
			OnceTime.test_sign_rsa();
			return null;
		});
		// 每轮verify_result为9行输入数据
		assertEquals(10, HsmFixture.count(out, "verify_result:"));
		assertEquals(90, HsmFixture.count(out, ROW));
	}

	@Test
	public void sm4CbcRoundTripGivesBackTheInput() throws Exception {
		String out = HsmFixture.capture(() -> {
			OnceTime.test_sm4();
			return null;
		});
		assertEquals(20, HsmFixture.count(out, ROW));
	}

	@Test
	public void sm2SignaturesVerify() throws Exception {
		String out = HsmFixture.capture(() -> {
			OnceTime.test_sign_sm2();
			return null;
		});
		assertEquals(10, HsmFixture.count(out, "true"));
		String[] lines = out.split("\\R");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].equals("sign_result:")) {
				// 64字节签名值打印为4行, 每行16字节
				assertEquals("verify_result:", lines[i + 5]);
				// Sixteen bytes printed as "XX " make 48 characters, and trimming the last space
				// leaves 47, so the fourth signature row must be a full row.
				assertEquals(47, lines[i + 4].length());
			}
		}
	}
}
