// Stand-in for the vendor's java.sql.Date delegate, written from its callers (RedisViewToolTranscoder, ProtostuffTranscoder).
package com.huawei.soa.foundation.compress.schema;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Pipe;
import com.dyuproject.protostuff.WireFormat.FieldType;
import com.dyuproject.protostuff.runtime.Delegate;

import java.io.IOException;
import java.sql.Date;

/**
 * A java.sql.Date as its milliseconds.
 */
public class SqlDateDelegate implements Delegate<Date> {
    @Override
    public FieldType getFieldType() {
        return FieldType.INT64;
    }

    @Override
    public Date readFrom(Input input) throws IOException {
        return new Date(input.readInt64());
    }

    @Override
    public void writeTo(Output output, int number, Date value, boolean repeated) throws IOException {
        output.writeInt64(number, value.getTime(), repeated);
    }

    @Override
    public void transfer(Pipe pipe, Input input, Output output, int number, boolean repeated) throws IOException {
        output.writeInt64(number, input.readInt64(), repeated);
    }

    @Override
    public Class<?> typeClass() {
        return Date.class;
    }
}
