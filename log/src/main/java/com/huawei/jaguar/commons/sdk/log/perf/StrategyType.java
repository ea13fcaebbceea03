package com.huawei.jaguar.commons.sdk.log.perf;

/**
 * 策略实例
 *
 */
public interface StrategyType {
    /**
     * 基于日志方式
     */
    String LOG = "LOG";
    
}
