// Stand-in for the vendor's encoded buffer, written from its callers (RedisViewToolTranscoder, DefaultCacheCoder).
package com.huawei.soa.foundation.compress;

/**
 * Encoded bytes of an object: flags, and the range of data from offset for length.
 */
public class EncodedBuffer {
    private final int flags;
    private final byte[] data;
    private final int offset;
    private final int length;

    public EncodedBuffer(int flags, byte[] data) {
        this.flags = flags;
        this.data = data;
        this.offset = 0;
        this.length = data.length;
    }

    public int getFlags() {
        return flags;
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
