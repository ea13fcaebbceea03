package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.junit.Test;

/**
 * L1: debug logging through LogFactory.getLog reaches log4j, filtered by the category level.
 */
public class LogFactoryTest {
    @Test
    public void writesThroughLog4jAtTheCategoryLevel() {
        Captured out = Captured.on("L1");
        org.apache.log4j.Logger.getLogger("L1").setLevel(Level.INFO);
        Logger log = LogFactory.getLog("L1");

        log.info("user {} logged in", "bob");
        log.debug("hidden");

        assertEquals(Arrays.asList("user bob logged in"), out.messages);
    }
}
