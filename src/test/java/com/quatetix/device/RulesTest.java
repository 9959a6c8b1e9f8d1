/*
 * Checks rules that need no device: UtilDevcie's algorithm and IV validation with its name lookup,
 * and Profile's ini parsing. Each parse error message must name the offending key or section. A
 * card config may leave out the pool and HSM sections.
 */
package com.quatetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.ParseConfigException;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.sds.UtilDevcie;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class RulesTest {
	private final UtilDevcie util = new UtilDevcie();

	/**
	 * Gives the CryptoException message, or null when the algorithm and IV are accepted.
	 */
	private String algoError(int algo, byte[] iv) {
		try {
			util.checkAlgoAndIV(algo, iv);
		} catch (CryptoException ex) {
			return ex.getMessage();
		}
		return null;
	}

	@Test
	public void algorithmIdsAndIvs() {
		assertEquals(null, algoError(GlobalData.SGD_SM4_ECB, null));
		// Block modes need an IV as long as the block: 8 bytes for 3DES and 16 for AES, while ECB
		// accepts null.
		assertEquals(null, algoError(GlobalData.SGD_3DES_CBC, new byte[8]));
		assertEquals("SM4_CBC", util.toAlgoName(GlobalData.SGD_SM4_CBC));
		assertTrue(algoError(0x2040, new byte[16]).contains("不支持的算法类型"));
		// SM2 has an algorithm id in GlobalData but is not symmetric, so it is refused here.
		assertTrue(algoError(GlobalData.SGD_SM2, new byte[16]).contains("不支持的算法类型"));
		assertTrue(algoError(GlobalData.SGD_AES_OFB, null).contains("16"));
		assertTrue(algoError(GlobalData.SGD_3DES_CFB, new byte[16]).contains("8"));
	}

	private String parseError(String ini) throws Exception {
		File file = File.createTempFile("swsds", ".ini");
		Files.write(file.toPath(), ini.getBytes(StandardCharsets.UTF_8));
		try {
			new Profile().loadConfig(file.getPath());
		} catch (ParseConfigException ex) {
			return ex.getMessage();
		}
		// fail throws AssertionError, so the return below is never reached.
		fail("expected ParseConfigException");
		return null;
	}

	@Test
	public void configErrorsNameTheKey() throws Exception {
		String pool = "[ConnectionPool]\nPoolSize=2\nConnectTimeout=3000\nServiceTimeout=10000\n";
		String hsm = "[HSM1]\nip=127.0.0.1\nport=5555\n";
		assertTrue(parseError(hsm + pool).contains("DeviceType"));
		assertTrue(parseError("[ConfigFileInfo]\nDeviceType=HSM\n").contains("DeviceType"));
		assertTrue(parseError("[ConfigFileInfo]\nDeviceType=2\n" + hsm).contains("PoolSize"));
		assertTrue(parseError("[ConfigFileInfo]\nDeviceType=2\n" + pool).contains("HSM1"));
		// A port that is not a number is reported by its key name.
		assertTrue(parseError("[ConfigFileInfo]\nDeviceType=2\n[HSM1]\nip=127.0.0.1\nport=x\n" + pool).contains("port"));
		// 密码卡不需要连接池与密码机配置
		Profile card = new Profile();
		File file = File.createTempFile("swsds", ".ini");
		Files.write(file.toPath(), "[ConfigFileInfo]\nDeviceType=1\n".getBytes(StandardCharsets.UTF_8));
		card.loadConfig(file.getPath());
		assertEquals(1, card.getDeviceType());
	}
}
