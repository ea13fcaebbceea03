// Stand-in for the vendor's Locale delegate, written from its callers (RedisViewToolTranscoder, ProtostuffTranscoder).
package com.huawei.soa.foundation.compress.schema;

import com.dyuproject.protostuff.Input;
import com.dyuproject.protostuff.Output;
import com.dyuproject.protostuff.Pipe;
import com.dyuproject.protostuff.WireFormat.FieldType;
import com.dyuproject.protostuff.runtime.Delegate;

import java.io.IOException;
import java.util.Locale;

/**
 * A Locale as its language tag.
 */
public class LocaleDelegate implements Delegate<Locale> {
    @Override
    public FieldType getFieldType() {
        return FieldType.STRING;
    }

    @Override
    public Locale readFrom(Input input) throws IOException {
        return Locale.forLanguageTag(input.readString());
    }

    @Override
    public void writeTo(Output output, int number, Locale value, boolean repeated) throws IOException {
        output.writeString(number, value.toLanguageTag(), repeated);
    }

    @Override
    public void transfer(Pipe pipe, Input input, Output output, int number, boolean repeated) throws IOException {
        output.writeString(number, input.readString(), repeated);
    }

    @Override
    public Class<?> typeClass() {
        return Locale.class;
    }
}
