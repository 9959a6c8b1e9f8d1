/*
 * Background task that reconnects every socket pointing at one device address across all sessions.
 * The static repairHsmIP list records addresses under repair, so when several failures start
 * threads for the same address, CheckHsmIP lets only the first one proceed. RemoveHsmIP clears the
 * entry at the end of run. Each down socket is retried until its status is 0, sleeping ten seconds
 * between failed attempts, with no limit on the number of tries.
 */
package com.quatetix.device.socket.zmq;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MDPRepairPool implements Runnable{
	private Logger logger=GlobalData.logger;
	private MDPSocket  mdpSocket=null;
	private static List<String> repairHsmIP=new ArrayList<String>();	
	static MDPPool  pool=MDPPool.getPool();
	/**
	 * Read once when the class loads, but getAllSessions returns the pool's own list, so sessions
	 * the Pool thread adds later are still visited.
	 */
	static List<MDPSession>  allSessions=pool.getAllSessions();
	public MDPRepairPool(MDPSocket   mdpSocket){
		this.mdpSocket=mdpSocket;	
	}
	/**
	 * Returns 1 if the address is already being repaired; otherwise it records the address and
	 * returns 0. The check and the add happen under the class lock, so two threads cannot both get
	 * 0 for the same address.
	 */
	public synchronized static int CheckHsmIP(String IP){
		for (int i=0;i<repairHsmIP.size();i++){
			if (repairHsmIP.get(i).equalsIgnoreCase(IP))
				return 1;
		}
		repairHsmIP.add(IP);
		for(int i=0;i<allSessions.size();i++){
			MDPSession  session=allSessions.get(i);
			int size=session.getSize();
			for (int j=0;j<size;j++){
				MDPSocket  mdpSocket=session.getMdpSocket();
				if (mdpSocket.getIp()==IP)  mdpSocket.setStatus(1);//取得该session对应的已全部为断开
			}
		}
		return 0;
	}	
	public  void run(){
		// This Thread is never started; only its id is used, in the log lines and as the id passed
		// to repair.
		Thread curthread =new Thread(this);
		logger.info("class RepairPool ->run......first line...... , curthread.getId="+curthread.getId());
			if (CheckHsmIP(mdpSocket.getIp()) ==1 ){
				logger.finest("class RepairPool -> CheckHsmIP(hsmSocket.getIp())==1......return , curthread.getId="+curthread.getId());
				return ;//该机器的ip已有线程在修复
			}
		for(int i=0;i<allSessions.size();i++){
			MDPSession  session=allSessions.get(i);
			int size=session.getSize();
			for (int j=0;j<size;j++){
				MDPSocket  mdpSocket=session.getMdpSocket();
				if (mdpSocket.getIp().equalsIgnoreCase(this.mdpSocket.getIp())){
					// Status goes back to 0 only through login inside repair, so a socket that
					// cannot be reconnected keeps this thread looping here.
					while (mdpSocket.getStatus()!=0){
						try{
							logger.info("class RepairPool -> hsmSocket.repair() run...... , curthread.getId="+curthread.getId());
							mdpSocket.repair(curthread.getId());
						}catch (CryptoException e){
							logger.info("class RepairPool -> hsmSocket.repair() CryptoException ,IP:"+this.mdpSocket.getIp()+" "+e.getMessage());
						}
						if (mdpSocket.getStatus()!=0){
							//修复不成功  休眠10秒后继续修复
							try{
								Thread.sleep(1000*10);
							}catch (InterruptedException  e){
								logger.info("class RepairPool -> Thread.sleep InterruptedException ,IP:"+this.mdpSocket.getIp()+" "+e.getMessage());
							}
						}
					}
				}


			}
		}
		RemoveHsmIP(mdpSocket.getIp());
		logger.info("class RepairPool -> hsmSocket.repair()   success......last line..... , curthread.getId="+curthread.getId());
		
	}
	public synchronized static   int  RemoveHsmIP(String IP){
		for (int i=0;i<repairHsmIP.size();i++){
			if (repairHsmIP.get(i).equalsIgnoreCase(IP)){
				repairHsmIP.remove(i);
				return 0;
			}
		}
		return 1;
	}
}
