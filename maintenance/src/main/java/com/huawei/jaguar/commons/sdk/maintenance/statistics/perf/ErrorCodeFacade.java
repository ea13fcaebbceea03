/*
 * Counts error occurrences per service and error code in one shared map. setErrorCodeInfo creates
 * or reuses the item for the pair and increments it. getErrorCodeMap hands the whole map to a
 * reporter while swapping in an empty one, and getErrorCodeItem takes out a single entry.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 错误码统计工具来.
 * 
 */
public enum ErrorCodeFacade
{
    INSTANCE; // 单例枚举类

    private static final DebugLog LOGGER = LogFactory.getDebugLog(ErrorCodeFacade.class);

    /**
     * errorCodeItemMap.
     */
    private transient ConcurrentMap<String, ErrorCodeItem> errorCodeItemMap = new ConcurrentHashMap<String, ErrorCodeItem>();
    
    /**
     * 设置错误信息
     * 
     * @param serviceName
     * @param errorCode
     */
    public void setErrorCodeInfo(String serviceName,String errorCode,String errorCodeType) 
    {
        try
        {
            // The pair becomes one key, e.g. service svcA and code E100 give svcA+E100, so one
            // service gets a separate item per code.
            String serviceKey = serviceName+"+"+errorCode;
            // computeIfAbsent returns the earlier item, or the new one it inserted, from the one
            // map it read.
            ErrorCodeItem errorCodeItem = errorCodeItemMap.computeIfAbsent(serviceKey, k -> new ErrorCodeItem());
            // These setters run on every call, so the stored type is whichever was passed last;
            // only the count accumulates.
            errorCodeItem.setServiceName(serviceName);
            errorCodeItem.setErrorCode(errorCode);
            errorCodeItem.setErrorCodeType(errorCodeType);
            errorCodeItem.getCount().incrementAndGet();
        }
        catch (Exception e)
        {
            LOGGER.error("ErrorCodeFacade setErrorCodeInfo happen Exception {}.",e);
        }
    }
    
    /**
     * 重置用.
     * 
     * @return
     */
    public ConcurrentMap<String, ErrorCodeItem> getErrorCodeMap()
    {
        ConcurrentMap<String,ErrorCodeItem> concurrentMap = new ConcurrentHashMap<String,ErrorCodeItem>();
        ConcurrentMap<String,ErrorCodeItem> previousMap = this.errorCodeItemMap;
        this.errorCodeItemMap = concurrentMap;
        return previousMap;
    }
    
    public Set<String> getErrorCodeMapKeys()
    {
        // Returns a live view of the map current at call time; after getErrorCodeMap swaps maps,
        // this view no longer tracks new entries.
        return this.errorCodeItemMap.keySet();
    }
    
    /**
     * 获取服务错误计数对象.
     * 
     * @param serviceName
     *            serviceName
     * @return SDP服务错误计数对象
     */
    public ErrorCodeItem getErrorCodeItem(String serviceName)
    {
        // The argument must be the combined service+code key; the item is returned and removed, or
        // null is returned when absent.
        ErrorCodeItem errorCodeItem = this.errorCodeItemMap.get(serviceName);
        this.errorCodeItemMap.remove(serviceName);
        return errorCodeItem;
    }
}
