/*
 * Immutable connection settings for one device: host, port and password, stored as given; Profile
 * may pass a null password.
 */
package com.quatetix.device.socket.bean;

/**
 * 配置文件中一台密码机的连接信息
 */
public class HSMInfo {
	private final String ip;
	private final int port;
	private final String connectPwd;

	public HSMInfo(String ip, int port, String connectPwd) {
		this.ip = ip;
		this.port = port;
		this.connectPwd = connectPwd;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getConnectPwd() {
		return connectPwd;
	}
}
