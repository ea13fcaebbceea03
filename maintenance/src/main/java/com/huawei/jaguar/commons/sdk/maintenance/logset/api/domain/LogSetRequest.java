/*
 * Holds one log-level change request: a level name, a log type, and a map of optional switches
 * such as -c, -t and -f. The validator and the log-setting service read this map and may edit it.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.api.domain;

import java.util.Map;

/**
 * <Description>设置日志的request对象<br> 
 * <br> 
 *  
 * @see com.huawei.jaguar.commons.sdk.maintenance.logset.impl.ParamValidateServiceImpl
 */
public class LogSetRequest {
    /**  
     * 日志级别，类型为String
     * 可选范围为[OFF|CRITICAL|ERROR|WARN|INFO|DEBUG|RESUME]
     */    
    private String logLevel;
    
    /**  
     * 日志类型，类型为String
     * 可选范围为[ALL|DEBUG|RUN|INTERFACE|RUNTIME|SECURITY|OPERATION|STATE|TRACELINK|ASYNCTRACELINK|ETRACE]
     */
    private String logType;

    /**  
     * 其它可选参数
     */
    private Map<String, String> optParam;
    
    

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    
    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
    
    public Map<String, String> getOptParam() {
        return optParam;
    }

    /**
     * The map is stored by reference, so when the validator removes blank -c/-t/-f entries or
     * drops -f, the caller's map changes too.
     */
    public void setOptParam(Map<String, String> optParam) {
        this.optParam = optParam;
    }

    @Override
    public String toString() {
        // Null fields and a null map print as "null", so the string can be logged before
        // validation.
        StringBuilder builder = new StringBuilder();
        builder.append("LogSetRequest [logLevel=");
        builder.append(logLevel);
        builder.append(", logType=");
        builder.append(logType);
        builder.append(", optParam=");
        builder.append(optParam);
        builder.append("]");
        return builder.toString();
    }

    
}
