/*
 * Turns a class or a category name into a Logger by asking the OM LogFactory for a DebugLog and
 * wrapping it in a new LoggerImpl; a null argument gives back null rather than a logger.
 */
package com.huawei.jaguar.commons.sdk.log.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.log.LogService;
import com.huawei.jaguar.commons.sdk.log.Logger;

/**
 * 实现基础服务包定义的日志服务接口
 */
public class LogServiceImpl implements LogService
{
    
    @Override
    public Logger getLog(Class<?> clazz)
    {
        if (null == clazz)
        {
            return null;
        }
        // 将当前的类传到OM包的LogFactory中获取日志实例
        DebugLog logger = LogFactory.getDebugLog(clazz);
        // Each call builds a fresh wrapper around the logger the factory returns.
        return new LoggerImpl(logger);
    }
    
    @Override
    public Logger getLog(String category)
    {
        if (null == category)
        {
            return null;
        }
        DebugLog logger;
        // 调用OM包提供的getDebugLog方法获取日志实例
        logger = LogFactory.getDebugLog(category);
        return new LoggerImpl(logger);
    }
}
