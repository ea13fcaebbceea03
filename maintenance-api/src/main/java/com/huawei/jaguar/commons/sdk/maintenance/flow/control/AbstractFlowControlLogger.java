package com.huawei.jaguar.commons.sdk.maintenance.flow.control;

/**
 *   流控打开、关闭流控告警
 */
public abstract class AbstractFlowControlLogger {
    /**
     * 打开流控告警
     * @param serviceName
     */
    public void writeAlarm(final String serviceName) {
        
    }

    /**
     * 关闭流控告警
     * @param serviceName
     */
    public void writeResume(final String serviceName) {
        
    }
}
