/*
 * Returns one shared Alarm per module name, creating an AlarmImpl on the first request and caching
 * it in a concurrent map.
 */
package com.huawei.jaguar.commons.sdk.log.alarm;

import com.huawei.jaguar.commons.sdk.log.alarm.impl.AlarmImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmFactory {
    
    private static final Object INIT_LOCK = new Object();
    
    private static Logger DEBUGGER = LoggerFactory.getLogger(AlarmFactory.class);
    
    private static final Map<String, Alarm> ALARM_CACHE = new ConcurrentHashMap<String, Alarm>();
    
    public static Alarm getAlarm(final String moduleName) {
        // ConcurrentHashMap rejects null keys, so a null name is logged at debug level and null is
        // returned instead.
        if (null == moduleName) {
            DEBUGGER.debug("Failed in getAlarm. Cause:Module name can not be null.");
            return null;
        }

        // The second check under INIT_LOCK stops two racing threads from both creating an instance
        // for one name; the first check skips the lock once the name is cached.
        if (!ALARM_CACHE.containsKey(moduleName)) {
            synchronized (INIT_LOCK) {
                if (!ALARM_CACHE.containsKey(moduleName)) {
                    ALARM_CACHE.put(moduleName, new AlarmImpl(moduleName));
                }
            }
        }
        return ALARM_CACHE.get(moduleName);
    }
    
}
