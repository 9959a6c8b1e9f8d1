/*
 * Lazily builds one ISDSCrypto that the whole process shares, using double-checked locking on a
 * volatile field. The no-argument getInstance calls isCard, which finds the default configuration
 * and loads it into the static profile. For an HSMM device type it first initializes the MDPPool
 * from that profile and then wraps an HSMDevice; for any other type it wraps a CardDevice. The
 * overload that takes a path loads that file and always takes the HSM route. On any failure both
 * methods leave the instance null and throw CryptoException, so a later call tries again.
 */
package com.quatetix.device;

import com.quatetix.device.bean.GlobalData;
import com.quatetix.device.bean.config.ParseConfigException;
import com.quatetix.device.bean.config.Profile;
import com.quatetix.device.crypto.CryptoException;
import com.quatetix.device.crypto.ISDSCrypto;
import com.quatetix.device.sds.CardDevice;
import com.quatetix.device.sds.CryptoDevice;
import com.quatetix.device.sds.HSMDevice;
import com.quatetix.device.socket.zmq.MDPPool;

import java.io.File;
import java.util.logging.Logger;

public class SDSFactory {
    // 软密码设备
    public static final int SOFT = 0;
    // 密码卡设备
    public static final int CARD = 1;
    // 密码机设备
    public static final int HSMM = 2;

    private static Logger logger = GlobalData.logger;
    /**
     * The field must be volatile for double-checked locking, so that a thread skipping the lock
     * still sees a fully built object.
     */
    private static volatile ISDSCrypto instance = null;

    /**
     * Written by isCard or by the path overload, and read only on the HSM route, where it has just
     * been loaded.
     */
    private static Profile profile = null;

    public static ISDSCrypto getInstance() throws CryptoException {
        if( null == instance ) {
            synchronized( SDSFactory.class ) {
                // Checked again under the lock because another thread may have built the instance
                // while this one was waiting.
                if( null == instance ) {
                    try {
                        // A parse failure inside isCard comes out as a RuntimeException, which the
                        // outer catch turns into CryptoException.
                        if( isCard() ) {
                            logger.info("Crypto Device is Card");
                            try {
                                instance = new CryptoDevice(new CardDevice());
                            } catch( final Exception ex ) {
                                throw new CryptoException("密码卡初始化失败: " + ex.getMessage());
                            }
                        }
                        else {
                            logger.info("Crypto Device is HSM");
                            try {
                                // 获得Pool
                                final MDPPool pool = MDPPool.getPool();
                                pool.initialize(profile.getConnectPoolSize(), profile.getServer(),
                                        profile.getConnectTimeout(), profile.getServiceTimeout());
                                instance = new CryptoDevice(new HSMDevice());
                            } catch( final Exception ex ) {
                                throw new CryptoException("密码机初始化连接失败: " + ex.getMessage());
                            }
                        }
                    } catch( final Exception ex ) {
                        // instance is assigned only on success, so this keeps it null and lets the
                        // next call retry.
                        instance = null;
                        logger.severe(ex.getMessage());
                        // Only the message carries over; the original cause and its stack trace
                        // are dropped.
                        throw new CryptoException(ex.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * If an instance already exists, the given file is ignored, even if that instance was built as
     * a card from the default configuration.
     */
    public static ISDSCrypto getInstance( String UserConfigFile ) throws CryptoException {
        if( null == instance ) {
            synchronized( SDSFactory.class ) {
                if( null == instance ) {
                    try {
                        logger.info("ISDSCrypto before read swsds.ini from UserConfigFile=" + UserConfigFile);
                        // profile is replaced before the existence check, so a missing file still
                        // leaves a new, unloaded Profile in the static field.
                        profile = new Profile();
                        // 判断配置文件是否存在
                        if( !new File(UserConfigFile).exists() ) {
                            instance = null;
                            logger.severe("SwxaProvider参数指定的配置文件不存在. ");
                            throw new CryptoException("SwxaProvider参数指定的配置文件不存在. ");
                        }
                        // 解析配置文件
                        try {
                            // A parse error becomes a RuntimeException here and then a
                            // CryptoException with the same message at the outer catch.
                            profile.loadConfig(UserConfigFile);
                        } catch( final ParseConfigException ex ) {
                            throw new RuntimeException(ex.getMessage());
                        }
                        logger.info("ISDSCrypto read swsds.ini from UserConfigFile=" + UserConfigFile);
                        logger.info("Crypto Device is HSM");
                        try {
                            // 获得Pool
                            final MDPPool pool = MDPPool.getPool();
                            pool.initialize(profile.getConnectPoolSize(), profile.getServer(), profile.getConnectTimeout(),
                                    profile.getServiceTimeout());
                            instance = new CryptoDevice(new HSMDevice());
                        } catch( final Exception ex ) {
                            throw new CryptoException("密码机初始化连接失败: " + ex.getMessage());
                        }
                    } catch( final Exception ex ) {
                        instance = null;
                        logger.severe(ex.getMessage());
                        throw new CryptoException(ex.getMessage());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 用于判断是否为卡的激活; 无配置文件或设备类型不是密码机时视为卡
     */
    private static boolean isCard() {
        final String path = Profile.findCoinfigFilePath();
        // No configuration file found means a card.
        if( null == path ) {
            return true;
        }
        else {
            profile = new Profile();
            // 解析配置文件
            try {
                profile.loadConfig(path);
            } catch( final ParseConfigException ex ) {
                throw new RuntimeException(ex.getMessage());
            }
            // Only HSMM selects the HSM route; any other device type, including SOFT and CARD, is
            // treated as a card.
            if( HSMM == profile.getDeviceType() ) {
                return false;
            }
            else {
                return true;
            }
        }
    }
}
