/*
 * Plain mutable bean with no validation. Each field is set and read on its own, so callers decide
 * when to set the start and end times.
 */
package com.huawei.jaguar.commons.sdk.log.statelog;

/**
 * One timed phase of a request for the state log.
 */
public class StateInfo {
    private String phaseName;
    private String traceId;
    private String extendInfo;
    private String serviceName;
    private String functionName;
    /**
     * Both times are raw longs with no unit fixed here. Each stays 0 until its setter runs, so a
     * span computed before both are set uses 0.
     */
    private long startTime;
    private long endTime;

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    /**
     * serviceName and functionName have setters only, and nothing in this class reads them back.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
