/*
 * Maps the 100-byte device information record to fields and back. The record is three fixed-length
 * name byte arrays followed by seven 4-byte big-endian integers. encode writes the fields in
 * declaration order, decode reads them back into the same arrays, and the text getters strip the
 * zero padding.
 */
package com.quatetix.device.bean;

import com.quatetix.device.crypto.CryptoException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 设备信息结构: issuerName[40] | deviceName[16] | deviceSerial[16] | deviceVersion | standardVersion |
 * asymAlgAbility[2] | symAlgAbility | hashAlgAbility | bufferSize, 共100字节
 */
public class DeviceInfo {
	private byte[] issuerName = new byte[40];
	private byte[] deviceName = new byte[16];
	private byte[] deviceSerial = new byte[16];
	private int deviceVersion;
	private int standardVersion;
	private int[] asymAlgAbility = new int[2];
	private int symAlgAbility;
	private int hashAlgAbility;
	private int bufferSize;

	public DeviceInfo() {
	}

	public DeviceInfo(String issuerName, String deviceName, String deviceSerial, int deviceVersion,
			int standardVersion, int[] asymAlgAbility, int symAlgAbility, int hashAlgAbility, int bufferSize) {
		// copyOf truncates or zero-pads to the field width; for example, "ABC" becomes 3 bytes
		// followed by 37 zero bytes.
		this.issuerName = Arrays.copyOf(issuerName.getBytes(StandardCharsets.UTF_8), 40);
		this.deviceName = Arrays.copyOf(deviceName.getBytes(StandardCharsets.UTF_8), 16);
		this.deviceSerial = Arrays.copyOf(deviceSerial.getBytes(StandardCharsets.UTF_8), 16);
		this.deviceVersion = deviceVersion;
		this.standardVersion = standardVersion;
		// Only the first two entries are kept, and a shorter array is padded with 0.
		this.asymAlgAbility = Arrays.copyOf(asymAlgAbility, 2);
		this.symAlgAbility = symAlgAbility;
		this.hashAlgAbility = hashAlgAbility;
		this.bufferSize = bufferSize;
	}

	public int size() {
		// 40 + 16 + 16 bytes of names plus 7 integers of 4 bytes each gives 72 + 28 = 100.
		return 100;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(size()).put(issuerName).put(deviceName).put(deviceSerial).putInt(deviceVersion)
				.putInt(standardVersion).putInt(asymAlgAbility[0]).putInt(asymAlgAbility[1]).putInt(symAlgAbility)
				.putInt(hashAlgAbility).putInt(bufferSize).array();
	}

	public void decode(byte[] data) throws CryptoException {
		// Any length other than exactly 100 is rejected before any field is changed.
		if (data.length != size()) {
			throw new CryptoException("设备信息数据长度错误( " + data.length + " )");
		}
		ByteBuffer buf = ByteBuffer.wrap(data);
		// The name arrays are filled in place, so their fixed lengths decide where each integer
		// starts.
		buf.get(issuerName).get(deviceName).get(deviceSerial);
		deviceVersion = buf.getInt();
		standardVersion = buf.getInt();
		asymAlgAbility[0] = buf.getInt();
		asymAlgAbility[1] = buf.getInt();
		symAlgAbility = buf.getInt();
		hashAlgAbility = buf.getInt();
		bufferSize = buf.getInt();
	}

	private static String text(byte[] field) {
		// trim removes every leading and trailing char up to U+0020, which includes the zero bytes
		// used as padding.
		return new String(field, StandardCharsets.UTF_8).trim();
	}

	public String getIssuerName() {
		return text(issuerName);
	}

	public String getDeviceName() {
		return text(deviceName);
	}

	public String getDeviceSerial() {
		return text(deviceSerial);
	}

	public int getDeviceVersion() {
		return deviceVersion;
	}

	public int getStandardVersion() {
		return standardVersion;
	}

	/**
	 * Returns the internal array itself, so changes made through it also change what encode
	 * writes.
	 */
	public int[] getAsymAlgAbility() {
		return asymAlgAbility;
	}

	public int getSymAlgAbility() {
		return symAlgAbility;
	}

	public int getHashAlgAbility() {
		return hashAlgAbility;
	}

	public int getBufferSize() {
		return bufferSize;
	}
}
