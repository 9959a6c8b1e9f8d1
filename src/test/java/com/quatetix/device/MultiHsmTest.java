/*
 * Runs two stubs behind one config with a 500 ms service timeout: A holds KEK 1 and B holds KEK 2.
 * The set of distinct getKeyStatus answers shows which stubs replied. The test then stops B,
 * restarts a stub on B's port with KEK 3, and waits for the repair logic to bring it back into
 * rotation.
 */
package com.quatetix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetix.HsmFixture;
import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.socket.zmq.MDPPool;
import com.quatetix.device.socket.zmq.MDPRepairPool;
import com.quatetix.device.socket.zmq.MDPSession;
import com.quatetix.device.socket.zmq.MDPSocket;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * 一个配置中的两台密码机: 导入送到每一台; 一台停止时请求仍被应答, 它恢复后由MDPRepairPool重新连上.
 * 连接池只有一个会话, 其中两台密码机轮流应答.
 */
public class MultiHsmTest {

	/**
	 * Collects distinct answers, so two requests giving two different sets show that both stubs
	 * answered.
	 */
	private static Set<String> kekStatus(ISDSCrypto device, int requests) throws Exception {
		Set<String> answers = new HashSet<String>();
		for (int i = 0; i < requests; i++) {
			answers.add(Arrays.toString(device.getKeyStatus(GlobalData.KEY_TYPE_KEK)));
		}
		return answers;
	}

	@Test
	public void importsReachEveryHsmAndAStoppedOneIsSkipped() throws Exception {
		HsmFixture a = new HsmFixture("kek:1");
		HsmFixture b = new HsmFixture("kek:2");
		File ini = HsmFixture.writeConfig(File.createTempFile("swsds", ".ini"), 500, a, b);
		ISDSCrypto device = SDSFactory.getInstance(ini.getPath());

		device.inputKEK(7, new byte[16]);
		RSArefKeyPair kp = device.generateRSAKeyPair(1024);
		device.rsaImportKeyPair(1, 2, kp.getPublicKey(), kp.getPrivateKey());
		// KEK 7 reached both stubs, so each reports its own KEK plus 7.
		assertEquals(new HashSet<String>(Arrays.asList("[1, 7]", "[2, 7]")), kekStatus(device, 2));
		assertEquals(new HashSet<String>(Arrays.asList("[1]")),
				new HashSet<String>(Arrays.asList(Arrays.toString(device.getKeyStatus(GlobalData.KEY_TYPE_RSA)),
						Arrays.toString(device.getKeyStatus(GlobalData.KEY_TYPE_RSA)))));

		// 停止的密码机在两次500毫秒的等待后被跳过
		b.close();
		long t0 = System.currentTimeMillis();
		assertEquals(new HashSet<String>(Arrays.asList("[1, 7]")), kekStatus(device, 4));
		assertTrue(System.currentTimeMillis() - t0 < 5000);

		try (HsmFixture restarted = new HsmFixture(b.port, "kek:3")) {
			Set<String> answers = new HashSet<String>();
			// Up to 20 requests give the repair thread time to reconnect before [3], the new
			// stub's answer, must appear.
			for (int i = 0; i < 20 && !answers.contains("[3]"); i++) {
				answers.addAll(kekStatus(device, 1));
			}
			assertTrue(answers.toString(), answers.contains("[3]"));

			// 同一IP上另一台密码机已断开的套接字也由这个修复线程重新连上
			MDPSession session = MDPPool.getPool().getAllSessions().get(0);
			MDPSocket first = session.getMdpSocket(), second = session.getMdpSocket();
			// The test expects status 1 to mark a socket as down, and expects run to set it back
			// to 0.
			second.setStatus(1);
			new MDPRepairPool(first).run();
			assertEquals(0, second.getStatus());
			// The restarted stub never received KEK 7, so it answers [3] alone.
			assertEquals(new HashSet<String>(Arrays.asList("[1, 7]", "[3]")), kekStatus(device, 2));
		} finally {
			a.close();
		}
	}
}
