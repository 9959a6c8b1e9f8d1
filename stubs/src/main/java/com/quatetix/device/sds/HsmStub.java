/*
 * Answers ZeroMQ ROUTER requests on the loopback interface at the given port by running each
 * command on one local CardDevice, whose keys the constructor creates from rsa:N:BITS, sm2:N and
 * kek:N arguments. run pops the identity, empty, header and service frames, passes the last frame
 * to handle, and sends those frames back followed by the result. handle reads length, command and
 * task number, lets perform (or asymmetric, for commands perform does not match) decode the
 * parameters, and packs total length, task number, error code and data; any exception becomes code
 * 0x01000001 with its message as data. Receives time out after 200 ms, so close, which only clears
 * running, ends the loop, and then the context is destroyed.
 */
package com.quatetix.device.sds;

import com.quatetix.device.bean.ExRSArefPrivateKey;
import com.quatetix.device.bean.ExRSArefPublicKey;
import com.quatetix.device.bean.RSArefKeyPair;
import com.quatetix.device.bean.RSArefPrivateKey;
import com.quatetix.device.bean.RSArefPublicKey;
import com.quatetix.device.bean.SM2refCipher;
import com.quatetix.device.bean.SM2refKeyPair;
import com.quatetix.device.bean.SM2refPrivateKey;
import com.quatetix.device.bean.SM2refPublicKey;
import com.quatetix.device.bean.SM2refSignature;
import com.quatetix.device.bean.inf.IRSArefPrivateKey;
import com.quatetix.device.bean.inf.IRSArefPublicKey;
import com.quatetix.device.crypto.CryptoException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

/**
 * 网络密码机的替身(stand-in): 本机没有密码机. 本程序在127.0.0.1:port上以ZeroMQ ROUTER套接字应答MDP客户端
 * ("" | "MDPC01" | service | body), 按SDSCmd的格式解码每个Request, 在自己的CardDevice上完成运算, 以同一任务序号
 * 回送Response; 出错时错误码非零, 数据为错误信息. 所有服务名共用一个密钥库.
 * 用法: HsmStub port [rsa:N:BITS] [sm2:N] [kek:N]... 产生的RSA与SM2密钥对同时作为N号签名和加密密钥对, KEK为16字节.
 */
public class HsmStub implements Runnable {
	private static final int ERROR_CODE = 0x01000001;

	private final CardDevice card = new CardDevice();
	private final ZContext ctx = new ZContext();
	private final ZMQ.Socket router;
	private volatile boolean running = true;

	public HsmStub(int port, String... keys) throws CryptoException {
		for (String spec : keys) {
			String[] part = spec.split(":");
			int n = Integer.parseInt(part[1]);
			if (part[0].equals("rsa")) {
				RSArefKeyPair kp = card.generateRSAKeyPair(Integer.parseInt(part[2]));
				card.rsaImportKeyPair(n, 1, kp.getPublicKey(), kp.getPrivateKey());
				card.rsaImportKeyPair(n, 2, kp.getPublicKey(), kp.getPrivateKey());
			} else if (part[0].equals("sm2")) {
				SM2refKeyPair kp = card.generateSM2KeyPair(256);
				card.sm2ImportKeyPair(n, 1, kp.getPublicKey(), kp.getPrivateKey());
				card.sm2ImportKeyPair(n, 2, kp.getPublicKey(), kp.getPrivateKey());
			} else if (part[0].equals("kek")) {
				card.inputKEK(n, card.generateRandom(16));
			}
		}
		router = ctx.createSocket(SocketType.ROUTER);
		router.setReceiveTimeOut(200);
		router.bind("tcp://127.0.0.1:" + port);
	}

	public static void main(String[] args) throws CryptoException {
		HsmStub stub = new HsmStub(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("HsmStub 127.0.0.1:" + args[0] + " 已启动");
		stub.run();
	}

	public void run() {
		while (running) {
			ZMsg msg = ZMsg.recvMsg(router);
			if (msg == null) {
				continue;
			}
			ZFrame identity = msg.pop();
			msg.pop();
			String header = msg.popString();
			String service = msg.popString();
			ZMsg reply = new ZMsg();
			reply.add(identity);
			reply.add("");
			reply.add(header);
			reply.add(service);
			reply.add(handle(msg.getLast().getData()));
			reply.send(router);
		}
		ctx.destroy();
	}

	/**
	 * 解码请求 totalLength | cmd | taskSN | params, 返回 totalLength | taskSN | errorCode | data
	 */
	private byte[] handle(byte[] request) {
		ByteBuffer in = ByteBuffer.wrap(request);
		in.getInt();
		int cmd = in.getInt();
		int taskSN = in.getInt();
		int code = 0;
		byte[] data;
		try {
			data = perform(cmd, in);
		} catch (Exception ex) {
			code = ERROR_CODE;
			data = String.valueOf(ex.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		return ByteBuffer.allocate(12 + data.length).putInt(12 + data.length).putInt(taskSN).putInt(code).put(data)
				.array();
	}

	private static byte[] field(ByteBuffer in) {
		byte[] data = new byte[in.getInt()];
		in.get(data);
		return data;
	}

	// 带4字节长度前缀的数据
	private static byte[] lv(byte[]... parts) {
		int len = 0;
		for (byte[] part : parts) {
			len += 4 + part.length;
		}
		ByteBuffer out = ByteBuffer.allocate(len);
		for (byte[] part : parts) {
			out.putInt(part.length).put(part);
		}
		return out.array();
	}

	// 密钥用途0x010200与0x020400为加密密钥对, 其余为签名密钥对
	private static int kpType(int usage) {
		return usage == 0x010200 || usage == 0x020400 ? 1 : 2;
	}

	private static IRSArefPublicKey rsaPublic(byte[] data) throws CryptoException {
		IRSArefPublicKey key = data.length == RSArefPublicKey.sizeof() ? new RSArefPublicKey() : new ExRSArefPublicKey();
		key.decode(data);
		return key;
	}

	private static IRSArefPrivateKey rsaPrivate(byte[] data) throws CryptoException {
		IRSArefPrivateKey key = new RSArefPrivateKey();
		if (data.length != key.size()) {
			key = new ExRSArefPrivateKey();
		}
		key.decode(data);
		return key;
	}

	private static SM2refPublicKey sm2Public(byte[] data) throws CryptoException {
		SM2refPublicKey key = new SM2refPublicKey();
		key.decode(data);
		return key;
	}

	private static SM2refPrivateKey sm2Private(byte[] data) throws CryptoException {
		SM2refPrivateKey key = new SM2refPrivateKey();
		key.decode(data);
		return key;
	}

	private byte[] perform(int cmd, ByteBuffer in) throws CryptoException {
		switch (cmd) {
		case 0x00020001:
			return lv(card.getDeviceInfo().encode());
		case 0x00020002:
			return lv(card.generateRandom(in.getInt()));
		case 0x00020005: {
			int[] status = card.getKeyStatus(in.getInt());
			ByteBuffer out = ByteBuffer.allocate(4 + 4 * status.length).putInt(status.length);
			for (int index : status) {
				out.putInt(index);
			}
			return out.array();
		}
		case 0x00040001: {
			int index = in.getInt();
			int usage = in.getInt();
			return lv(usage >> 16 == 1 ? card.getRSAPublicKey(index, kpType(usage)).encode()
					: card.getSM2PublicKey(index, kpType(usage)).encode());
		}
		case 0x00040002: {
			int type = in.getInt();
			int bits = in.getInt();
			if (type == 0x010000) {
				RSArefKeyPair kp = card.generateRSAKeyPair(bits);
				return lv(kp.getPublicKey().encode(), kp.getPrivateKey().encode());
			}
			SM2refKeyPair kp = card.generateSM2KeyPair(bits);
			return lv(kp.getPublicKey().encode(), kp.getPrivateKey().encode());
		}
		case 0x0004000F: {
			int algo = in.getInt();
			in.getInt();
			// 槽号s: 奇数为(s+1)/2号签名密钥对, 偶数为s/2号加密密钥对
			int slot = in.getInt();
			int kpType = slot % 2 == 1 ? 2 : 1;
			byte[] pub = field(in);
			byte[] pri = field(in);
			if (algo == 0x010000) {
				card.rsaImportKeyPair((slot + 1) / 2, kpType, rsaPublic(pub), rsaPrivate(pri));
			} else {
				card.sm2ImportKeyPair((slot + 1) / 2, kpType, sm2Public(pub), sm2Private(pri));
			}
			return new byte[0];
		}
		case 0x00040012: {
			int index = in.getInt();
			card.inputKEK(index, field(in));
			return new byte[0];
		}
		case 0x00100001:
		case 0x00100002: {
			int algo = in.getInt();
			int keyType = in.getInt();
			int index = in.getInt();
			byte[] key = field(in);
			byte[] iv = field(in);
			byte[] data = field(in);
			if (iv.length == 0) {
				iv = null;
			}
			boolean enc = cmd == 0x00100001;
			if (keyType == 1) {
				return lv(enc ? card.encrypt(algo, index, iv, data) : card.decrypt(algo, index, iv, data));
			}
			return lv(enc ? card.encrypt(algo, key, iv, data) : card.decrypt(algo, key, iv, data));
		}
		default:
			return asymmetric(cmd, in);
		}
	}

	/**
	 * 非对称运算: index | usage | 0 | 密钥 | 数据 [| 签名值]; 请求中带密钥时使用外送密钥
	 */
	private byte[] asymmetric(int cmd, ByteBuffer in) throws CryptoException {
		int index = in.getInt();
		int kpType = kpType(in.getInt());
		in.getInt();
		byte[] key = field(in);
		byte[] data = field(in);
		boolean supplied = key.length > 0;
		switch (cmd) {
		case 0x00080001:
			return lv(supplied ? card.rsaPublicKeyOperation(rsaPublic(key), data)
					: card.rsaPublicKeyOperation(index, kpType, data));
		case 0x00080002:
			return lv(supplied ? card.rsaPrivateKeyOperation(rsaPrivate(key), data)
					: card.rsaPrivateKeyOperation(index, kpType, data));
		case 0x00080003:
			return lv((supplied ? card.sm2Sign(sm2Private(key), data) : card.sm2Sign(index, kpType, data)).encode());
		case 0x00080004: {
			SM2refSignature sig = new SM2refSignature();
			sig.decode(field(in));
			if (!(supplied ? card.sm2Verify(sm2Public(key), data, sig) : card.sm2Verify(index, kpType, data, sig))) {
				throw new CryptoException("验签失败");
			}
			return new byte[0];
		}
		case 0x00080005:
			return lv((supplied ? card.sm2Encrypt(sm2Public(key), data) : card.sm2Encrypt(index, kpType, data))
					.encode());
		case 0x00080006: {
			SM2refCipher cipher = new SM2refCipher();
			cipher.decode(data);
			return lv(supplied ? card.sm2Decrypt(sm2Private(key), cipher) : card.sm2Decrypt(index, kpType, cipher));
		}
		default:
			throw new CryptoException("不支持的命令( 0x" + Integer.toHexString(cmd) + " )");
		}
	}

	/**
	 * 停止应答并释放端口; run所在线程退出时关闭套接字
	 */
	public void close() {
		running = false;
	}
}
