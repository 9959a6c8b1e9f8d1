/*
 * Runs the Index and cryptoVersion main methods with output captured; carriage returns are
 * stripped so the exact comparison holds for either line-ending style.
 */
package com.quatetix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgramsTest {

	@Test
	public void indexSplitsTheKeyIndex() throws Exception {
		String out = HsmFixture.capture(() -> {
			Index.main(new String[0]);
			return null;
		});
		assertEquals("233\n1\n", out.replace("\r", ""));
	}

	@Test
	public void versionBannerIsPrinted() throws Exception {
		String out = HsmFixture.capture(() -> {
			cryptoVersion.main(new String[0]);
			return null;
		});
		assertEquals(cryptoVersion.getVersion(), out.trim());
		assertEquals(true, out.contains("version: v3.1.8"));
	}
}
