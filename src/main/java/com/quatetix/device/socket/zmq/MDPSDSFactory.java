/*
 * Lazily builds the single ISDSCrypto instance shared by the process, using double-checked locking
 * on the class with a volatile field. The no-argument getInstance reads the configuration found by
 * Profile.findCoinfigFilePath and picks a card device, or, for device type HSMM, initializes the
 * MDPPool before wrapping an HSMDevice. The overload loads a named file and always takes the HSM
 * path. Any failure resets instance to null and rethrows as CryptoException, so a later call tries
 * again from the start.
 */
package com.quatetix.device.socket.zmq;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.ParseConfigException;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.sds.CardDevice;
import com.quatetix.device.sds.CryptoDevice;
import com.quatetix.device.sds.HSMDevice;

import java.io.File;
import java.util.logging.Logger;

public class MDPSDSFactory {
    /**
     * Device type codes compared against profile.getDeviceType(); only HSMM selects the network
     * path, and any other value is treated as a card.
     */
    public final static int SOFT = 0;//软件
    public final static int CARD = 1;//密码卡
    public final static int HSMM = 2;//密码机
    
    private static Logger logger=GlobalData.logger;
    
    /**
     * volatile makes the fully built object visible to threads that read it outside the lock in
     * the first null check.
     */
    private static volatile ISDSCrypto instance = null;
    private static Profile profile = null;
   
    public static ISDSCrypto getInstance() throws CryptoException {
	if (instance == null) {
	    synchronized (MDPSDSFactory.class) {
		if (instance == null) {

		    try {
		    if (isCard()){		
			logger.info("Crypto Device is Card");
			try{
			instance =new CryptoDevice(new CardDevice());
			}catch (Exception ex) {		
				throw new CryptoException("密码卡初始化失败: "+ex.getMessage());
			}
			}else{
			logger.info("Crypto Device is HSM");
			try{
				MDPPool  pool=MDPPool.getPool();
				// Pool initialization runs before the HSMDevice is built and uses the profile that
				// isCard just loaded. isCard returns true before loading anything when no config
				// path is found, so this line only runs after a successful load.
				pool.initialize(profile.getConnectPoolSize(),profile.getServer(),profile.getConnectTimeout(),profile.getServiceTimeout());
				instance =new CryptoDevice(new HSMDevice());
			}catch (Exception ex) {		
				throw new CryptoException("密码机初始化连接失败: "+ex.getMessage());
			}
			}
		    } catch (Exception ex) {
		    	instance=null;
		    	logger.severe(ex.getMessage());
				throw new CryptoException(ex.getMessage());
		    }
		
		    
		}
	    }
	}
	return instance;
    }
	/**
	 * Once an instance exists from either overload, the file argument is ignored and the existing
	 * instance is returned.
	 */
	public static ISDSCrypto getInstance(String UserConfigFile) throws CryptoException {
		if (instance == null) {
			synchronized (MDPSDSFactory.class) {
				if (instance == null) {
					try {
						logger.info("ISDSCrypto before read swsds.ini from UserConfigFile="+UserConfigFile);

						profile = new Profile();
						File cfg = new File(UserConfigFile);
						if (!cfg.exists()) {
							instance=null;
							logger.severe("SwxaProvider参数指定的配置文件不存在. ");
							throw new CryptoException("SwxaProvider参数指定的配置文件不存在. ");
						}
						try {
							profile.loadConfig(UserConfigFile);
						} catch (ParseConfigException ex) {
							// Parse errors become RuntimeException, which the outer catch turns
							// into CryptoException with the same message.
							throw new RuntimeException(ex.getMessage());
						}

						logger.info("ISDSCrypto read swsds.ini from UserConfigFile="+UserConfigFile);
						logger.info("Crypto Device is HSM");
						try{
							MDPPool  pool=MDPPool.getPool();
							pool.initialize(profile.getConnectPoolSize(),profile.getServer(),profile.getConnectTimeout(),profile.getServiceTimeout());
							instance =new CryptoDevice(new HSMDevice());
						}catch (Exception ex) {
							throw new CryptoException("密码机初始化连接失败: "+ex.getMessage());
						}


					} catch (Exception ex) {
						instance=null;
						logger.severe(ex.getMessage());
						throw new CryptoException(ex.getMessage());
					}

				}
			}
		}
		return instance;

	}

    private static boolean isCard() {
	String path = Profile.findCoinfigFilePath();
	// No config file found means the card device is used.
	if (path == null)
	    return true;
	profile = new Profile();
	try {
	    profile.loadConfig(path);
	} catch (ParseConfigException ex) {
		throw new RuntimeException(ex.getMessage());
	}
	if (HSMM == profile.getDeviceType()) {
	    return false;
	}
	return true;
    }

}
