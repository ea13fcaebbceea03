package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;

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
}
