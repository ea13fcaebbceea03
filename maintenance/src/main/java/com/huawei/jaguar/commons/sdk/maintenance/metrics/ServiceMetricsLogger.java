/*
 * Writes aggregated per-service performance figures to the MIDDLEWARE_PERF_LOG debug log as
 * comma-separated lines. A caller invokes log() repeatedly, and only every (interval + 1)th call
 * runs doCheck. doCheck walks the service keys of the shared ServiceMetricsCache singleton,
 * fetches each key's ServiceMetricsInfo through getAndRemove and formats it with generateLogMsg.
 * ServiceMetricsFrameworkImpl fills that same cache, so each output reports the counters gathered
 * since the previous fetch. currentIndex is plain instance state that persists across log() calls.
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

/**
 * ServiceMetricsLogger
 */
public class ServiceMetricsLogger extends AStatisticsLogger {

    /**
     * perf logger
     */
    private static final DebugLog LOGGER = LogFactory.getDebugLog("MIDDLEWARE_PERF_LOG");

    private static final char COMMA = ',';

    /**
     * number of log() calls skipped between two outputs
     */
    private int interval = 5;

    /**
     * current index
     */
    private int currentIndex = 0;

    /**
     * set interval.
     *
     * @param interval int parameter
     */
    public void setInterval(int interval) {
        // No check is made on the value. Zero or a negative number makes every log() call produce
        // output, because currentIndex starts at 0 and never goes below it.
        this.interval = interval;
    }

    /**
     * With the default interval of 5, calls one to five raise currentIndex from 0 to 5. The sixth
     * call resets it to 0 and writes the lines, so five calls are skipped between two outputs.
     */
    @Override
    public void log() {
        if (currentIndex >= interval) {
            currentIndex = 0;

            List<String> logMsgs = doCheck();
            for (String logMsg : logMsgs) {
                LOGGER.info(logMsg);
            }
        } else {
            currentIndex++;
        }

    }

    @Override
    protected List<String> doCheck() {
        Set<String> serviceKeySet = ServiceMetricsCache.INSTANCE.getServiceKeySet();
        // With no known key an empty list is returned, so log() writes nothing.
        if (CollectionUtils.isEmpty(serviceKeySet)) {
            return new ArrayList<String>(0);
        }

        List<String> logMsgs = new ArrayList<String>(serviceKeySet.size());

        ServiceMetricsInfo serviceMetricsInfo;
        for (String serviceKey : serviceKeySet) {
            serviceMetricsInfo = ServiceMetricsCache.INSTANCE.getAndRemove(serviceKey);
            // A key whose getAndRemove yields null is skipped and adds no line, so the list may
            // hold fewer entries than the key set.
            if (serviceMetricsInfo != null) {
                logMsgs.add(generateLogMsg(serviceMetricsInfo));
            }
        }

        return logMsgs;
    }

    // CSV, use comma
    private String generateLogMsg(ServiceMetricsInfo serviceMetricsInfo) {
        // Field order: serviceType, operateType, total, succeeded, failed, discarded, success
        // rate, max/min/average TPS, max/min/average response time in milliseconds, then the four
        // latency buckets.
        long reqNum = serviceMetricsInfo.getReqNum().longValue();
        long succeededReqNum = serviceMetricsInfo.getSucceededReqNum().longValue();
        long failedReqNum = serviceMetricsInfo.getFailedReqNum().longValue();
        long discardedReqNum = serviceMetricsInfo.getDiscardedReqNum().longValue();

        DecimalFormat df = new DecimalFormat("0.00");

        StringBuilder sb = new StringBuilder(serviceMetricsInfo.getServiceType());
        sb.append(COMMA).append(serviceMetricsInfo.getOperateType());
        sb.append(COMMA).append(reqNum);
        sb.append(COMMA).append(succeededReqNum);
        sb.append(COMMA).append(failedReqNum);
        sb.append(COMMA).append(discardedReqNum);
        // Success rate is a percentage with two decimals: 3 succeeded of 4 gives 75.00. A zero
        // total prints 0.00 rather than dividing by zero, which would yield NaN in double
        // arithmetic.
        sb.append(COMMA).append(reqNum == 0 ? df.format(0)
                : df.format(100 * succeededReqNum / (double) reqNum));

        // TPS
        long maxTPS = 0;
        // Long.MAX_VALUE marks "no sample seen". When the TPS map is empty it stays unchanged and
        // is printed as 0.
        long minTPS = Long.MAX_VALUE;
        long avgTPS = 0;
        if (!CollectionUtils.isEmpty(serviceMetricsInfo.getTpsPerSecond())) {
            long totalTPS = 0;

            long tmpTPS;
            for (AtomicLong atomicLong : serviceMetricsInfo.getTpsPerSecond().values()) {
                tmpTPS = atomicLong.get();
                totalTPS += tmpTPS;
                if (tmpTPS > maxTPS) {
                    maxTPS = tmpTPS;
                }
                if (tmpTPS < minTPS) {
                    minTPS = tmpTPS;
                }
            }
            // Average TPS uses integer division over the number of seconds that had traffic:
            // per-second counts 3, 4 and 4 give 11 / 3 = 3.
            avgTPS = totalTPS / serviceMetricsInfo.getTpsPerSecond().size();
        }
        sb.append(COMMA).append(maxTPS);
        sb.append(COMMA).append(Long.MAX_VALUE == minTPS ? 0 : minTPS);
        sb.append(COMMA).append(avgTPS);

        sb.append(COMMA).append(serviceMetricsInfo.getMaxRspTime());
        // A minimum still equal to Long.MAX_VALUE means no response time was recorded, so 0 is
        // printed.
        sb.append(COMMA).append(Long.MAX_VALUE == serviceMetricsInfo.getMinRspTime().longValue() ? Long.valueOf(0L)
                : serviceMetricsInfo.getMinRspTime());
        // Average response time is total milliseconds divided by all requests, including discarded
        // ones that add no time. For example, 300 ms over 4 requests gives 75.
        sb.append(COMMA).append(0 == reqNum ? 0
                : serviceMetricsInfo.getTotalRspTime().longValue() / reqNum);

        // The four buckets share one CSV field, separated by '#', so the comma count per line
        // stays fixed.
        sb.append(COMMA).append("10ms:").append(serviceMetricsInfo.getRspNumWithin10MS());
        sb.append("#50ms:").append(serviceMetricsInfo.getRspNumWithin50MS());
        sb.append("#100ms:").append(serviceMetricsInfo.getRspNumWithin100MS());
        sb.append("#100+ms:").append(serviceMetricsInfo.getRspNumOver100MS());

        return sb.toString();
    }
}
