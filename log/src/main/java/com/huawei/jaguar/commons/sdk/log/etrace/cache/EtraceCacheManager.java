/*
 * Contract for a store of trace elements keyed by keyword pattern, offering put, remove and a map
 * of all entries.
 */
package com.huawei.jaguar.commons.sdk.log.etrace.cache;

import com.huawei.jaguar.commons.sdk.log.etrace.cache.domain.EtraceElement;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.domain.EtraceKeyPattern;

import java.util.Map;

@Deprecated
public interface EtraceCacheManager {
    void put(EtraceKeyPattern key,EtraceElement value);
    
    void remove(EtraceKeyPattern key);
    
    Map<EtraceKeyPattern,EtraceElement> getAll();
}
