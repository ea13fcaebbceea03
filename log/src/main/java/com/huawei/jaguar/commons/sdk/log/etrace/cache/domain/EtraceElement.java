package com.huawei.jaguar.commons.sdk.log.etrace.cache.domain;

/**
 * A traced keyword pattern with its creation time; it expires traceTime ms after creation.
 */
@Deprecated
public class EtraceElement {
    private final EtraceKeyPattern key;

    private final long traceTime;

    private final long createTime = System.currentTimeMillis();

    public EtraceElement(EtraceKeyPattern key, long traceTime) {
        this.key = key;
        this.traceTime = traceTime;
    }

    public EtraceKeyPattern getKey() {
        return key;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - createTime > traceTime;
    }
}
