/*
 * Static shortcuts that build a fresh LogServiceImpl on each call and return the Logger it gives
 * for a class or a category name.
 */
package com.huawei.jaguar.commons.sdk.log;

import com.huawei.jaguar.commons.sdk.log.impl.LogServiceImpl;

public class LogFactory {
    
    
    public static Logger getLog(Class<?> clazz) {
        LogServiceImpl log = new LogServiceImpl();
        return log.getLog(clazz);
    }

    public static Logger getLog(String category) {
        LogServiceImpl log = new LogServiceImpl();
        return log.getLog(category);
    }

}
