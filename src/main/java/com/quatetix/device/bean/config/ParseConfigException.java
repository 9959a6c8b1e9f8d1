/*
 * Checked error raised while reading or interpreting the configuration file.
 */
package com.quatetix.device.bean.config;

/**
 * 配置文件解析错误
 */
public class ParseConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseConfigException(String message) {
		super(message);
	}
}
