package com.huawei.jaguar.commons.sdk.log.perf;

import java.util.Map;

/**
 * performance service interface 
 *
 */
public interface PerfomanceService {
    /**
     * send performance info
     * @param measUnit 待上报的measUnit
     * @param values 站点信息
     */
    void sendPerfomance(String measUnit,Map<String, String> values);
    
}
