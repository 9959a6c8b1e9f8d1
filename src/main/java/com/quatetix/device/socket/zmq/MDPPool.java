/*
 * Holds the process-wide set of MDPSession objects and hands them out to one caller at a time.
 * initialize builds one session synchronously so getSession can succeed at once, and a background
 * Pool thread then builds the remaining poolsize-1 sessions. sessions is the free list: getSession
 * takes from it and release returns to it, with wait/notifyAll on that list as the handoff.
 * allSessions keeps every session created, so repair threads and finalize can reach sockets in
 * sessions that are currently borrowed.
 */
package com.quatetix.device.socket.zmq;

import com.quatetix.device.crypto.CryptoException;

import java.util.ArrayList;
import java.util.List;

public class MDPPool{
	private List<MDPSession> allSessions=new ArrayList<MDPSession>();
	private List<MDPSession> sessions = new ArrayList<MDPSession>();
	private static MDPPool pool = new MDPPool();
	private boolean initialize=false;

	private MDPPool() {
	}

	public static MDPPool getPool() {
		return pool;
	}

	/**
	 * Runs once; later calls do nothing, even with different arguments. If the first session fails
	 * to build, construction is tried a second time, and an exception from that attempt propagates
	 * with initialize still false, so a later call starts over.
	 */
	public synchronized void initialize(int poolsize,List allHsm,int connectTimeout,int serviceTimeout) throws CryptoException{
		if (initialize==false){
			try{
			MDPSession session=new MDPSession(allHsm,connectTimeout,serviceTimeout);
			sessions.add(session);
			allSessions.add(session);
			}catch (Exception e){
				MDPSession session=new MDPSession(allHsm,connectTimeout,serviceTimeout);
				sessions.add(session);
				allSessions.add(session);
			}
			initialize=true;
			try{
				new Thread(new Pool(poolsize,allHsm,connectTimeout,serviceTimeout)).start();
			}catch (Exception e){
				throw new CryptoException(e.getMessage());	
			}
		}
	}

	private class Pool implements Runnable {
		private int poolsize;
		private int connectTimeout;
		private int serviceTimeout;
		private List allHsm;
		public Pool(int poolsize,List allHsm,int connectTimeout,int serviceTimeout) {
			this.poolsize = poolsize;
			this.connectTimeout =connectTimeout;
			this.serviceTimeout =serviceTimeout;
			this.allHsm=allHsm;
		}
		/**
		 * Holding the pool's monitor while building makes initialize, release and isInitialize
		 * wait until every extra session exists. A failure to build one ends the thread with a
		 * RuntimeException, leaving fewer sessions than requested.
		 */
		public void run() {
			synchronized (MDPPool.pool) {
				for (int i=0; i<poolsize-1; i++) {
						MDPSession session;
						try {
							session = new MDPSession(allHsm,connectTimeout,serviceTimeout);
							synchronized (sessions) {// getSession在同一列表上取用会话
								sessions.add(session);
							}
							allSessions.add(session);
						} catch (CryptoException ex) {
							throw new RuntimeException(ex);
						}


				}
			}
			synchronized (sessions) {// 当线程池内有会话时，唤醒其他正在等待连接的线程。
				if (sessions.size() >= 1) {
					sessions.notifyAll();
				}
			}
		}

	}

	/**
	 * Takes sessions from the front of the list, so returned sessions are reused in the order they
	 * came back; an interrupt is swallowed and the wait simply continues.
	 */
	public MDPSession getSession() {
		synchronized (sessions) {
			// 若线程池内没有会话则等待。
			while (sessions.size() == 0) {
				try {
					sessions.wait();
				} catch (java.lang.InterruptedException e) {
				}
			}
			return sessions.remove(0);
		}
	}

	/**
	 * Does not check whether the session is already in the list, so releasing the same session
	 * twice puts it in the free list twice.
	 */
	public synchronized void release(MDPSession session) {
		synchronized (sessions) {
			sessions.add(session);
			// 会话归还后，唤醒所有等待会话的线程。
			if (sessions.size() >= 1) {
				sessions.notifyAll();
			}
		}
	}
	public synchronized  boolean isInitialize() {
		return initialize;
	}
	/**
	 * When the pool is collected, stops live threads in the "main" thread group whose names begin
	 * with "repair", ignoring case, which matches the "RepairPool" name given to repair threads.
	 * It then closes every socket of every session in allSessions.
	 */
	protected void finalize()  throws   Throwable{
		super.finalize();
		ThreadGroup currentThreadGroup;
		ThreadGroup parent;
		Thread[]  threads;
		currentThreadGroup = Thread.currentThread().getThreadGroup();
		parent = null;
		while ((parent=currentThreadGroup.getParent())!=null)
		{
			currentThreadGroup=parent;
		}
		threads=new Thread[currentThreadGroup.activeCount()];
		currentThreadGroup.enumerate(threads);
		for (int i=0;i<threads.length;i++)
		{
			if (threads[i]!=null && threads[i].isAlive()){
				try{
					String groupName=threads[i].getThreadGroup().getName();
					if (groupName.equalsIgnoreCase("main") ){
						String threadName=threads[i].getName();
						if (threadName.length()>=6)
							threadName=threadName.substring(0,6);
						if (threadName.equalsIgnoreCase("repair")){
							threads[i].stop();
						}
					}
				}catch (Throwable e){
						System.out.println("stop thread error:"+e.getMessage());
				}
			}
		}
		while (allSessions.size()>0){
			MDPSession session=allSessions.remove(0);
			int size=session.getSize();
			// getMdpSocket advances the round-robin index, so calling it size times visits each
			// socket exactly once.
			for (;size>0;size--){
				MDPSocket socket=session.getMdpSocket();
				socket.close();
			}
		}
	}
	public  List<MDPSession> getAllSessions() {
		return allSessions;
	}

}
