package com.quatetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.zeromq.ZMsg;

/**
 * Test程序结束时调用System.exit, 所以在子进程中运行它, 工作目录中的swsds.ini指向HsmStub
 */
public class TestProgramTest {

	private static String location(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	@Test
	public void sm4EcbRoundTripThroughMDPSDSFactory() throws Exception {
		try (HsmFixture hsm = new HsmFixture("kek:1")) {
			File ini = HsmFixture.writeConfig(HsmFixture.workingConfig(), 10000, hsm);
			String classpath = location(com.quatetix.Test.class) + File.pathSeparator + location(ZMsg.class)
					+ File.pathSeparator + location(BouncyCastleProvider.class);
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
					"com.quatetix.Test").directory(ini.getParentFile()).redirectErrorStream(true).start();
			String out = new Scanner(process.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertEquals(out, 0, process.waitFor());
			// plain与dev_data之后的两行相同, enc_data不同
			List<String> lines = Arrays.asList(out.split("\\R"));
			String plain = String.join(" ", lines.subList(lines.indexOf("plain:") + 1, lines.indexOf("plain:") + 3));
			String enc = String.join(" ", lines.subList(lines.indexOf("enc_data:") + 1, lines.indexOf("enc_data:") + 3));
			String dev = String.join(" ", lines.subList(lines.indexOf("dev_data:") + 1, lines.indexOf("dev_data:") + 3));
			assertEquals(plain, dev);
			assertNotEquals(plain, enc);
		}
	}
}
