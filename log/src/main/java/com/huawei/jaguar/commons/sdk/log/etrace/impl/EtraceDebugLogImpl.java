/*
 * Each logging call asks the shared trace service whether the calling thread is traced; if so, it
 * writes the message to a static slf4j logger named ETRACE and then passes the same arguments to
 * the wrapped DebugLog. The level checks follow the same rule: they answer true while tracing and
 * otherwise defer to the wrapped log. Level reads and writes go straight to the wrapped log.
 * Tracing is switched on and off elsewhere, through the service's start and stop calls. The
 * wrapper itself keeps only the three final references set in the constructor.
 */
package com.huawei.jaguar.commons.sdk.log.etrace.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.EtraceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DebugLog decorator: every call reaches the wrapped log unchanged, and while the current thread
 * has tracing on the message is also sent to the ETRACE slf4j logger. Trace copies use error level
 * whatever the call, except warn(String), which uses warn.
 */
@Deprecated
public class EtraceDebugLogImpl implements DebugLog{
    
    /**
     * Trace copies are written through this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger("ETRACE");
    
    private final DebugLog etraceLog;
    private final DebugLog  debugLog;
    /**
     * The service is fetched once here, and EtraceServiceImpl builds its instance in a static
     * initializer, so every wrapper holds the same object.
     */
    private final  EtraceService service;
    /**
     * Neither argument is checked; a null debugLog fails only when the first logging call
     * delegates to it.
     */
    public EtraceDebugLogImpl(DebugLog debugLog,DebugLog etraceLog){
        // All instances share the one service, so tracing state is per thread, not per logger.
        this.service = EtraceServiceImpl.getInstance();
        // Every overridden level method reaches this log whatever the trace flag, so with tracing
        // off the wrapper logs exactly as debugLog would.
        this.debugLog = debugLog;
        this.etraceLog = etraceLog;
    }
    
    
    @Override
    public void debug(String msg) {
       // The trace copy is written before the normal call and does not depend on the wrapped log's
       // level.
       if(isNeedTrace()){
           logger.error(msg);
       }
       debugLog.debug(msg);
    }

    @Override
    public void debug(String msg, String[][] paras) {
        if(isNeedTrace()){
            logger.error(msg,paras);
        }
        debugLog.debug(msg,paras);
    }

    @Override
    public void debug(String msg, Throwable t) {
        if(isNeedTrace()){
            // With a Throwable, the slf4j error call records the stack trace in the trace copy
            // too, so traced output keeps the same exception detail as the normal log.
            logger.error(msg,t);
        }
        debugLog.debug(msg,t);
    }

    @Override
    public void debug(String msg, String[][] paras, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,paras,t);
        }
        debugLog.debug(msg,paras,t);
    }

    @Override
    public void info(String msg) {
        if(isNeedTrace()){
            logger.error(msg);
        }
        // Traced info messages reach the ETRACE output at error level, so they pass any ETRACE
        // threshold up to and including error.
        debugLog.info(msg);
    }

    @Override
    public void info(String msg, String[][] paras) {
        if(isNeedTrace()){
            logger.error(msg,paras);
        }
        debugLog.info(msg,paras);
    }

    @Override
    public void info(String msg, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,t);
        }
        debugLog.info(msg,t);
    }

    @Override
    public void info(String msg, String[][] paras, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,paras,t);
        }
        debugLog.info(msg,paras,t);

    }

    @Override
    public void error(String msg) {
        if(isNeedTrace()){
            logger.error(msg);
        }
        debugLog.error(msg);
    }

    @Override
    public void error(String msg, String[][] paras) {
        if(isNeedTrace()){
            logger.error(msg,paras);
        }
        debugLog.error(msg,paras);

    }

    @Override
    public void error(String msg, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,t);
        }
        debugLog.error(msg,t);
    }

    @Override
    public void error(String msg, String[][] paras, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,paras,t);
        }
        debugLog.error(msg,paras,t);
    }

    @Override
    public void warn(String msg) {
        if(isNeedTrace()){
            // Only this overload copies at warn level; with the ETRACE threshold set to error, a
            // traced warn("x") is dropped, while warn("x", t) is still written.
            logger.warn(msg);
        }
        debugLog.warn(msg);
    }

    @Override
    public void warn(String msg, String[][] paras) {
        if(isNeedTrace()){
            // Unlike warn(String), this overload sends its copy at error level, so the two warn
            // forms can be filtered differently in the ETRACE output.
            logger.error(msg,paras);
        }
        debugLog.warn(msg,paras);
    }

    @Override
    public void warn(String msg, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,t);
        }
        debugLog.warn(msg,t);
    }

    @Override
    public void warn(String msg, String[][] paras, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,paras,t);
        }
        debugLog.warn(msg,paras,t);
    }

    @Override
    public void fatal(String msg) {
        if(isNeedTrace()){
            logger.error(msg);
        }
        // slf4j has no fatal level, so fatal copies go out at error, the highest level slf4j
        // offers, the same as real errors.
        debugLog.fatal(msg);
    }

    @Override
    public void fatal(String msg, String[][] paras) {
        if(isNeedTrace()){
            logger.error(msg,paras);
        }
        debugLog.fatal(msg,paras);
    }

    @Override
    public void fatal(String msg, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,t);
        }
        debugLog.fatal(msg,t);
        
    }

    @Override
    public void fatal(String msg, String[][] paras, Throwable t) {
        if(isNeedTrace()){
            logger.error(msg,paras,t);
        }
        debugLog.fatal(msg,paras,t);
        
    }

    /**
     * While tracing, every level reports enabled, so guarded calls reach the methods above even
     * when the wrapped log's level would filter them.
     */
    @Override
    public boolean isDebugEnable() {
        // Example: the wrapped log is set to error and tracing is on. This returns true, so the
        // caller builds its message and calls debug(msg). The ETRACE copy is written, while
        // debugLog.debug still drops it at its own level.
        if(isNeedTrace()){
            return true;
        }
        return debugLog.isDebugEnable();
    }
    
    /**
     * Reads only the calling thread's flag.
     */
    private boolean isNeedTrace(){
        return service.isNeedTrace();
    }



    @Override
    public boolean isInfoEnable() {
        if(isNeedTrace()){
            return true;
        }
        // With tracing off, the answer depends only on the wrapped log's configured level.
        return debugLog.isInfoEnable();
    }

    @Override
    public boolean isErrorEnable() {
        if(isNeedTrace()){
            return true;
        }
        return debugLog.isErrorEnable();
    }

    @Override
    public boolean isWarnEnable() {
        if(isNeedTrace()){
            return true;
        }
        return debugLog.isWarnEnable();
    }

    @Override
    public boolean isFatalEnable() {
        if(isNeedTrace()){
            return true;
        }
        return debugLog.isFatalEnable();
    }

    public void debug(String msg, String transId) {
        
    }

    public void debug(String msg, String[][] paras, String transId) {
        
    }

    public void debug(String msg, Throwable t, String transId) {
        
    }

    public void debug(String msg, String[][] paras, Throwable t,
            String transId) {
        
    }

    public void info(String msg, String transId) {
        
    }

    public void info(String msg, String[][] paras, String transId) {
        
    }

    public void info(String msg, Throwable t, String transId) {
        
    }

    public void info(String msg, String[][] paras, Throwable t,
            String transId) {
        
    }

    
    public void error(String msg, String transId) {
        
    }

    public void error(String msg, String[][] paras, String transId) {
        
    }

    public void error(String msg, Throwable t, String transId) {
        
    }

    public void error(String msg, String[][] paras, Throwable t,
            String transId) {
        
    }

    
    public void warn(String msg, String transId) {
        
    }

    public void warn(String msg, String[][] paras, String transId) {
        
    }

    public void warn(String msg, Throwable t, String transId) {
        
    }

    public void warn(String msg, String[][] paras, Throwable t,
            String transId) {
        
    }

    public void fatal(String msg, String transId) {
        
    }

    public void fatal(String msg, String[][] paras, String transId) {
        
    }

    public void fatal(String msg, Throwable t, String transId) {
        
    }

    public void fatal(String msg, String[][] paras, Throwable t,
            String transId) {
        
    }


    /**
     * The level lives in the wrapped log; tracing ignores it.
     */
    public void setLevel(int level) {
        this.debugLog.setLevel(level);
    }

    public int getLevel() {
        // The value reported is the wrapped log's level, which tracing never changes, even while
        // every is*Enable check returns true.
        return this.debugLog.getLevel();
    }


    @Override
    public boolean isTraceEnable() {
        // The same rule applies as for the other checks: tracing forces true, and otherwise the
        // wrapped log decides.
        if(isNeedTrace()){
            return true;
        }
        return debugLog.isTraceEnable();
    }
}
