/*
 * Serializes arbitrary objects to bytes and back with protostuff's graph format, and leaves
 * compression and decompression to the inherited compress and decompress calls. Each object is
 * wrapped in an ObjectPack so one runtime schema serves every type. Delegates for Timestamp,
 * BitSet, SqlDate and Locale are registered on the process-wide runtime id strategy by each
 * constructor, so all instances share them. Encode writes the pack and then compresses; decode
 * decompresses and then merges into a fresh pack.
 */
package com.huawei.soa.foundation.compress.impl;

import com.dyuproject.protostuff.GraphIOUtil;
import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.Schema;
import com.dyuproject.protostuff.runtime.DefaultIdStrategy;
import com.dyuproject.protostuff.runtime.Delegate;
import com.dyuproject.protostuff.runtime.ProtostuffIdStrategy;
import com.dyuproject.protostuff.runtime.RuntimeEnv;
import com.dyuproject.protostuff.runtime.RuntimeSchema;
import com.huawei.soa.foundation.compress.EncodedBuffer;
import com.huawei.soa.foundation.compress.ObjectPack;
import com.huawei.soa.foundation.compress.Transcoder;
import com.huawei.soa.foundation.compress.schema.BitSetDelegate;
import com.huawei.soa.foundation.compress.schema.LocaleDelegate;
import com.huawei.soa.foundation.compress.schema.SqlDateDelegate;
import com.huawei.soa.foundation.compress.schema.TimestampDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public final class RedisViewToolTranscoder extends CompressedTranscoder implements Transcoder {
    /**
     * The schema is built for ObjectPack only; the wrapped object's concrete type is carried
     * inside the serialized pack rather than fixed here.
     */
    private final Schema<ObjectPack> schema = RuntimeSchema.getSchema(ObjectPack.class);
    static {
        // These properties are set while the class initializes, so they only shape protostuff's
        // runtime if RuntimeEnv has not yet read them.
        System.setProperty("protostuff.runtime.collection_schema_on_repeated_fields", "true");
        System.setProperty("protostuff.runtime.morph_non_final_pojos", "true");
        System.setProperty("protostuff.runtime.id_strategy_factory", "com.huawei.soa.foundation.compress.impl.IdStrategyFactory");
    }
    
    private static Logger log = Logger.getLogger(ProtostuffTranscoder.class);
    
    public RedisViewToolTranscoder() {
        // 默认注册常用类型的序列化方式
        registerDefaultRuntimeDelegates();
        
    }
    
    public RedisViewToolTranscoder(boolean compress, int compress_threshold) {
        super(compress, compress_threshold);
        registerDefaultRuntimeDelegates();
    }
    
    /**
     * Always true, whatever buffer is passed.
     */
    @Override
    public boolean asyncDecode(EncodedBuffer encoded) {
        return true;
    }
    
    /**
     * 注册默认的Runtime Delegate<br/>
     * 默认支持Timestamp，BitSet，SqlDate和Locale
     * @see TimestampDelegate
     */
    private void registerDefaultRuntimeDelegates() {
        registerRuntimeDelegate(new TimestampDelegate());
        registerRuntimeDelegate(new BitSetDelegate());
        registerRuntimeDelegate(new SqlDateDelegate());
        registerRuntimeDelegate(new LocaleDelegate());
    }
    
    /**
     * 注册特殊类型对应的delegate
     * @param delegate {@link Delegate}
     */
    public void registerRuntimeDelegate(Delegate<?> delegate) {
        // If the active strategy is neither type, the delegate is silently not registered.
        if (RuntimeEnv.ID_STRATEGY instanceof ProtostuffIdStrategy) {
            ((ProtostuffIdStrategy)RuntimeEnv.ID_STRATEGY).registerDelegate(delegate);
        }
        else if (RuntimeEnv.ID_STRATEGY instanceof DefaultIdStrategy) {
            ((DefaultIdStrategy)RuntimeEnv.ID_STRATEGY).registerDelegate(delegate);
        }
    }
    
    /**
     * 提前注册runtime schema<br/>
     * 使用一个map包含多个需要注册的schema
     */
    @SuppressWarnings("rawtypes")
    public void registerRuntimeSchemas(Map<Class<?>, Schema> schemas){
        // Registers globally with RuntimeSchema, so the mapping affects every user of that class
        // in the process, not just this transcoder.
        for(Map.Entry<Class<?>, Schema> entry : schemas.entrySet()){
            RuntimeSchema.register(entry.getKey(), entry.getValue());
        }
    }
    
    @Override
    public EncodedBuffer encode(Object o) {
        final LinkedBuffer buffer = allocate();
        final ByteArrayOutputStream oss = new ByteArrayOutputStream(1024);
        final ObjectPack objPack = new ObjectPack();
        try {
            // 第一个参数，写输出流
            // obj，要序列化的数据
            // Obj Schema,
            // buffer,序列化时临时数据存储区
            GraphIOUtil.writeTo(oss, objPack.setObj(o), schema, buffer);
        }
        catch (IOException e) {
            // The stream is still compressed and returned below, holding whatever bytes were
            // written before the failure.
            log.error("IOException happended");
        }
        finally {
            // 最后清理缓冲区
            buffer.clear();
            // Clearing the reference lets the pack drop the caller's object once encoding ends.
            objPack.setObj(null);
        }
        return compress(new EncodedBuffer(0, oss.toByteArray()));
    }
    
    @Override
    public Object decode(EncodedBuffer encoded) {
        final LinkedBuffer buffer = allocate();
        final ObjectPack objPack = new ObjectPack();
        try {
            // Decompression comes first so the merge reads plain protostuff bytes; only the data
            // window from offset through length is read.
            EncodedBuffer encodedBuffer = decompress(encoded);
            GraphIOUtil.mergeFrom(new ByteArrayInputStream(encodedBuffer.getData(),encodedBuffer.getOffset(),encodedBuffer.getLength()), objPack.setObj(null), schema, buffer);
            return objPack.getObj();
        }
        catch (IOException e) {
            // A read failure yields null, the same result as a pack whose object is null.
            return null;
        }
        finally {
            buffer.clear();
            objPack.setObj(null);
        }
    }
    
    private static LinkedBuffer allocate() {
        // Each call gets a new 256-byte scratch buffer, so concurrent encode and decode calls
        // share no buffer.
        return LinkedBuffer.allocate(256);
    }
}
