/*
 * Checks SDSFactory and MDPSDSFactory against an explicit path. A missing file gives the same
 * exact message from both, and an ini without ConfigFileInfo gives an error naming DeviceType. A
 * generated ini lets each factory fetch 16 random bytes from a stub.
 */
package com.quatetix.device;

import static com.quatetix.HsmFixture.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.HsmFixture;
import com.quatetix.device.socket.zmq.MDPSDSFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * 两个工厂从指定的配置文件打开密码机; 文件不存在或解析失败时给出原有的错误
 */
public class FactoryConfigTest {


	@Test
	public void explicitConfigFile() throws Exception {
		String missing = new File("no-such-dir", "swsds.ini").getPath();
		assertEquals("SwxaProvider参数指定的配置文件不存在. ", error(() -> SDSFactory.getInstance(missing)));
		assertEquals("SwxaProvider参数指定的配置文件不存在. ", error(() -> MDPSDSFactory.getInstance(missing)));
		File bad = File.createTempFile("swsds", ".ini");
		// Has an HSM section but no ConfigFileInfo section.
		Files.write(bad.toPath(), "[HSM1]\nip=127.0.0.1\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(error(() -> SDSFactory.getInstance(bad.getPath())).contains("DeviceType"));

		try (HsmFixture hsm = new HsmFixture("kek:1")) {
			// A temp file leaves the working-directory swsds.ini untouched.
			File ini = HsmFixture.writeConfig(File.createTempFile("swsds", ".ini"), 10000, hsm);
			assertEquals(16, SDSFactory.getInstance(ini.getPath()).generateRandom(16).length);
			assertEquals(16, MDPSDSFactory.getInstance(ini.getPath()).generateRandom(16).length);
		}
	}
}
