/*
 * Reads an INI-style file into nested section and key maps, then pulls typed settings from them.
 * Only DeviceType 2 goes on to read the connection pool and each [HSMn] section. Any other type
 * leaves those values at zero and the server list empty. value and number turn a missing section,
 * a missing or empty key, or non-numeric text into ParseConfigException.
 */
package com.quatetix.device.bean.config;

import com.quatetix.device.socket.bean.HSMInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * swsds.ini 配置文件:
 * [ConfigFileInfo] DeviceType; [HSM1], [HSM2]... ip, port, passwd; [ConnectionPool] PoolSize,
 * ConnectTimeout, ServiceTimeout(毫秒)
 */
public class Profile {
	private static final String CONFIG_FILE = "swsds.ini";

	private int deviceType;
	/**
	 * Not cleared by loadConfig, so loading twice on one instance appends the servers again.
	 */
	private List<HSMInfo> server = new ArrayList<HSMInfo>();
	private int connectPoolSize;
	private int connectTimeout;
	private int serviceTimeout;

	/**
	 * 在当前工作目录中查找配置文件, 找不到时返回null
	 */
	public static String findCoinfigFilePath() {
		File file = new File(System.getProperty("user.dir"), CONFIG_FILE);
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	public void loadConfig(String path) throws ParseConfigException {
		Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
		// Collects keys that appear before any section header; it is never added to sections, so
		// those keys are ignored.
		Map<String, String> section = new LinkedHashMap<String, String>();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new ParseConfigException("读取配置文件失败: " + path);
		}
		for (String line : lines) {
			line = line.trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new LinkedHashMap<String, String>();
				// A repeated section name replaces the earlier map, so only the last [HSM1] block
				// counts.
				sections.put(line.substring(1, line.length() - 1).trim(), section);
			} else if (line.contains("=") && !line.startsWith(";") && !line.startsWith("#")) {
				int eq = line.indexOf('=');
				// Split at the first '=', so "passwd=a=b" gives key passwd and value a=b; a
				// repeated key keeps its last value.
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}

		deviceType = number(sections.get("ConfigFileInfo"), "DeviceType");
		if (deviceType != 2) {
			return;
		}
		Map<String, String> pool = sections.get("ConnectionPool");
		connectPoolSize = number(pool, "PoolSize");
		connectTimeout = number(pool, "ConnectTimeout");
		serviceTimeout = number(pool, "ServiceTimeout");
		for (Map.Entry<String, Map<String, String>> entry : sections.entrySet()) {
			// LinkedHashMap keeps file order, so servers are listed in the order their sections
			// first appear.
			if (entry.getKey().matches("HSM\\d+")) {
				Map<String, String> hsm = entry.getValue();
				// passwd is read without validation and is null when absent.
				server.add(new HSMInfo(value(hsm, "ip"), number(hsm, "port"), hsm.get("passwd")));
			}
		}
		if (server.isEmpty()) {
			throw new ParseConfigException("配置文件缺少密码机配置项: [HSM1]");
		}
	}

	private static String value(Map<String, String> section, String key) throws ParseConfigException {
		String value = section == null ? null : section.get(key);
		if (value == null || value.isEmpty()) {
			throw new ParseConfigException("配置文件缺少配置项: " + key);
		}
		return value;
	}

	private static int number(Map<String, String> section, String key) throws ParseConfigException {
		String value = value(section, key);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			throw new ParseConfigException("配置项" + key + "不是数字: " + value);
		}
	}

	public int getDeviceType() {
		return deviceType;
	}

	public List<HSMInfo> getServer() {
		return server;
	}

	public int getConnectPoolSize() {
		return connectPoolSize;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getServiceTimeout() {
		return serviceTimeout;
	}
}
