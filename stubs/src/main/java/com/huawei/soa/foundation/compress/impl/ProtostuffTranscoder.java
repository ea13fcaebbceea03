// Stand-in for the vendor's protostuff transcoder, written from its callers (DefaultCacheCoder);
// it writes the form that the operator tools' RedisViewToolTranscoder reads.
package com.huawei.soa.foundation.compress.impl;

import com.dyuproject.protostuff.GraphIOUtil;
import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.DefaultIdStrategy;
import com.dyuproject.protostuff.runtime.RuntimeEnv;
import com.dyuproject.protostuff.runtime.RuntimeSchema;
import com.huawei.soa.foundation.compress.EncodedBuffer;
import com.huawei.soa.foundation.compress.ObjectPack;
import com.huawei.soa.foundation.compress.schema.BitSetDelegate;
import com.huawei.soa.foundation.compress.schema.LocaleDelegate;
import com.huawei.soa.foundation.compress.schema.SqlDateDelegate;
import com.huawei.soa.foundation.compress.schema.TimestampDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Writes an object as a protostuff graph of an ObjectPack, gzipped above the threshold. The
 * runtime properties match RedisViewToolTranscoder's, since they change the wire form.
 */
public class ProtostuffTranscoder extends CompressedTranscoder {
    static {
        System.setProperty("protostuff.runtime.collection_schema_on_repeated_fields", "true");
        System.setProperty("protostuff.runtime.morph_non_final_pojos", "true");
        System.setProperty("protostuff.runtime.id_strategy_factory", IdStrategyFactory.class.getName());
    }

    private final Schema<ObjectPack> schema = RuntimeSchema.getSchema(ObjectPack.class);

    public ProtostuffTranscoder() {
        registerDelegates();
    }

    public ProtostuffTranscoder(boolean compress, int compressThreshold) {
        super(compress, compressThreshold);
        registerDelegates();
    }

    private static void registerDelegates() {
        DefaultIdStrategy strategy = (DefaultIdStrategy) RuntimeEnv.ID_STRATEGY;
        strategy.registerDelegate(new TimestampDelegate());
        strategy.registerDelegate(new BitSetDelegate());
        strategy.registerDelegate(new SqlDateDelegate());
        strategy.registerDelegate(new LocaleDelegate());
    }

    public EncodedBuffer encode(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        try {
            GraphIOUtil.writeTo(out, new ObjectPack().setObj(o), schema, LinkedBuffer.allocate(256));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return compress(new EncodedBuffer(0, out.toByteArray()));
    }

    public Object decode(EncodedBuffer encoded) {
        try {
            EncodedBuffer buffer = decompress(encoded);
            ObjectPack pack = new ObjectPack();
            GraphIOUtil.mergeFrom(new ByteArrayInputStream(buffer.getData(), buffer.getOffset(), buffer.getLength()),
                    pack, schema, LinkedBuffer.allocate(256));
            return pack.getObj();
        } catch (IOException e) {
            return null;
        }
    }
}
