/*
 * Launches com.quatetix.Test in a child JVM, with the ini's folder as working directory. Its
 * classpath joins the code locations of that class, ZMsg and BouncyCastleProvider. The test then
 * compares the two rows printed after each given title.
 */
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

	/**
	 * Gives the directory or jar file the class was loaded from.
	 */
	private static String location(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** 标题之后打印的32字节(两行) */
	private static List<String> rows(List<String> lines, String title) {
		// If the title is missing, indexOf gives -1 and the first two lines are returned instead.
		return lines.subList(lines.indexOf(title) + 1, lines.indexOf(title) + 3);
	}

	@Test
	public void sm4EcbRoundTripThroughMDPSDSFactory() throws Exception {
		try (HsmFixture hsm = new HsmFixture("kek:1")) {
			File ini = HsmFixture.writeConfig(HsmFixture.workingConfig(), 10000, hsm);
			String classpath = location(com.quatetix.Test.class) + File.pathSeparator + location(ZMsg.class)
					+ File.pathSeparator + location(BouncyCastleProvider.class);
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
					"com.quatetix.Test").directory(ini.getParentFile()).redirectErrorStream(true).start();
			// The whole merged stream is read before waitFor, so the child cannot block on a full
			// pipe; the \A delimiter makes next() return everything at once.
			String out = new Scanner(process.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
			assertEquals(out, 0, process.waitFor());
			// plain与dev_data之后的两行相同, enc_data不同
			List<String> lines = Arrays.asList(out.split("\\R"));
			assertEquals(rows(lines, "plain:"), rows(lines, "dev_data:"));
			assertNotEquals(rows(lines, "plain:"), rows(lines, "enc_data:"));
		}
	}
}
