/*
 * Mutable record of one message call: application type, protocol and method names, error type and
 * code, start and end dates, result and a counter. Nothing here validates or links the fields.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一次消息调用的信息, MessageMetricsHelperImpl按线程保存.
 */
public class MessageInvokeInfo {

    private String appType;

    private String protocolName;

    private String methodName;

    private String errType;

    private String errCode;

    /**
     * The start and end setters store the Date references as given, so changing a Date afterwards
     * changes this record.
     */
    private Date startTime;

    private Date endTime;

    private MessageMetricsHelper.Result result;

    /**
     * count is created with the object and has no setter, so callers change it through the
     * returned reference. Updates to it are atomic, unlike writes to the plain fields.
     */
    private AtomicLong count = new AtomicLong();

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getErrType() {
        return errType;
    }

    public void setErrType(String errType) {
        this.errType = errType;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public MessageMetricsHelper.Result getResult() {
        return result;
    }

    public void setResult(MessageMetricsHelper.Result result) {
        this.result = result;
    }

    public AtomicLong getCount() {
        return count;
    }
}
