/*
 * Builds ZooKeeper authentication data from encrypted credentials. init() clears earlier results
 * and scans the root *.properties files on the classpath for commons.zk.isAuthOn and
 * commons.zk.authConfigDir. Only when the flag equals "on", ignoring case, does it require two
 * credential files in that directory, decrypt the password with Crypto and derive auth (with a
 * timestamp), authNoTime and a one-entry ACL under scheme c3zk. The getters return this static
 * state, so they yield null before init, when the flag is off and after a failed init.
 * getParentZkPath is a separate string helper.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import com.huawei.itpaas.common.security.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Id;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BAD_PRACTICE", justification = "此处屏蔽findbugs检查")
public class CommonZkAuthInfo {
    private static final Logger logger = LoggerFactory.getLogger(CommonZkAuthInfo.class);
    
    /**
     * The classpath*: prefix makes Spring return matching .properties files from every classpath
     * root, jars included, not just the first one found.
     */
    private static final String CONFIG_PATH = "classpath*:*.properties";
    
    private static final String IS_AUTH_ON = "commons.zk.isAuthOn";
    
    private static final String AUTH_CONFIG_DIR = "commons.zk.authConfigDir";
    
    private static final String AUTH_FLAG = "on";
    
    public static final String SCHEMA = "c3zk";
    
    /**
     * Format userName:encrypted(password:timestamp):timestamp, filled by addAuthInfo.
     */
    private static String auth = null;
    
    private static String authNoTime = null;
    
    private static List<ACL> aclList = null;

    // 存放itpaas加密文件的路径
    private static String zkAuthConfigDir;
    
    private static String keyFilePath;
    
    private static String pwFilePath;

    // 判断是否启用zk验证
    private static String isAuthOn;

    // 用于解密秘文
    private static Crypto crypto = null;
    
    // zk账号
    private static String userName = null;
    
    // zk密码
    private static String userPassword = null;
    
    /**
     * 初始化配置信息
     * @throws RuntimeException 可能会抛出运行时异常
     */
    public static void init() {
        // Resetting first means that a run with the flag off leaves all three results null instead
        // of keeping the values from an earlier init.
        auth = null;
        authNoTime = null;
        aclList = null;
        fetchConfigItem();
        if (!checkITPaasPwdFile()) {
            return;
        }
        // Crypto must exist before initAuth, because both auth builders call it to decrypt and
        // re-encrypt the password.
        crypto = new Crypto(keyFilePath);
        try {
            initAuth();
        } catch (Exception e) {
            logger.error("failed to init zk auth info");
            // Clears any partly set results so callers never see, for example, auth set while
            // aclList is null.
            auth = null;
            authNoTime = null;
            aclList = null;
            throw new RuntimeException("failed to init zk auth info");
        }
    }
    
    private static void fetchConfigItem() {
        PathMatchingResourcePatternResolver resolver =
            new PathMatchingResourcePatternResolver(CommonZkAuthInfo.class.getClassLoader());
        try {
            Resource[] resources = resolver.getResources(CONFIG_PATH);
            // A single Properties object collects every file, so a key in a later file overrides
            // an earlier one. Because the check runs after each load, the field ends with the last
            // value defined. These fields are not reset here, so a key absent from all files keeps
            // its value from an earlier init.
            Properties properties = new Properties();
            for (Resource resource : resources) {
                InputStream in = null;
                try {
                    in = resource.getInputStream();
                    properties.load(in);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            // ignore this
                        }
                    }
                }
                if (properties.containsKey(IS_AUTH_ON)) {
                    isAuthOn = properties.getProperty(IS_AUTH_ON);
                }
                if (properties.containsKey(AUTH_CONFIG_DIR)) {
                    zkAuthConfigDir = properties.getProperty(AUTH_CONFIG_DIR);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("parse *.properties file failed", e);
        }
    }
    
    private static boolean checkITPaasPwdFile() {
        // equalsIgnoreCase returns false for null, so a missing flag switches auth off rather than
        // failing.
        if (!AUTH_FLAG.equalsIgnoreCase(isAuthOn)) {
            if (logger.isDebugEnabled()) {
                logger.debug("zk auth flag is not on, no need to auth zk connect");
            }
            return false;
        }
        keyFilePath = zkAuthConfigDir + "/.dsdp.cipher.properties";
        pwFilePath = zkAuthConfigDir + "/dsdp.encrypt.properties";
        File keyFile = new File(keyFilePath);
        File pwFile = new File(pwFilePath);
        // Unlike a disabled flag, which returns false quietly, an enabled flag with either file
        // missing aborts init with an exception.
        if (!keyFile.exists() || !pwFile.exists()) {
            if (logger.isWarnEnabled()) {
                logger.warn("itpaas auth file does not exist, file: " + keyFilePath + ", " + pwFilePath);
            }
            throw new RuntimeException("itpaas auth file does not exist");
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("itpaas auth file exist ,load it");
            }
        }
        return true;
    }

    /**
     * 加载验证信息
     * @throws Exception 可能抛出异常
     */
    private static void initAuth() throws Exception {
        File pwFile = new File(pwFilePath);
        Properties pps = new Properties();
        FileInputStream is = null;
        try {
            is = new FileInputStream(pwFile);
            pps.load(is);
            userName = pps.getProperty("paas_inter_user");
            userPassword = pps.getProperty("paas_inter_password");
            // authNoTime must be set before addAclList runs, because the ACL Id is built from it.
            auth = addAuthInfo(userName, userPassword);
            authNoTime = addAuthInfoNoTime(userName, userPassword);
            aclList = addAclList();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * 获取验证信息
     * @return 验证信息
     */
    public static String getAuth() {
        return auth;
    }
    
    /**
     * 获取验证列表
     * @return 验证列表
     */
    public static List<ACL> getAclList() {
        return aclList;
    }
    
    /**
     * 获取无时间验证信息
     * @return 无时间验证信息
     */
    public static String getAuthNoTime() {
        return authNoTime;
    }

    private static List<ACL> addAclList() {
        /*
         * 构造acl信息
         */
        List<ACL> acls = new ArrayList<>(1);
        // The ACL grants every permission only to the identity described by the untimed auth
        // string under the c3zk scheme.
        Id id = new Id(SCHEMA, authNoTime);
        ACL acl = new ACL(ZooDefs.Perms.ALL, id);
        acls.add(acl);
        return acls;
    }

    /*
     * format   username:encryptPwd:timeStamp
     */
    private static String addAuthInfo(String userName, String userPwd) {
        // The timestamp appears twice: inside the encrypted payload and in clear text at the end.
        // With user u and timestamp 1000 the result is u:<encrypt("pwd:1000")>:1000.
        long timestamp = System.currentTimeMillis();
        StringBuilder authTimestamp = new StringBuilder();
        try {
            String plainPwd = crypto.decryptData(userPwd);
            // If decryption yields null, nothing is appended and the method returns an empty
            // string.
            if (null != plainPwd) {
                String enCode = crypto.encryptData(plainPwd.concat(":").concat(Long.toString(timestamp)));
                authTimestamp = authTimestamp.append(userName).append(":").append(enCode).append(":").append(timestamp);
            }
        } catch (Exception e) {
            // A crypto failure is logged rather than thrown, so initAuth still completes; the
            // builder is still empty at this point, so auth ends up as an empty string.
            logger.error("failed to generate zk auth info");
            authTimestamp = authTimestamp.append(authTimestamp);
        }
        
        return authTimestamp.toString();
    }
    
    /**
     * format   username:encryptPwd
     * @param userName 用户名
     * @param userPwd 用户密码
     * @return 不带时间戳的验证信息
     */
    private static String addAuthInfoNoTime(String userName, String userPwd) {
        StringBuilder authTimestamp = new StringBuilder();
        try {
            String plainPwd = crypto.decryptData(userPwd);
            // As in addAuthInfo, a null decryption result or a crypto exception leaves the result
            // empty instead of failing init.
            if (null != plainPwd) {
                String enCode = crypto.encryptData(plainPwd);
                authTimestamp = authTimestamp.append(userName).append(":").append(enCode);
            }
        } catch (Exception e) {
            logger.error("failed to generate zk auth info no time");
            authTimestamp = authTimestamp.append(authTimestamp);
        }
        return authTimestamp.toString();
    }
    
    /**
     * 获取父zookeeper路径
     * @param zkPath zookeeper路径
     * @return 父zookeeper路径
     */
    public static String getParentZkPath(String zkPath) {
        // Examples: "/a/b" gives "/a"; "/a" gives "" because the only slash is at index 0; "a"
        // gives "" because lastIndexOf returns -1.
        if (zkPath == null || zkPath.isEmpty() || zkPath.lastIndexOf('/') <= 0) {
            return "";
        }
        return zkPath.substring(0, zkPath.lastIndexOf('/'));
    }
}
