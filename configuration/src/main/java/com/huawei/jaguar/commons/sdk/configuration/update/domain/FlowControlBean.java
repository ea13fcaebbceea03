/*
 * Holds one flow-control rule read from a ZooKeeper node: the target service, an optional method,
 * an integer threshold, an IP filter string and a type flag telling service-level from
 * method-level rules. FlowControlUtil.transferZKToBean creates and fills it; otherwise it is a
 * plain mutable holder with getters, setters and a debug toString.
 */
package com.huawei.jaguar.commons.sdk.configuration.update.domain;

public class FlowControlBean {
    // service
    String serviceName;
    
    // method
    String methodName;
    
    // 流控阈值
    int threshold;
    
    // 过滤的ip
    String expIP;
    
    // 流控类型 0是对服务流，1是对服务里的methodName流
    int flowControlType;
    
    public String getServiceName() {
        return serviceName;
    }
    
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    
    public String getMethodName() {
        return methodName;
    }
    
    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
    
    public int getThreshold() {
        return threshold;
    }
    
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
    
    public String getExpIP() {
        return expIP;
    }
    
    public void setExpIP(String expIP) {
        this.expIP = expIP;
    }
    
    /**
     * The value is FlowControlUtil.SERVICE_FLOW_CONTROL or METHOD_FLOW_CONTROL when built by that
     * utility; a type-0 bean built there carries an empty methodName rather than null.
     */
    public int getFlowControlType() {
        return flowControlType;
    }
    
    public void setFlowControlType(int flowControlType) {
        this.flowControlType = flowControlType;
    }
    
    @Override
    public String toString() {
        return "FlowControlBean [flowControlType=" + flowControlType + ", serviceName=" + serviceName + ", methodName="
                + methodName + ", threshold=" + threshold + ", expIP=" + expIP + "]";
    }
    
}
