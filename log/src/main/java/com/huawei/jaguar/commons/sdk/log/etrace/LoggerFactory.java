/*
 * Wraps each debug logger from the BME LogFactory, looked up by class or by module name, in an
 * EtraceDebugLogImpl together with one shared logger named ETRACE.
 */
package com.huawei.jaguar.commons.sdk.log.etrace;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.log.etrace.impl.EtraceDebugLogImpl;

@Deprecated
public class LoggerFactory {

    /**
     * Created once when the class loads and shared by every wrapper this factory returns.
     */
    private static final DebugLog etraceLog = LogFactory.getDebugLog("ETRACE");
    
    public static DebugLog getDebugLog(Class<?> clazz) {
        DebugLog debugLog =  LogFactory.getDebugLog(clazz);
        return new EtraceDebugLogImpl(debugLog,etraceLog);
    }
    
    public static DebugLog getDebugLog(String moduleName) {
        DebugLog debugLog = LogFactory.getDebugLog(moduleName);
        return new EtraceDebugLogImpl(debugLog,etraceLog);
    }
}
