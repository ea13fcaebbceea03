package com.huawei.jaguar.commons.sdk.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Keeps the messages that reach one log4j category.
 */
public class Captured extends AppenderSkeleton {
    public final List<String> messages = new CopyOnWriteArrayList<String>();

    public static Captured on(String category) {
        Captured captured = new Captured();
        Logger.getLogger(category).addAppender(captured);
        return captured;
    }

    @Override
    protected void append(LoggingEvent event) {
        messages.add(event.getRenderedMessage());
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
