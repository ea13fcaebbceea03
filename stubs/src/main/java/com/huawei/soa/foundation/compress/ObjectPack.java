// Stand-in for the vendor's object wrapper, written from its callers (RedisViewToolTranscoder).
package com.huawei.soa.foundation.compress;

/**
 * Wraps any root object so that one runtime schema serves every type.
 */
public class ObjectPack {
    private Object obj;

    public ObjectPack setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public Object getObj() {
        return obj;
    }
}
