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
 * L1: debug logging through LogFactory.getLog reaches log4j, filtered by the category level.
 */
public class LogFactoryTest {
    @Test
    public void writesThroughLog4jAtTheCategoryLevel() {
        StringWriter out = new StringWriter();
        org.apache.log4j.Logger.getLogger("L1").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        org.apache.log4j.Logger.getLogger("L1").setLevel(Level.INFO);
        Logger log = LogFactory.getLog("L1");

        log.info("user {} logged in", "bob");
        log.debug("hidden");

        assertEquals("user bob logged in" + System.lineSeparator(), out.toString());
    }

    @Test
    public void debugLayoutWritesWithoutAModuleName() {
        StringWriter out = new StringWriter();
        DebugLogLayout layout = new DebugLogLayout();
        layout.setConversionPattern("%d{yyyy-MM-dd HH:mm:ss.SSS}|%p|%X{moduleName}|%m%n");
        org.apache.log4j.Logger.getLogger("L1M").addAppender(new WriterAppender(layout, out));

        LogFactory.getLog("L1M").info("started");

        assertTrue(out.toString(), out.toString().endsWith("|INFO||started" + System.lineSeparator()));
    }
}
