// Stand-in for the vendor's compressing transcoder base, written from its callers (RedisViewToolTranscoder, ProtostuffTranscoder).
package com.huawei.soa.foundation.compress.impl;

import com.huawei.soa.foundation.compress.EncodedBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips encoded data longer than the threshold. Callers keep only the data bytes, so decompress
 * tells compressed data by the gzip magic; an uncompressed protostuff stream of an ObjectPack starts
 * with the group tag 0x0B (or is empty), never with it.
 */
public abstract class CompressedTranscoder {
    static final int COMPRESSED = 1;

    private final boolean compress;
    private final int compressThreshold;

    protected CompressedTranscoder() {
        this(false, 0);
    }

    protected CompressedTranscoder(boolean compress, int compressThreshold) {
        this.compress = compress;
        this.compressThreshold = compressThreshold;
    }

    protected EncodedBuffer compress(EncodedBuffer buffer) {
        if (!compress || buffer.getLength() <= compressThreshold) {
            return buffer;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.getLength());
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(buffer.getData(), buffer.getOffset(), buffer.getLength());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new EncodedBuffer(buffer.getFlags() | COMPRESSED, out.toByteArray());
    }

    protected EncodedBuffer decompress(EncodedBuffer buffer) throws IOException {
        byte[] data = buffer.getData();
        int off = buffer.getOffset();
        if (buffer.getLength() < 2 || data[off] != (byte) 0x1f || data[off + 1] != (byte) 0x8b) {
            return buffer;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data, off, buffer.getLength()))) {
            return new EncodedBuffer(buffer.getFlags() & ~COMPRESSED, in.readAllBytes());
        }
    }
}
