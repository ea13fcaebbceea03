/*
 * Loads the shared cache manager singleton into a static field when the class is initialised,
 * alongside a static logger.
 */
package com.huawei.jaguar.commons.sdk.log.etrace.cache.impl;

import com.huawei.jaguar.commons.sdk.log.etrace.cache.EtraceCacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class EtraceCacheHander {
    private static final Logger logger = LoggerFactory
            .getLogger(EtraceCacheHander.class);
    
    private static EtraceCacheManager cacheManager ; 
    
    static {
        cacheManager=EtraceCacheManagerImpl.getInstance();
    }
}
