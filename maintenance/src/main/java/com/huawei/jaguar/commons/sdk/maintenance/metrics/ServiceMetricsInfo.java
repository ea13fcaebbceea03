/*
 * Holds the per-service counters that ServiceMetricsCache keeps under a service key: request
 * outcome counts, response-time extremes and total, four response-time buckets and a per-second
 * request map. Only serviceType and operateType come from the constructor. Every counter is a
 * mutable AtomicLong or map handed out by its getter and updated in place, and no code in the
 * class reassigns any of them. minRspTime starts at Long.MAX_VALUE so any recorded time becomes
 * the minimum, and maxRspTime starts at 0.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 服务对接指标统计信息对象<br>
 * <p>
 * 包括以下statistics的指标：<br>
 * 请求包个数、成功包个数、失败包个数、丢弃包个数、最大响应时长、最小响应时长、总响应时长、10ms以内包个数、10~50ms以内包个数、50~100ms以内包个数、>100ms的包个数、每秒接口请求处理数量。
 * </p>
 */
public class ServiceMetricsInfo {
    /**
     * 服务类型
     */
    private String serviceType;
    
    /**
     * 操作类型
     */
    private String operateType;
    
    /**
     * 请求包个数
     */
    private AtomicLong reqNum = new AtomicLong();
    
    /**
     * 成功包个数
     */
    private AtomicLong succeededReqNum = new AtomicLong();
    
    /**
     * 失败包个数
     */
    private AtomicLong failedReqNum = new AtomicLong();
    
    /**
     * 丢弃包个数
     */
    private AtomicLong discardedReqNum = new AtomicLong();
    
    /**
     * 最大响应时长
     */
    private AtomicLong maxRspTime = new AtomicLong();
    
    /**
     * 最小响应时长
     */
    private AtomicLong minRspTime = new AtomicLong(Long.MAX_VALUE);
    
    /**
     * 总响应时长
     */
    private AtomicLong totalRspTime = new AtomicLong();
    
    /**
     * 10ms以内包个数
     */
    private AtomicLong rspNumWithin10MS = new AtomicLong();
    
    /**
     * 10~50ms以内包个数
     */
    private AtomicLong rspNumWithin50MS = new AtomicLong();
    
    /**
     * 50~100ms以内包个数
     */
    private AtomicLong rspNumWithin100MS = new AtomicLong();
    
    /**
     * >100ms的包个数
     */
    private AtomicLong rspNumOver100MS = new AtomicLong();
    
    /**
     * 每秒接口请求处理数量
     */
    private ConcurrentMap<String, AtomicLong> tpsPerSecond = new ConcurrentHashMap<String, AtomicLong>(60);
    
    /**
     * ServiceMetricsCache.initIfAbsent builds a fresh instance on every call but keeps the one
     * already stored when the key exists, so the extra instances are discarded.
     */
    public ServiceMetricsInfo(String serviceType, String operateType) {
        this.serviceType = serviceType;
        this.operateType = operateType;
    }
    
    public String getServiceType() {
        return serviceType;
    }
    
    public String getOperateType() {
        return operateType;
    }
    
    /**
     * 获取reqNum
     * 
     * @return reqNum
     */
    public AtomicLong getReqNum() {
        // Returns the shared counter itself, so increments through it are seen by every holder of
        // the same instance.
        return reqNum;
    }
    
    /**
     * 获取succeededReqNum
     * 
     * @return succeededReqNum
     */
    public AtomicLong getSucceededReqNum() {
        return succeededReqNum;
    }
    
    /**
     * 获取failedReqNum
     * 
     * @return failedReqNum
     */
    public AtomicLong getFailedReqNum() {
        return failedReqNum;
    }
    
    /**
     * 获取discardedReqNum
     * 
     * @return discardedReqNum
     */
    public AtomicLong getDiscardedReqNum() {
        return discardedReqNum;
    }
    
    /**
     * 获取maxRspTime
     * 
     * @return maxRspTime
     */
    public AtomicLong getMaxRspTime() {
        // Starts at 0, so a reader sees 0 until a larger time is stored.
        return maxRspTime;
    }
    
    /**
     * 获取minRspTime
     * 
     * @return minRspTime
     */
    public AtomicLong getMinRspTime() {
        // Stays Long.MAX_VALUE until a smaller time is stored, so a reader has to treat that value
        // as no response recorded.
        return minRspTime;
    }
    
    /**
     * 获取totalRspTime
     * 
     * @return totalRspTime
     */
    public AtomicLong getTotalRspTime() {
        // Dividing this by reqNum gives the mean response time; long division by zero throws
        // ArithmeticException, so a reader has to check reqNum first.
        return totalRspTime;
    }
    
    /**
     * 获取rspNumWithin10MS
     * 
     * @return rspNumWithin10MS
     */
    public AtomicLong getRspNumWithin10MS() {
        // The bucket counters are independent AtomicLongs, so a reader sampling them one after
        // another can see a total that differs from reqNum while updates run.
        return rspNumWithin10MS;
    }
    
    /**
     * 获取rspNumWithin50MS
     * 
     * @return rspNumWithin50MS
     */
    public AtomicLong getRspNumWithin50MS() {
        return rspNumWithin50MS;
    }
    
    /**
     * 获取rspNumWithin100MS
     * 
     * @return rspNumWithin100MS
     */
    public AtomicLong getRspNumWithin100MS() {
        return rspNumWithin100MS;
    }
    
    /**
     * 获取rspNumOver100MS
     * 
     * @return rspNumOver100MS
     */
    public AtomicLong getRspNumOver100MS() {
        return rspNumOver100MS;
    }
    
    /**
     * 获取tpsPerSecond
     * 
     * @return tpsPerSecond
     */
    public ConcurrentMap<String, AtomicLong> getTpsPerSecond() {
        // The initial capacity of 60 only sizes the hash table; entries are added by whatever code
        // counts requests per key.
        return tpsPerSecond;
    }
    
    /**
     * Prints minRspTime as stored, so Long.MAX_VALUE appears when no response was recorded; each
     * atomic is read separately, so the text is not one consistent snapshot.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ServiceMetricsInfo [serviceType=");
        builder.append(serviceType);
        builder.append(", operateType=");
        builder.append(operateType);
        builder.append(", reqNum=");
        builder.append(reqNum);
        builder.append(", succeededReqNum=");
        builder.append(succeededReqNum);
        builder.append(", failedReqNum=");
        builder.append(failedReqNum);
        builder.append(", discardedReqNum=");
        builder.append(discardedReqNum);
        builder.append(", maxRspTime=");
        builder.append(maxRspTime);
        builder.append(", minRspTime=");
        builder.append(minRspTime);
        builder.append(", totalRspTime=");
        builder.append(totalRspTime);
        builder.append(", rspNumWithin10MS=");
        builder.append(rspNumWithin10MS);
        builder.append(", rspNumWithin50MS=");
        builder.append(rspNumWithin50MS);
        builder.append(", rspNumWithin100MS=");
        builder.append(rspNumWithin100MS);
        builder.append(", rspNumOver100MS=");
        builder.append(rspNumOver100MS);
        builder.append(", tpsPerSecond=");
        builder.append(tpsPerSecond);
        builder.append(']');
        return builder.toString();
    }
}
