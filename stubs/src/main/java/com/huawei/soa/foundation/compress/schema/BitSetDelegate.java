// Stand-in for the vendor's BitSet delegate, written from its callers (RedisViewToolTranscoder, ProtostuffTranscoder).
package com.huawei.soa.foundation.compress.schema;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Pipe;
import com.dyuproject.protostuff.WireFormat.FieldType;
import com.dyuproject.protostuff.runtime.Delegate;

import java.io.IOException;
import java.util.BitSet;

/**
 * A BitSet as its little-endian bytes.
 */
public class BitSetDelegate implements Delegate<BitSet> {
    @Override
    public FieldType getFieldType() {
        return FieldType.BYTES;
    }

    @Override
    public BitSet readFrom(Input input) throws IOException {
        return BitSet.valueOf(input.readByteArray());
    }

    @Override
    public void writeTo(Output output, int number, BitSet value, boolean repeated) throws IOException {
        output.writeByteArray(number, value.toByteArray(), repeated);
    }

    @Override
    public void transfer(Pipe pipe, Input input, Output output, int number, boolean repeated) throws IOException {
        output.writeByteArray(number, input.readByteArray(), repeated);
    }

    @Override
    public Class<?> typeClass() {
        return BitSet.class;
    }
}
