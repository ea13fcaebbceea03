/*
 * Writes one performance line per cached message service to the EXTERNALINTF_PERF_LOG debug log on
 * every (interval + 1)-th log() call. doCheck() removes each MessageMetricsInfo from
 * MessageMetricsCache.INSTANCE, and generateLogMsg turns its raw counters into a comma-separated
 * line, computing the percentages, delay figures and TPS values here. Because entries are removed,
 * each line covers only what was recorded since the previous drain by this or any other logger
 * sharing the cache.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.util.CollectionUtils;

public class MessageMetricsLogger extends AStatisticsLogger {
    
    /**
     * logger
     */
    private static final DebugLog LOGGER = LogFactory.getDebugLog("EXTERNALINTF_PERF_LOG");
    
    /**
     * 逗号
     */
    private static final char COMMA = ',';
    
    /**
     * 默认输出日志的间隔(log()调用次数)
     */
    private int interval = 5;
    
    /**
     * 当前的间隔索引位
     */
    private int currentIndex = 0;
    
    public void setInterval(int interval) {
        this.interval = interval;
    }
    
    @Override
    public void log() {
        // With the default interval 5, calls one to five raise currentIndex to 5, and the sixth
        // logs and resets; an interval of 0 or less makes every call log.
        if (currentIndex >= interval) {
            this.currentIndex = 0;
            for (String message : doCheck()) {
                LOGGER.info(message);
            }
        } else {
            this.currentIndex++;
        }
    }
    
    @Override
    protected List<String> doCheck() {
        // 获取当前消息接口的统计信息
        Set<String> serviceKeys = MessageMetricsCache.INSTANCE.getServiceKeySet();
        // An empty cache yields an empty list, so log() prints nothing that round.
        if (CollectionUtils.isEmpty(serviceKeys)) {
            return new ArrayList<String>(0);
        }
        List<String> logMsgs = new ArrayList<String>(serviceKeys.size());
        for (String serviceKey : serviceKeys) {
            // A null result means another drain removed the key after the key set was read, so the
            // entry is skipped.
            MessageMetricsInfo messageMetricsInfo = MessageMetricsCache.INSTANCE.getAndRemove(serviceKey);
            if (messageMetricsInfo != null) {
                logMsgs.add(generateLogMsg(messageMetricsInfo));
            }
        }
        
        return logMsgs;
    }
    
    /**
     * 生成日志打印消息<br>
     * <p>
     * TPS指标：最大TPS、最小TPS和平均TPS均由每秒的TPS统计结果计算得出。
     * </p>
     * 
     * @param messageMetricsInfo 消息统计信息
     * @return String 返回消息
     */
    private String generateLogMsg(MessageMetricsInfo messageMetricsInfo) {
        // 1. 获取请求数、响应数
        long reqNum = messageMetricsInfo.getReqNum().longValue();
        long successfulRspNum = messageMetricsInfo.getSuccessfulRspNum().longValue();
        long failedRspNum = messageMetricsInfo.getFailedRspNum().longValue();
        long discardedReqNum = messageMetricsInfo.getDiscardedReqNum().longValue();
        long techFailedRespNum = messageMetricsInfo.getTechFailedRespNum().longValue();
        long nonTechFailedRespNum = messageMetricsInfo.getNonTechFailedRespNum().longValue();
        // 2. 获取当前并发会话数
        long curSessionNum = messageMetricsInfo.getCurSessionNum().longValue();
        
        DecimalFormat df = new DecimalFormat("0.00");
        StringBuilder sb = new StringBuilder(messageMetricsInfo.getAppType());
        sb.append(COMMA).append(messageMetricsInfo.getProtocolName());
        sb.append(COMMA).append(messageMetricsInfo.getMethodName());
        sb.append(COMMA).append(reqNum);
        sb.append(COMMA).append(successfulRspNum);
        sb.append(COMMA).append(failedRspNum);
        sb.append(COMMA).append(discardedReqNum);
        sb.append(COMMA).append(techFailedRespNum);
        sb.append(COMMA).append(nonTechFailedRespNum);
        // Double division yields NaN or Infinity when reqNum is 0, so the guard prints 0.00
        // instead.
        sb.append(COMMA).append(reqNum == 0 ? df.format(0) : df.format((100.0 * successfulRspNum) / reqNum));
        sb.append(COMMA).append(
                reqNum == 0 ? df.format(0) : df.format((100.0 * (successfulRspNum + failedRspNum)) / reqNum));
        sb.append(COMMA).append(messageMetricsInfo.getMaxDelayTime());
        // Long.MAX_VALUE is the untouched starting value, meaning no delay was recorded, so 0 is
        // printed.
        sb.append(COMMA).append(
                Long.MAX_VALUE == messageMetricsInfo.getMinDelayTime().longValue() ? 0l : messageMetricsInfo
                        .getMinDelayTime());
        sb.append(COMMA).append(0l == reqNum ? 0l : messageMetricsInfo.getTotalRspTime().longValue() / reqNum);
        sb.append(COMMA).append("1s:").append(messageMetricsInfo.getRspNumWithin1S()).append("#2s:")
                .append(messageMetricsInfo.getRspNumWithin2S()).append("#5s:").append(messageMetricsInfo.getRspNumWithin5S())
                .append("#5+s:").append(messageMetricsInfo.getRspNumOver5S());
        // maxTPS starts at 0 and minTPS at Long.MAX_VALUE, so the first per-second value replaces
        // both. For values 3, 7 and 5, the loop gives max 7, min 3, total 15 and average 15/3 = 5.
        long maxTPS = 0l;
        long minTPS = Long.MAX_VALUE;
        long avgTPS = 0l;
        if (!CollectionUtils.isEmpty(messageMetricsInfo.getTpsPerSecond())) {
            long totalTPS = 0l;
            for (AtomicLong atomicLong : messageMetricsInfo.getTpsPerSecond().values()) {
                long tps = atomicLong.get();
                totalTPS += tps;
                if (tps > maxTPS) {
                    maxTPS = tps;
                }
                if (tps < minTPS) {
                    minTPS = tps;
                }
            }
            avgTPS = totalTPS / messageMetricsInfo.getTpsPerSecond().size();
        }
        sb.append(COMMA).append(maxTPS);
        // minTPS stays Long.MAX_VALUE only when the map is empty, and then 0 is printed; an empty
        // map also leaves max and average at 0.
        sb.append(COMMA).append(Long.MAX_VALUE == minTPS ? 0l : minTPS);
        sb.append(COMMA).append(avgTPS);
        sb.append(COMMA).append(curSessionNum);
        return sb.toString();
    }    
}
