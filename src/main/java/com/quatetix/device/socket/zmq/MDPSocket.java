package com.quatetix.device.socket.zmq;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.zeromq.ZMsg;

public class MDPSocket {
    private Logger logger = GlobalData.logger;
    private String ip;
    private String passwd;
    private int port;
    private int connectTimeout;//连接超时
    private int serviceTimeout;//服务响应超时
    private mdcliapi2 socket = null;
    /**
     * Starts at 1, so a socket counts as down until its first login.
     */
    private int status = 1;	//0正常,1维修
    private OutputStream out;
    private InputStream in;

    public MDPSocket(String ip, String passwd, int port, int connectTimeout, int serviceTimeout)
    		throws CryptoException{
	this.ip = ip;
	this.passwd = passwd;
	this.port = port;
	this.connectTimeout = connectTimeout;
	this.serviceTimeout = serviceTimeout;
    }

    public void repair(long threadid) throws CryptoException {
		logger.warning("warning: close()->repair socket, ip=" + this.ip + " port=" + this.port + " repair status:" + status +"Thread.currentThread=" + threadid);
        this.close();
        this.login();
		logger.warning("warning: login()->reconnect socket, ip=" + this.ip + " port=" + this.port + " repair status:" + status +"Thread.currentThread=" + threadid);
    }

    /**
     * Needs a prior login, since socket is null before login and after close. A null reply is
     * reported as a CryptoException that names the address.
     */
    public byte[] sendAndReceive(byte[] command, String userName) throws CryptoException{
		ZMsg request = new ZMsg();
		request.add(command);
		socket.send(userName,request);
		ZMsg reply=socket.recv();
		if (reply == null){
			throw new CryptoException("no reply received, ip=" + ip);
		}
		byte[] data=reply.getLast().getData();
        // The data array is taken before destroy and is the only part of the reply kept.
        reply.destroy();
		return data;
    }

    public void login() throws CryptoException {
        socket=new mdcliapi2("tcp://" + ip + ":" + port,false);
        // Only serviceTimeout is passed to the client; connectTimeout is kept just for
        // getConnectTimeout.
        socket.setTimeout(serviceTimeout);
		status = 0;
    }

    public String getIp() {
	return ip;
    }

    public void close() {
	if (socket != null) {
	    try {
		socket.destroy();
		// Setting socket to null makes a second close do nothing; an exception from destroy is
		// ignored and leaves socket unchanged.
		socket = null;
	    } catch (Exception ex) {
	    }
	}
    }

	/**
	 * Used in exception messages by MDPNetCommunication; it prints "null" while no client exists.
	 */
	public String toString() {
		return "" + socket;
	}

    public int getStatus() {
	return status;
    }

    public void setStatus(int status) {
		this.status = status;
    }

    public int getConnectTimeout() {
	return connectTimeout;
    }
}
