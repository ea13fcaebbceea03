// Stand-in for the vendor's ID strategy factory, written from its callers (RedisViewToolTranscoder names it in a system property that protostuff's RuntimeEnv loads).
package com.huawei.soa.foundation.compress.impl;

import com.dyuproject.protostuff.runtime.DefaultIdStrategy;
import com.dyuproject.protostuff.runtime.IdStrategy;

public class IdStrategyFactory implements IdStrategy.Factory {
    @Override
    public IdStrategy create() {
        return new DefaultIdStrategy();
    }

    @Override
    public void postCreate() {
    }
}
