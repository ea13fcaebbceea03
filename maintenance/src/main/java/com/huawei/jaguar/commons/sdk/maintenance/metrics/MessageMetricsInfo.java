/*
 * Holds the per-service counters for message calls that MessageMetricsCache stores and that the
 * two loggers read and remove. Almost every metric is a mutable AtomicLong or concurrent
 * collection returned by reference, so code updates it in place through the getters while other
 * threads read it; only errorCode, errorCodeType and the count holder can be reassigned after
 * construction. minDelayTime starts at Long.MAX_VALUE as a no-sample marker, which
 * MessageMetricsLogger turns into 0 when printing, and an instance lives until a logger removes it
 * from the cache.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 消息面向应用对接指标统计信息对象<br>
 * <p>
 * <ol>
 * <li>成功率=收到的处理成功的响应数/发送的请求数
 * <li>响应率=收到的响应数/发送的请求数
 * </ol>
 * </p>
 */
public class MessageMetricsInfo {
    /**
     * 应用类型
     */
    private String appType;
    
    /**
     * 协议名
     */
    private String protocolName;
    
    /**
     * 方法名
     */
    private String methodName;
    
    /**
     * 错误码
     */
    private String errorCode;
    
    /**
     * 错误码类型
     */
    private String errorCodeType = "1";
    
    /**
     * 计数器
     */
    private AtomicLong count = new AtomicLong();
    
    /**
     * 总的响应时长(ms)
     */
    private AtomicLong totalRspTime = new AtomicLong();
    
    /**
     * 1000ms以下个数
     */
    private AtomicLong rspNumWithin1S = new AtomicLong();
    
    /**
     * 1000~2000ms个数
     */
    private AtomicLong rspNumWithin2S = new AtomicLong();
    
    /**
     * 2秒到5秒的响应数
     */
    private AtomicLong rspNumWithin5S = new AtomicLong();
    
    /**
     * 大于5秒的响应数
     */
    private AtomicLong rspNumOver5S = new AtomicLong();
    
    /**
     * 请求数
     */
    private AtomicLong reqNum = new AtomicLong();
    
    /**
     * 收到的处理成功的响应数
     */
    private AtomicLong successfulRspNum = new AtomicLong();
    
    /**
     * 收到的处理失败的响应数
     */
    private AtomicLong failedRspNum = new AtomicLong();
    
    /**
     * 被丢弃的请求数
     */
    private AtomicLong discardedReqNum = new AtomicLong();
    
    /**
     * 技术失败导致接口失败的数据包个数
     */
    private AtomicLong techFailedRespNum = new AtomicLong();
    
    /**
     * 非技术失败导致接口失败的数据包个数
     */
    private AtomicLong nonTechFailedRespNum = new AtomicLong();
    
    /**
     * 成功率
     */
    private AtomicLong successRate = new AtomicLong();
    
    /**
     * 响应率
     */
    private AtomicLong responseRate = new AtomicLong();
    
    // *********************************时延计算开始**********************************
    /**
     * 最大的时延
     */
    private AtomicLong maxDelayTime = new AtomicLong();
    
    /**
     * 最小的时延
     */
    private AtomicLong minDelayTime = new AtomicLong(Long.MAX_VALUE);
    
    /**
     * 总时延，用于计算接口的平均时延
     */
    private AtomicLong sumDelayTime = new AtomicLong();
    
    /**
     * 平均时延，单位（ms)
     */
    private AtomicLong avgDelayTime = new AtomicLong();
    
    /**
     * 时延分布
     */
    private CopyOnWriteArrayList<AtomicLong> delayTimePeriodReqNum = new CopyOnWriteArrayList<>();
    //*********************************时延计算结束**********************************
    
    //*********************************TPS指标计算开始**********************************
    /**
     * 每秒TPS，用于计算高峰TPS，低谷TPS，平均TPS
     */
    private ConcurrentMap<String, AtomicLong> tpsPerSecond = new ConcurrentHashMap<>(60);
    
    /**
     * 高峰TPS
     */
    private AtomicLong maxTPS = new AtomicLong();
    
    /**
     * 低谷TPS
     */
    private AtomicLong minTPS = new AtomicLong();
    //*********************************TPS指标计算结束**********************************
    
    /**
     * 当前并发会话数
     */
    private AtomicLong curSessionNum = new AtomicLong();
    
    /**
     * The identity values are set only here. Every counter starts at zero except minDelayTime,
     * which starts at Long.MAX_VALUE so the first delay becomes the minimum, and the delay
     * distribution list starts empty.
     */
    public MessageMetricsInfo(String appType, String protocolName, String methodName, String errType,
            String errCode) {
        this.appType = appType;
        this.protocolName = protocolName;
        this.methodName = methodName;
        // Overwrites the field default of "1" unconditionally, even with null, so that default
        // never survives construction.
        this.errorCodeType = errType;
        this.errorCode = errCode;
    }
    
    public String getAppType() {
        return appType;
    }
    
    public String getProtocolName() {
        return protocolName;
    }
    
    public String getMethodName() {
        return methodName;
    }
    
    public String getErrorCode() {
        return errorCode;
    }
    
    /**
     * The cache key is passed separately to MessageMetricsCache.initIfAbsent, so changing the
     * error code here does not move the instance to a different key.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    
    public String getErrorCodeType() {
        return errorCodeType;
    }
    
    public void setErrorCodeType(String errorCodeType) {
        this.errorCodeType = errorCodeType;
    }
    
    /**
     * Returns the live counter; MessageErrorCodeMetricsLogger prints its current value as the last
     * field of its line.
     */
    public AtomicLong getCount() {
        return count;
    }
    
    /**
     * Replaces the holder object, so an AtomicLong obtained earlier through getCount keeps
     * counting into the old instance, which is no longer what getCount or toString reports.
     */
    public void setCount(AtomicLong count) {
        this.count = count;
    }
    
    /**
     * This is the summed response time; MessageMetricsLogger divides it by reqNum with integer
     * division to print the average. For example, 1050 over 4 requests prints 262.
     */
    public AtomicLong getTotalRspTime() {
        return totalRspTime;
    }
    
    /**
     * MessageMetricsLogger prints the four bucket counters as 1s:a#2s:b#5s:c#5+s:d, and nothing
     * here ties their sum to reqNum.
     */
    public AtomicLong getRspNumWithin1S() {
        return rspNumWithin1S;
    }
    
    public AtomicLong getRspNumWithin2S() {
        return rspNumWithin2S;
    }

    public AtomicLong getRspNumWithin5S() {
        return rspNumWithin5S;
    }

    public AtomicLong getRspNumOver5S() {
        return rspNumOver5S;
    }

    /**
     * This is the denominator of both printed percentages; when it is 0, MessageMetricsLogger
     * prints 0.00 instead of dividing.
     */
    public AtomicLong getReqNum() {
        return reqNum;
    }

    /**
     * With reqNum 200 and 150 successes, MessageMetricsLogger prints a success rate of 75.00.
     */
    public AtomicLong getSuccessfulRspNum() {
        return successfulRspNum;
    }

    /**
     * This is added to successfulRspNum for the printed response rate: 150 successes plus 30
     * failures over 200 requests gives 90.00.
     */
    public AtomicLong getFailedRspNum() {
        return failedRspNum;
    }

    public AtomicLong getDiscardedReqNum() {
        return discardedReqNum;
    }

    public AtomicLong getTechFailedRespNum() {
        return techFailedRespNum;
    }

    public AtomicLong getNonTechFailedRespNum() {
        return nonTechFailedRespNum;
    }

    public AtomicLong getSuccessRate() {
        return successRate;
    }

    public AtomicLong getResponseRate() {
        return responseRate;
    }

    public AtomicLong getMaxDelayTime() {
        return maxDelayTime;
    }

    /**
     * This stays Long.MAX_VALUE until some code stores a smaller delay, so a reader must treat
     * that value as no sample, as MessageMetricsLogger does by printing 0.
     */
    public AtomicLong getMinDelayTime() {
        return minDelayTime;
    }

    public AtomicLong getSumDelayTime() {
        return sumDelayTime;
    }

    public AtomicLong getAvgDelayTime() {
        return avgDelayTime;
    }

    /**
     * CopyOnWriteArrayList copies its array on each add, so reads never see a partial add, while
     * each AtomicLong element can still be incremented in place.
     */
    public CopyOnWriteArrayList<AtomicLong> getDelayTimePeriodReqNum() {
        return delayTimePeriodReqNum;
    }

    /**
     * Per-second counters keyed by string and sized for 60 entries; MessageMetricsLogger derives
     * max, min and average TPS from its values.
     */
    public ConcurrentMap<String, AtomicLong> getTpsPerSecond() {
        return tpsPerSecond;
    }

    public AtomicLong getMaxTPS() {
        return maxTPS;
    }

    public AtomicLong getMinTPS() {
        return minTPS;
    }

    /**
     * Printed as the last field of each MessageMetricsLogger line.
     */
    public AtomicLong getCurSessionNum() {
        return curSessionNum;
    }

    /**
     * Reads each atomic separately, so under concurrent updates the string is not one consistent
     * snapshot; minDelayTime shows Long.MAX_VALUE when no delay has been stored.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MessageMetricsInfo [appType=");
        builder.append(appType);
        builder.append(", protocolName=");
        builder.append(protocolName);
        builder.append(", methodName=");
        builder.append(methodName);
        builder.append(", errorCode=");
        builder.append(errorCode);
        builder.append(", errorCodeType=");
        builder.append(errorCodeType);
        builder.append(", count=");
        builder.append(count);
        builder.append(", totalRspTime=");
        builder.append(totalRspTime);
        builder.append(", rspNumWithin1S=");
        builder.append(rspNumWithin1S);
        builder.append(", rspNumWithin2S=");
        builder.append(rspNumWithin2S);
        builder.append(", rspNumWithin5S=");
        builder.append(rspNumWithin5S);
        builder.append(", rspNumOver5S=");
        builder.append(rspNumOver5S);
        builder.append(", reqNum=");
        builder.append(reqNum);
        builder.append(", successfulRspNum=");
        builder.append(successfulRspNum);
        builder.append(", failedRspNum=");
        builder.append(failedRspNum);
        builder.append(", discardedReqNum=");
        builder.append(discardedReqNum);
        builder.append(", techFailedRespNum=");
        builder.append(techFailedRespNum);
        builder.append(", nonTechFailedRespNum=");
        builder.append(nonTechFailedRespNum);
        builder.append(", successRate=");
        builder.append(successRate);
        builder.append(", responseRate=");
        builder.append(responseRate);
        builder.append(", maxDelayTime=");
        builder.append(maxDelayTime);
        builder.append(", minDelayTime=");
        builder.append(minDelayTime);
        builder.append(", sumDelayTime=");
        builder.append(sumDelayTime);
        builder.append(", avgDelayTime=");
        builder.append(avgDelayTime);
        builder.append(", delayTimePeriodReqNum=");
        // The list and map render through their own toString, as [..] and {key=value, ...}, with
        // the current numbers.
        builder.append(delayTimePeriodReqNum);
        builder.append(", tpsPerSecond=");
        builder.append(tpsPerSecond);
        builder.append(", maxTPS=");
        builder.append(maxTPS);
        builder.append(", minTPS=");
        builder.append(minTPS);
        builder.append(", curSessionNum=");
        builder.append(curSessionNum);
        builder.append("]");
        return builder.toString();
    }   
}
