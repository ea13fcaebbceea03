/*
 * Measures message invocations per thread and aggregates them into the shared MessageMetricsCache.
 * start records the app type, protocol, method and start time in a ThreadLocal. A later end call
 * on the same thread with the same three names completes that record, adds it to the cache entry
 * keyed "appType#protocolName#methodName" and clears the ThreadLocal. An end whose names differ,
 * or that has no prior start, changes nothing. A second start before end overwrites the pending
 * record. Aggregation covers request and result counters, response-time buckets and min/max, and
 * per-second request counts.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics.impl;

import com.huawei.jaguar.commons.sdk.maintenance.metrics.MessageInvokeInfo;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.MessageMetricsCache;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.MessageMetricsHelper;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.MessageMetricsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

/**
 * MessageMetricsHelperImpl
 */
public class MessageMetricsHelperImpl implements MessageMetricsHelper {

    /**
     * currentMessageInvokeInfo
     */
    private ThreadLocal<MessageInvokeInfo> currentMessageInvokeInfo = new ThreadLocal<MessageInvokeInfo>();

    /**
     * An empty app type, protocol or method name skips tracking entirely, so the matching end also
     * finds nothing to record.
     */
    @Override
    public void start(String appType, String protocolName, String methodName) {
        if (StringUtils.isEmpty(appType) || StringUtils.isEmpty(protocolName)
                || StringUtils.isEmpty(methodName)) {
            return;
        }

        MessageInvokeInfo messageInvokeInfo = new MessageInvokeInfo();
        messageInvokeInfo.setAppType(appType);
        messageInvokeInfo.setProtocolName(protocolName);
        messageInvokeInfo.setMethodName(methodName);
        messageInvokeInfo.setStartTime(new Date());
        currentMessageInvokeInfo.set(messageInvokeInfo);
    }

    /**
     * Unlike the four-argument variant, this one also stores errType and errCode, which are passed
     * to initIfAbsent, and bumps the invocation's own count.
     */
    @Override
    public void end(String appType, String protocolName, String methodName, MessageMetricsHelper.Result result, String errType, String errCode) {
        if (StringUtils.isEmpty(appType) || StringUtils.isEmpty(protocolName)
                || StringUtils.isEmpty(methodName)) {
            return;
        }

        MessageInvokeInfo messageInvokeInfo = currentMessageInvokeInfo.get();
        // All three names must equal those given to start on this thread. Otherwise the pending
        // record is left untouched and nothing is counted.
        if (messageInvokeInfo != null && appType.equals(messageInvokeInfo.getAppType())
                && protocolName.equals(messageInvokeInfo.getProtocolName())
                && methodName.equals(messageInvokeInfo.getMethodName())) {
            messageInvokeInfo.setEndTime(new Date());
            messageInvokeInfo.setResult(result);
            messageInvokeInfo.setErrType(errType);
            messageInvokeInfo.setErrCode(errCode);
            messageInvokeInfo.getCount().incrementAndGet();
            metricServiceInvokeInfo(appType, protocolName, methodName, messageInvokeInfo);
            // Removing the ThreadLocal value keeps a pooled thread from matching a stale record on
            // its next end call.
            currentMessageInvokeInfo.remove();
        }
    }

    /**
     * Records the outcome without error type or code, so initIfAbsent receives null for both.
     */
    @Override
    public void end(String appType, String protocolName, String methodName, Result result) {
        if (StringUtils.isEmpty(appType) || StringUtils.isEmpty(protocolName)
                || StringUtils.isEmpty(methodName)) {
            return;
        }

        MessageInvokeInfo messageInvokeInfo = currentMessageInvokeInfo.get();
        if (messageInvokeInfo != null && appType.equals(messageInvokeInfo.getAppType())
                && protocolName.equals(messageInvokeInfo.getProtocolName())
                && methodName.equals(messageInvokeInfo.getMethodName())) {
            messageInvokeInfo.setEndTime(new Date());
            messageInvokeInfo.setResult(result);
            metricServiceInvokeInfo(appType, protocolName, methodName, messageInvokeInfo);
            currentMessageInvokeInfo.remove();
        }
    }

    // metric service invoke information
    private void metricServiceInvokeInfo(String appType, String protocolName, String methodName,
                                         MessageInvokeInfo messageInvokeInfo) {
        String serviceKey = appType + "#" + protocolName + "#" + methodName;

        MessageMetricsInfo messageMetricsInfo = MessageMetricsCache.INSTANCE.initIfAbsent(serviceKey, appType, protocolName, methodName, messageInvokeInfo.getErrType(), messageInvokeInfo.getErrCode());
        // Each message invocation counts as exactly one request.
        long reqNum = 1;

        messageMetricsInfo.getReqNum().addAndGet(reqNum);
        Result result = messageInvokeInfo.getResult();
        // Switching on a null result throws NullPointerException, so end must be given a non-null
        // Result.
        switch (result) {
            case SUCCEEDED:
                messageMetricsInfo.getSuccessfulRspNum().addAndGet(reqNum);
                break;
            case FAILED://error code type "1" counts as a non-technical failure, any other as a technical one

                messageMetricsInfo.getFailedRspNum().addAndGet(reqNum);
                messageMetricsInfo.getCount().incrementAndGet();
                if ("1".equals(messageMetricsInfo.getErrorCodeType())) {
                    messageMetricsInfo.getNonTechFailedRespNum().incrementAndGet();
                } else {
                    messageMetricsInfo.getTechFailedRespNum().incrementAndGet();
                }
                break;
            case TIMEOUT:
                messageMetricsInfo.getDiscardedReqNum().addAndGet(reqNum);
                break;
        }

        // Timed-out calls count only as discarded requests, with no response time, bucket or
        // min/max update.
        if (!result.equals(Result.TIMEOUT)) {
            long rspTime = messageInvokeInfo.getEndTime().getTime() - messageInvokeInfo.getStartTime().getTime();
            messageMetricsInfo.getTotalRspTime().addAndGet(rspTime);

            // Buckets are in milliseconds and inclusive at the upper bound: 1000 ms lands in the 1
            // s bucket, 1500 ms in 2 s, and 6000 ms in over 5 s.
            if (rspTime <= 1000) {
                messageMetricsInfo.getRspNumWithin1S().addAndGet(reqNum);
            } else if (rspTime <= 2000) {
                messageMetricsInfo.getRspNumWithin2S().addAndGet(reqNum);
            } else if (rspTime <= 5000) {
                messageMetricsInfo.getRspNumWithin5S().addAndGet(reqNum);
            } else {
                messageMetricsInfo.getRspNumOver5S().addAndGet(reqNum);
            }

            // retry the CAS until the min/max values are updated or no longer need updating
            long tmpMinTime;
            long tmpMaxTime;
            // With a stored minimum of 40 and rspTime 25, a failed swap rereads the value. The
            // loop stops once the swap succeeds or another thread has already stored something at
            // or below 25.
            for (tmpMinTime = messageMetricsInfo.getMinDelayTime().longValue();
                 rspTime < tmpMinTime && !messageMetricsInfo.getMinDelayTime().compareAndSet(tmpMinTime, rspTime);
                 tmpMinTime = messageMetricsInfo.getMinDelayTime().longValue()) {
            }
            for (tmpMaxTime = messageMetricsInfo.getMaxDelayTime().longValue();
                 rspTime > tmpMaxTime && !messageMetricsInfo.getMaxDelayTime().compareAndSet(tmpMaxTime, rspTime);
                 tmpMaxTime = messageMetricsInfo.getMaxDelayTime().longValue()) {
            }
        }

        // Requests are grouped by the second in which they started. A new SimpleDateFormat per
        // call avoids sharing that non-thread-safe class between threads.
        String reqTime = new SimpleDateFormat("yyyyMMddHHmmss").format(messageInvokeInfo.getStartTime());
        if (!messageMetricsInfo.getTpsPerSecond().containsKey(reqTime)) {
            // putIfAbsent keeps any counter another call added after the containsKey check, so
            // concurrent first requests in a second all increment the same counter.
            messageMetricsInfo.getTpsPerSecond().putIfAbsent(reqTime, new AtomicLong());
        }
        messageMetricsInfo.getTpsPerSecond().get(reqTime).addAndGet(reqNum);
    }
}
