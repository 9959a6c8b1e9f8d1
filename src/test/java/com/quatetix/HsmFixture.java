/*
 * Runs an HsmStub on a daemon thread for one test and writes a swsds.ini with one HSM section per
 * fixture. It also helps tests inspect results, either by swapping System.out for a buffer or by
 * catching a CryptoException message. The constructors start the stub at once, so a fixture must
 * be closed to stop the stub and join its thread.
 */
package com.quatetix;

import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.sds.HsmStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * 测试辅助: 在本进程中启动HsmStub, 写出配置文件, 捕获标准输出
 */
public class HsmFixture implements AutoCloseable {
	/**
	 * Public so writeConfig can put it in the ini and a test can restart a stub on the same port.
	 */
	public final int port;
	private final HsmStub stub;
	private final Thread thread;

	public HsmFixture(int port, String... keys) throws Exception {
		this.port = port;
		stub = new HsmStub(port, keys);
		thread = new Thread(stub);
		thread.setDaemon(true);
		thread.start();
	}

	public HsmFixture(String... keys) throws Exception {
		this(freePort(), keys);
	}

	/**
	 * Binding port 0 lets the operating system pick a free port, which is released at once so the
	 * stub can bind it.
	 */
	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public void close() throws InterruptedException {
		stub.close();
		// join waits until the stub's run method has returned.
		thread.join();
	}

	/** 工厂在工作目录中查找的配置文件 */
	public static File workingConfig() {
		return new File(System.getProperty("user.dir"), "swsds.ini");
	}

	public static File writeConfig(File file, int serviceTimeout, HsmFixture... hsms) throws Exception {
		StringBuilder ini = new StringBuilder("[ConfigFileInfo]\nDeviceType=2\n");
		// Sections are numbered from 1 in argument order, so two fixtures give [HSM1] and [HSM2].
		for (int i = 0; i < hsms.length; i++) {
			ini.append("[HSM").append(i + 1).append("]\nip=127.0.0.1\nport=").append(hsms[i].port)
					.append("\npasswd=11111111\n");
		}
		ini.append("[ConnectionPool]\nPoolSize=1\nConnectTimeout=3000\nServiceTimeout=").append(serviceTimeout);
		// Files.write replaces any content already in the file.
		Files.write(file.toPath(), ini.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String capture(Callable<?> program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, and the finally block restores the previous stream even when the
		// program throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			program.call();
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	/** 调用应抛出CryptoException, 返回其信息 */
	public static String error(Callable<?> call) throws Exception {
		try {
			call.call();
		} catch (CryptoException ex) {
			return ex.getMessage();
		}
		throw new AssertionError("expected CryptoException");
	}

	/** 行数: text中与line相同的行 */
	public static int count(String text, String line) {
		int n = 0;
		// \R matches any line break, so CRLF output counts the same as LF output.
		for (String l : text.split("\\R")) {
			if (l.equals(line)) {
				n++;
			}
		}
		return n;
	}
}
