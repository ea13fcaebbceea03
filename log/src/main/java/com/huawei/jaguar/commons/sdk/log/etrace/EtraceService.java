/*
 * Contract for keyword-driven tracing: start with keywords, ask whether tracing is needed, then
 * stop.
 */
package com.huawei.jaguar.commons.sdk.log.etrace;

import java.util.List;

@Deprecated
public interface EtraceService {
    void startEtrace(String... keywords);

    void startEtrace(List<String> keywords);
    
    boolean isNeedTrace();
    
    void stopEtrace();
}
