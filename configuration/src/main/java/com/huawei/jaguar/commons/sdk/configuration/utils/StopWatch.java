/*
 * Spring's StopWatch under a local name, built with an id.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

/**
 * 计时工具：start(任务名)、stop()、shortSummary().
 */
public class StopWatch extends org.springframework.util.StopWatch {

    public StopWatch(String id) {
        super(id);
    }
}
