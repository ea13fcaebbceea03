/*
 * Measures service operations per thread and aggregates them into the shared ServiceMetricsCache
 * that ServiceMetricsLogger drains. start stores the service type, operate type, a request count
 * and the start time in a ThreadLocal. end with the same service and operate type stamps the end
 * time and result, and adds them to the cache entry keyed "serviceType#operateType". It then
 * clears the ThreadLocal. Mismatched or unpaired end calls record nothing, and a second start
 * before end replaces the pending record.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics.impl;

import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceInvokeInfo;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsCache;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsFramework;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * ServiceMetricsFrameworkImpl
 */
public class ServiceMetricsFrameworkImpl implements ServiceMetricsFramework {

    /**
     * currentServiceInvokeInfo
     */
    private ThreadLocal<ServiceInvokeInfo> currentServiceInvokeInfo = new ThreadLocal<ServiceInvokeInfo>();

    /**
     * reqNum lets one timed operation stand for a batch. Every counter it touches is increased by
     * this number rather than by one.
     */
    @Override
    public void start(String serviceType, String operateType, int reqNum) {
        // Empty service or operate type skips tracking, so the matching end finds no record.
        if (StringUtils.isEmpty(serviceType) || StringUtils.isEmpty(operateType)) {
            return;
        }

        ServiceInvokeInfo serviceInvokeInfo = new ServiceInvokeInfo();
        serviceInvokeInfo.setServiceType(serviceType);
        serviceInvokeInfo.setOperateType(operateType);
        serviceInvokeInfo.setReqNum(reqNum);
        serviceInvokeInfo.setStartTime(new Date());
        currentServiceInvokeInfo.set(serviceInvokeInfo);
    }

    @Override
    public void end(String serviceType, String operateType, Result result) {
        if (StringUtils.isEmpty(serviceType) || StringUtils.isEmpty(operateType)) {
            return;
        }

        ServiceInvokeInfo serviceInvokeInfo = currentServiceInvokeInfo.get();
        // Both names must equal the ones given to start on this thread. Otherwise the pending
        // record stays and nothing is counted.
        if (serviceInvokeInfo != null && serviceType.equals(serviceInvokeInfo.getServiceType())
                && operateType.equals(serviceInvokeInfo.getOperateType())) {
            serviceInvokeInfo.setEndTime(new Date());
            serviceInvokeInfo.setResult(result);
            metricServiceInvokeInfo(serviceType, operateType, serviceInvokeInfo);
            currentServiceInvokeInfo.remove();
        }
    }

    // metric service invoke information
    private void metricServiceInvokeInfo(String serviceType, String operateType, ServiceInvokeInfo serviceInvokeInfo) {
        String serviceKey = serviceType + "#" + operateType;

        ServiceMetricsInfo serviceMetricsInfo = ServiceMetricsCache.INSTANCE.initIfAbsent(serviceKey, serviceType, operateType);
        // For a batch of 20 that succeeds, total and succeeded each grow by 20 and one latency
        // bucket grows by 20. The total response time grows only by the single elapsed time.
        long reqNum = serviceInvokeInfo.getReqNum().longValue();
        Result result = serviceInvokeInfo.getResult();

        serviceMetricsInfo.getReqNum().addAndGet(reqNum);
        // A null result throws NullPointerException here.
        switch (result) {
            case SUCCEEDED:
                serviceMetricsInfo.getSucceededReqNum().addAndGet(reqNum);
                break;
            case FAILED:
                serviceMetricsInfo.getFailedReqNum().addAndGet(reqNum);
                break;
            case DISCARDED:
                serviceMetricsInfo.getDiscardedReqNum().addAndGet(reqNum);
                break;
        }

        // Discarded operations add to the request and discarded counts only, with no response
        // time, bucket or min/max update.
        if (!result.equals(Result.DISCARDED)) {
            long rspTime = serviceInvokeInfo.getEndTime().getTime() - serviceInvokeInfo.getStartTime().getTime();
            serviceMetricsInfo.getTotalRspTime().addAndGet(rspTime);

            // Thresholds are inclusive milliseconds: 10 ms goes to the 10 ms bucket, 11 to 50 ms,
            // 100 to 100 ms, and 101 to over 100 ms.
            if (rspTime <= 10) {
                serviceMetricsInfo.getRspNumWithin10MS().addAndGet(reqNum);
            } else if (rspTime <= 50) {
                serviceMetricsInfo.getRspNumWithin50MS().addAndGet(reqNum);
            } else if (rspTime <= 100) {
                serviceMetricsInfo.getRspNumWithin100MS().addAndGet(reqNum);
            } else {
                serviceMetricsInfo.getRspNumOver100MS().addAndGet(reqNum);
            }

            // retry the CAS until the min/max values are updated or no longer need updating
            long tmpMinTime;
            long tmpMaxTime;
            for (tmpMinTime = serviceMetricsInfo.getMinRspTime().longValue();
                 rspTime < tmpMinTime && !serviceMetricsInfo.getMinRspTime().compareAndSet(tmpMinTime, rspTime);
                 tmpMinTime = serviceMetricsInfo.getMinRspTime().longValue()) {
            }
            for (tmpMaxTime = serviceMetricsInfo.getMaxRspTime().longValue();
                 rspTime > tmpMaxTime && !serviceMetricsInfo.getMaxRspTime().compareAndSet(tmpMaxTime, rspTime);
                 tmpMaxTime = serviceMetricsInfo.getMaxRspTime().longValue()) {
            }
        }

        // The TPS map is keyed by the start second, formatted with a fresh SimpleDateFormat per
        // call. putIfAbsent keeps a counter created concurrently after the containsKey check.
        String reqTime = new SimpleDateFormat("yyyyMMddHHmmss").format(serviceInvokeInfo.getStartTime());
        if (!serviceMetricsInfo.getTpsPerSecond().containsKey(reqTime)) {
            serviceMetricsInfo.getTpsPerSecond().putIfAbsent(reqTime, new AtomicLong());
        }
        serviceMetricsInfo.getTpsPerSecond().get(reqTime).addAndGet(reqNum);
    }

}
