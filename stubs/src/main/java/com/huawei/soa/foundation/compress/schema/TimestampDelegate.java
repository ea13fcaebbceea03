// Stand-in for the vendor's Timestamp delegate, written from its callers (RedisViewToolTranscoder, ProtostuffTranscoder).
package com.huawei.soa.foundation.compress.schema;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Pipe;
import com.dyuproject.protostuff.WireFormat.FieldType;
import com.dyuproject.protostuff.runtime.Delegate;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;

/**
 * A Timestamp as 12 bytes: its milliseconds, then its nanoseconds.
 */
public class TimestampDelegate implements Delegate<Timestamp> {
    @Override
    public FieldType getFieldType() {
        return FieldType.BYTES;
    }

    @Override
    public Timestamp readFrom(Input input) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(input.readByteArray());
        Timestamp value = new Timestamp(bytes.getLong());
        value.setNanos(bytes.getInt());
        return value;
    }

    @Override
    public void writeTo(Output output, int number, Timestamp value, boolean repeated) throws IOException {
        output.writeByteArray(number, ByteBuffer.allocate(12).putLong(value.getTime()).putInt(value.getNanos()).array(), repeated);
    }

    @Override
    public void transfer(Pipe pipe, Input input, Output output, int number, boolean repeated) throws IOException {
        output.writeByteArray(number, input.readByteArray(), repeated);
    }

    @Override
    public Class<?> typeClass() {
        return Timestamp.class;
    }
}
