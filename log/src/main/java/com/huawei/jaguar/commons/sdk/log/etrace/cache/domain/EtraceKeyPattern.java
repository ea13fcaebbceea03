package com.huawei.jaguar.commons.sdk.log.etrace.cache.domain;

/**
 * A traced keyword as given with -c. Equal patterns are the same cache key, so tracing the same
 * keyword again replaces its entry.
 */
@Deprecated
public class EtraceKeyPattern {
    private final String pattern;

    public EtraceKeyPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * A request keyword matches when it equals the pattern text.
     */
    public boolean isMacher(String keyword) {
        return pattern.equals(keyword);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EtraceKeyPattern && pattern.equals(((EtraceKeyPattern) obj).pattern);
    }

    @Override
    public int hashCode() {
        return pattern.hashCode();
    }
}
