/*
 * LogFactory loggers are tested over log4j. Each test hooks a StringWriter to its own category and
 * compares the formatted text.
 */
package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.layout.DebugLogLayout;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * Debug logging through LogFactory.getLog reaches log4j, filtered by the category level.
 */
public class LogFactoryTest {
    @Test
    public void writesThroughLog4jAtTheCategoryLevel() {
        StringWriter out = new StringWriter();
        org.apache.log4j.Logger.getLogger("LOG_FACTORY_TEST").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        // INFO on the category drops the debug call.
        org.apache.log4j.Logger.getLogger("LOG_FACTORY_TEST").setLevel(Level.INFO);
        Logger log = LogFactory.getLog("LOG_FACTORY_TEST");

        // {} is replaced by the argument, so exactly one line, "user bob logged in", is expected.
        log.info("user {} logged in", "bob");
        log.debug("hidden");

        assertEquals("user bob logged in" + System.lineSeparator(), out.toString());
    }

    @Test
    public void debugLayoutWritesWithoutAModuleName() {
        StringWriter out = new StringWriter();
        DebugLogLayout layout = new DebugLogLayout();
        // %X{moduleName} reads an MDC key that nothing sets, so the field between the pipes is
        // empty, as the assertion expects.
        layout.setConversionPattern("%d{yyyy-MM-dd HH:mm:ss.SSS}|%p|%X{moduleName}|%m%n");
        org.apache.log4j.Logger.getLogger("DEBUG_LAYOUT_TEST").addAppender(new WriterAppender(layout, out));

        LogFactory.getLog("DEBUG_LAYOUT_TEST").info("started");

        assertTrue(out.toString(), out.toString().endsWith("|INFO||started" + System.lineSeparator()));
    }
}
