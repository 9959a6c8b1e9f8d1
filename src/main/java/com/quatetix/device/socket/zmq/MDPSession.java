/*
 * Groups one MDPSocket per configured device and hands them out in round-robin order. The
 * constructor connects to each device in turn. A device that fails is marked down and given its
 * own MDPRepairPool thread, and construction succeeds as long as at least one login succeeded. cnt
 * is advanced without locking; MDPPool hands each session to one borrower at a time.
 */
package com.quatetix.device.socket.zmq;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.bean.HSMInfo;

import java.util.List;
import java.util.logging.Logger;

public  class MDPSession { 
	private Logger logger=GlobalData.logger;
	private MDPSocket[] sockets = null;
	// 轮询取用的下一个套接字下标
	private int cnt=0;
	
	public MDPSession(List allHsm,int connectTimeout,int serviceTimeout) throws CryptoException{			
		sockets=new MDPSocket[allHsm.size()];
		boolean connect=false;
		for (int i=0;i<allHsm.size();i++){
			HSMInfo hsminfo=(HSMInfo)allHsm.get(i);
			try{
				sockets[i]=new MDPSocket(hsminfo.getIp(), hsminfo.getConnectPwd(), hsminfo.getPort(),connectTimeout,serviceTimeout);
				sockets[i].login();
				connect=true;
			}catch (Exception e){
				logger.warning("初始化 -- IP地址( "+hsminfo.getIp()+" )密码机连接不上");
				sockets[i].setStatus(1);//设为断开
				//重修复该session
			
					try{
						logger.info("info: new Thread.RepairPool(hsmSocket)).start(), ip="+sockets[i].getIp()+" status="+sockets[i].getStatus());
						MDPRepairPool rt=new MDPRepairPool(sockets[i]);
						Thread t1 =new Thread(rt);
						t1.setName("RepairPool");
						t1.start();
					}catch (Exception e1){
						logger.severe("error: create RepairPool Thread failed! ip="+sockets[i].getIp()+e1.getMessage());
						throw new CryptoException(e1.getMessage());	
					}
				//继续创建下一个HSM
			}	
		}
		// connect is set only after a login returns, so with 3 devices where only the second
		// answers, the session is still built with the other two marked down.
		if (connect==false)
		{
			throw new  CryptoException("初始化 -- 所有密码机连接不上");
		}
	}
	/**
	 * Passes 0 as the thread id, which MDPSocket uses only in its log lines; the first failing
	 * socket stops the loop with its exception.
	 */
	public void repair() throws CryptoException{		
		logger.fine("repair");
		for (int i=0;i<this.getSize();i++){	
			sockets[i].repair(0);
		}			
		logger.fine("repair->return");
	} 	
	public MDPSocket getMdpSocket(){
		MDPSocket s=sockets[cnt];
		// With 3 sockets, successive calls return indexes 0, 1, 2, 0; the modulo keeps cnt in
		// range.
		cnt=(cnt+1)%getSize();
		return s;
	}
    public int getSize(){
        return sockets.length;
    }
	public void close(){
		for (int i=0;i<this.getSize();i++){
			sockets[i].close();
		}	
	}
}
