/*
 * Sends a request to a named service through a broker over one DEALER socket and waits for a reply
 * with a receive timeout.
 */
package com.quatetix.device.socket.zmq;

import com.quatetix.device.bean.GlobalData;

import java.util.logging.Logger;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

/**
 * Majordomo(MDP)协议客户端, 基于ZeroMQ的DEALER套接字. 请求帧为 "" | "MDPC01" | service | body...,
 * 应答帧相同, recv只返回body部分.
 */
public class mdcliapi2 {
	private static final String MDPC_CLIENT = "MDPC01";

	private Logger logger = GlobalData.logger;
	private String broker;
	private boolean verbose;
	private ZContext ctx;
	private ZMQ.Socket client;

	public mdcliapi2(String broker, boolean verbose) {
		this.broker = broker;
		this.verbose = verbose;
		ctx = new ZContext();
		client = ctx.createSocket(SocketType.DEALER);
		// Linger 0 lets destroy close at once without waiting on unsent messages; replies time out
		// after 2500 ms until setTimeout is called.
		client.setLinger(0);
		client.setReceiveTimeOut(2500);
		client.connect(broker);
	}

	/**
	 * 应答等待时间(毫秒)
	 */
	public void setTimeout(int timeout) {
		client.setReceiveTimeOut(timeout);
	}

	public void send(String service, ZMsg request) {
		// push prepends, so frames are pushed in reverse to end up as empty, protocol, service,
		// body; the caller's message is modified.
		request.push(service);
		request.push(MDPC_CLIENT);
		request.push("");
		if (verbose) {
			logger.info("send request to '" + service + "' service: " + request);
		}
		request.send(client);
	}

	/**
	 * 等待一个应答, 超时或应答格式错误时返回null
	 */
	public ZMsg recv() {
		ZMsg msg = ZMsg.recvMsg(client);
		if (msg == null) {
			return null;
		}
		if (verbose) {
			logger.info("received reply: " + msg);
		}
		// The size check runs first because each popString removes a frame. The service frame is
		// then dropped, so only body frames remain.
		if (msg.size() < 4 || msg.popString().length() != 0 || !MDPC_CLIENT.equals(msg.popString())) {
			msg.destroy();
			return null;
		}
		msg.pop();
		return msg;
	}

	public void destroy() {
		ctx.destroy();
	}

	public String toString() {
		return broker;
	}
}
