/*
 * Mutable record of one service call: service and operation types, request count, start and end
 * dates and result. Nothing here validates the fields.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

import java.util.Date;

/**
 * 一次服务调用的信息, ServiceMetricsFrameworkImpl按线程保存.
 */
public class ServiceInvokeInfo {

    private String serviceType;

    private String operateType;

    /**
     * reqNum is an Integer and is null until set. setReqNum takes an int, so the field cannot be
     * set back to null, and unboxing an unset getReqNum throws NullPointerException.
     */
    private Integer reqNum;

    /**
     * Dates are stored by reference, so changing a Date afterwards changes this record.
     */
    private Date startTime;

    private Date endTime;

    private ServiceMetricsFramework.Result result;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Integer getReqNum() {
        return reqNum;
    }

    public void setReqNum(int reqNum) {
        this.reqNum = reqNum;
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

    public ServiceMetricsFramework.Result getResult() {
        return result;
    }

    public void setResult(ServiceMetricsFramework.Result result) {
        this.result = result;
    }
}
