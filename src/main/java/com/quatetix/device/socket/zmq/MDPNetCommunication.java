/*
 * Sends an encoded Request to a crypto device over one pooled MDPSession and turns the reply bytes
 * into a Response, keeping the last reply's header and data for the getters. socketCommunication
 * borrows a session from the shared MDPPool and walks its sockets in round-robin order. It returns
 * the session in a finally block, so the session goes back to the pool on every exit from the try.
 * A failed send, or a reply whose task number differs from the request's, leads to
 * reSocketCommunication, which rebuilds that socket and sends once more. On the non-sync path, a
 * failed retry marks the socket as down and starts a background MDPRepairPool thread before the
 * next socket is tried.
 */
package com.quatetix.device.socket.zmq;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.socket.SocketRepairException;
import com.quatetix.device.socket.bean.Request;
import com.quatetix.device.socket.bean.Response;
import com.quatetix.util.Bytes;

import java.util.logging.Logger;

public class MDPNetCommunication {
	Logger logger=GlobalData.logger;
	/**
	 * Header of the last parsed reply: total length, task number and error code, in that order.
	 * toResponse replaces it as a whole, so on one shared instance each call overwrites what the
	 * previous call left.
	 */
	private int[] resHeader=new int[3];

	private byte[] resParams=null;		//命令返回字节数组
    
    private MDPPool pool=MDPPool.getPool();
	
   
	/**
	 * 获取命令返回头
	 * @return int[]
	 */
	public  int[] getResHeader() {
		return resHeader;
	}

	/**
	 * 获取命令返回数据字节数组
	 * @return byte[]
	 */
	public byte[] getResParams() {
		return resParams;
	}
	
	/**
	 * 获取命令返回错误
	 * @return int
	 */
	public int getReturenValue() {
		// Index 2 is the error code written by toResponse.
		return resHeader[2];
	}
	
	/**
	 * Returns a copy of len bytes starting at offset. It returns null when offset is negative,
	 * when no data has been parsed, or when the range runs past the end; for example, with 10 data
	 * bytes, offset 8 and len 2 succeed while len 3 returns null.
	 */
	public byte[] getResParams(int offset,int len) {	
		if (offset<0){
			return null;
		}
		if (resParams==null || offset+len>resParams.length)	{
			return null;			
		}
		byte[] datas=new byte[len];
		System.arraycopy(resParams, offset, datas, 0, len);
		return datas;
	}   
    
    public Response socketCommunication(Request request,String userName) throws CryptoException {
    	Response response=null;
    	// Blocks in getSession until a session is free; it is taken before the try, so the finally
    	// below releases only a session that was actually obtained.
    	MDPSession session=pool.getSession();
		int size=session.getSize();
		try {
			// Sync requests are sent once on every socket in the session, and the response
			// returned is the one from the last socket or its retry. Any non-zero error code stops
			// the loop with an exception.
			if (request.forSync()) {
				for (int i=0;i<size;i++){
					MDPSocket mdpSocket=session.getMdpSocket();
					byte[] revBuffer=null;
					try {
						revBuffer=mdpSocket.sendAndReceive(request.encode(),userName);
					} catch (CryptoException ex) {
						response=reSocketCommunication(session,mdpSocket,request,userName);
						continue;
					}
					response=toResponse(revBuffer);
					if (response.getErrorCode()!=0){
						throw new CryptoException(mdpSocket+" Return( "+response.getErrorInfo()+" )");
					}
					if (response.getTaskSN()!=request.getnTaskSN()){
						response=reSocketCommunication(session,mdpSocket,request,userName);
					}
				}
				return response;
			} else {
			for (int i=0;i<size;i++)
			{
				MDPSocket mdpSocket=null;
				try{
					mdpSocket=session.getMdpSocket();
					// Status 0 means the socket is connected and sockets with any other status are
					// skipped; if the last index is reached while skipping, the call fails because
					// no socket in the session is usable.
					if (mdpSocket.getStatus()==0){
						byte[] revBuffer=null;
						try {
							revBuffer=mdpSocket.sendAndReceive(request.encode(),userName);
						} catch (CryptoException ex) {
							logger.severe("error:IP( "+mdpSocket.getIp()+" ) first sendAndReceive failded: ..... ");
							return reSocketCommunication(session,mdpSocket,request,userName);
						}
						response=toResponse(revBuffer);
						if (response.getErrorCode()!=0){
							logger.severe("error:IP( "+mdpSocket.getIp()+" ) first sendAndReceive Return: "+response.getErrorInfo());
							throw new CryptoException(mdpSocket+" Return( "+response.getErrorInfo()+" )");
						}
						// A task number mismatch means the reply does not belong to this request.
						// A reply with task number 0 is only logged as a warning, but both cases
						// resend through reSocketCommunication.
						if (response.getTaskSN()!=request.getnTaskSN()){
							if (response.getTaskSN()==0){
								logger.warning("warning:IP( "+mdpSocket.getIp()+" ) first sendAndReceive response.getTaskSN() ["+response.getTaskSN()+"] != request.getnTaskSN() [ "+request.getnTaskSN()+"] ");
							}else{
								logger.severe("error:IP( "+mdpSocket.getIp()+" ) first sendAndReceive response.getTaskSN() ["+response.getTaskSN()+"] != request.getnTaskSN() [ "+request.getnTaskSN()+"] ");
							}
							return reSocketCommunication(session,mdpSocket,request,userName);
						}
						return response;
					}else{
						if (i==size-1){
							logger.severe("error: all Socket( in session ) can not connected failed! session size="+size);
							throw new CryptoException("CryptoException -- all Socket can not connected error! ");		
						}
						continue;
					}
				}catch (SocketRepairException ex){
					mdpSocket.setStatus(1);//设为断开
					//重修复该session
					
						try{
							logger.severe("info: new Thread.RepairPool(hsmSocket)).start(), ip="+mdpSocket.getIp()+" status="+mdpSocket.getStatus());
							MDPRepairPool rt=new MDPRepairPool(mdpSocket);
							Thread t1 =new Thread(rt);
							t1.setName("RepairPool");
							t1.start();
						}catch (Exception e1){
							logger.severe("error: create RepairPool Thread failed! ");
							throw new CryptoException(e1.getMessage());
						}
					// Sockets are tried in round-robin order, so with size 3 the loop gives up
					// after the third socket fails.
					if (i==size-1){
						logger.severe("error: all Socket( in session ) can not connected failed!... session size="+size);
						throw new CryptoException("CryptoException1 -- all Socket can not connected error! ");		
					}
					continue;
				}
			}
			}
			// Reached only when the session has no sockets, in which case response is still null.
			return response;
    	}catch (Exception e){
    		throw  new CryptoException(e.getMessage());
    	}finally{
    		pool.release(session);
    	}
    }
    /**
     * 解析命令返回, 并记下返回头(总长度, 任务号, 错误码)和返回数据
     */
    private Response toResponse(byte[] revBuffer) {
    	Response response=new Response(revBuffer);
    	// The first header entry comes from Bytes.bytes2int over the raw buffer, while task number
    	// and error code come from the parsed Response.
    	resHeader=new int[]{Bytes.bytes2int(revBuffer),response.getTaskSN(),response.getErrorCode()};
    	resParams=response.getData();
    	return response;
    }
    private Response reSocketCommunication(MDPSession session,MDPSocket mdpSocket,Request request,String userName) throws CryptoException,SocketRepairException{
    	Response response=null;
    	//重修机器一次
    	try{
    		// repair closes and reopens the client and sets status back to 0 through login; the
    		// current thread's id is used only in its log lines.
    		mdpSocket.repair(Thread.currentThread().getId());   		
    	}catch (CryptoException ex){
    		logger.severe("error:IP( "+mdpSocket.getIp()+" ) hsmSocket.repair failed: "+ex.getMessage());
    		throw new SocketRepairException("IP( "+mdpSocket.getIp()+" )hsmSocket.repair failed: "+ex.getMessage());
    	}

		// Unlike the first attempt, every failure here is reported as SocketRepairException, which
		// the non-sync caller treats as a broken socket and hands to a repair thread.
		byte[] revBuffer=null;
		try {
			revBuffer=mdpSocket.sendAndReceive(request.encode(),userName);
		} catch (CryptoException ex) {
			logger.severe("error:IP( "+mdpSocket.getIp()+" ) second sendAndReceive failded: ..... ");
			
			throw new SocketRepairException("IP( "+mdpSocket.getIp()+" ) second sendAndReceive failded: ..... ");	
		}
		response=toResponse(revBuffer);
		if (response.getErrorCode()!=0){
			logger.severe("error:IP( "+mdpSocket.getIp()+" ) second sendAndReceive Return: "+response.getErrorInfo());
			throw new SocketRepairException(mdpSocket+" Return( "+response.getErrorInfo()+" )");
		}
		if (response.getTaskSN()!=request.getnTaskSN()){
			logger.severe("error:IP( "+mdpSocket.getIp()+" ) second sendAndReceive response.getTaskSN() ["+response.getTaskSN()+"] != request.getnTaskSN() [ "+request.getnTaskSN()+"] ");
			
			throw new SocketRepairException(mdpSocket+" task not equal");
		}
    	return response;
    }
}
