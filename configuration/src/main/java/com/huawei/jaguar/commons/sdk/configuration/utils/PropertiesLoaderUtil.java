/*
 * Changes one key in a properties file in place. Each method loads the whole file, reopens the
 * same file for writing, sets or removes the key and stores all entries back. Because
 * Properties.store writes a header timestamp and its own entry order, the file's comments and
 * layout are not kept. The static synchronized methods serialise calls made through this class
 * only.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BAD_PRACTICE", justification = "此处屏蔽findbugs检查")
public class PropertiesLoaderUtil {
    private static Logger logger = LoggerFactory.getLogger(PropertiesLoaderUtil.class);
    
    public static synchronized void removeProperty(String key, File ioFile) {
        Properties properties = new Properties();
        // A missing file is logged and ignored; it is never created.
        if (!ioFile.exists()) {
            logger.error("the dir is not exist:{}", ioFile.getAbsolutePath());
            return;
        }
        
        InputStream inputStream = null;
        OutputStream fos = null;
        try {
            inputStream = new FileInputStream(ioFile);
            properties.load(inputStream);
            // Opening a FileOutputStream truncates the file, so it must be opened only after load
            // has read everything.
            fos = new FileOutputStream(ioFile);
            // Removing a key that is absent still rewrites the file.
            properties.remove(key);
            properties.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            logger.error("operate file failed:{}", ioFile.getAbsolutePath());
            // After the path is logged, the cause is rethrown unchecked, so callers get no checked
            // exception.
            throw new RuntimeException(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not stop the
            // other from closing.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                logger.error("close stream", e);
            }
            
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.error("close stream", e);
            }
        }
    }
    
    public static synchronized void setProperty(String key, String value, String path) {
        File ioFile = new File(path);
        // Delegates to the File overload; the class lock is reentrant, so the nested synchronized
        // call does not block.
        setProperty(key, value, ioFile);
    }
    
    public static synchronized void setProperty(String key, String value, File ioFile) {
        Properties properties = new Properties();
        if (!ioFile.exists()) {
            logger.error("the dir is not exist:{}", ioFile.getAbsolutePath());
            return;
        }
        
        InputStream inputStream = null;
        OutputStream fos = null;
        try {
            inputStream = new FileInputStream(ioFile);
            properties.load(inputStream);
            fos = new FileOutputStream(ioFile);
            // Adds the key if absent, otherwise replaces its value.
            properties.setProperty(key, value);
            properties.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            logger.error("operate file failed:{}", ioFile.getAbsolutePath());
            throw new RuntimeException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                logger.error("close stream", e);
            }
            
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                logger.error("close stream", e);
            }
        }
    }
}
