/*
 * Generic contract for turning cached values into bytes and back, with shared UTF-8 and empty
 * constants.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.util;

import java.nio.charset.Charset;

public interface CacheCoder<T> {
    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final byte[] EMPTY_BYTES = new byte[0];

    static final String EMPTY_STRING = "";

    public byte[] encode(T obj);

    public T decode(byte[] bytes);

}
