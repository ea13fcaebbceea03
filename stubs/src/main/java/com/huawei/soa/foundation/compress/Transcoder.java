// Stand-in for the vendor's transcoder interface, written from its callers (RedisViewToolTranscoder).
package com.huawei.soa.foundation.compress;

public interface Transcoder {
    EncodedBuffer encode(Object o);

    Object decode(EncodedBuffer encoded);

    boolean asyncDecode(EncodedBuffer encoded);
}
