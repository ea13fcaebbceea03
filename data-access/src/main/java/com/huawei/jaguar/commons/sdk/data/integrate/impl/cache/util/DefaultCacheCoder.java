/*
 * Adapts a Protostuff transcoder to CacheCoder: null values encode to an empty byte array, and
 * null or empty input decodes to null.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.util;

import com.huawei.soa.foundation.compress.EncodedBuffer;
import com.huawei.soa.foundation.compress.impl.ProtostuffTranscoder;

public class DefaultCacheCoder<T> implements CacheCoder<T> {
    private ProtostuffTranscoder transcoder;
    public DefaultCacheCoder(){
    	transcoder= new ProtostuffTranscoder();
    }
    
    /**
     * A threshold of zero or below turns compression off, while a positive one both enables it and
     * sets the threshold.
     */
    public DefaultCacheCoder(int compressThreshold){
    	boolean useCompression=compressThreshold>0;
    	transcoder= new ProtostuffTranscoder(useCompression,compressThreshold);
    }
    
    @Override
    public byte[] encode(Object obj) {
        if(obj!=null){
        	EncodedBuffer buffer= transcoder.encode(obj);
        	return buffer.getData();
        }
        return EMPTY_BYTES;
    }

    @Override
    public T decode(byte[] bytes) {
        if(bytes!=null && bytes.length>0){
        	EncodedBuffer buffer = new EncodedBuffer(0, bytes);
        	// The cast is unchecked, so a type mismatch only surfaces where the caller uses the
        	// result.
        	return (T)transcoder.decode(buffer);
        }
        return null;
    }

}
