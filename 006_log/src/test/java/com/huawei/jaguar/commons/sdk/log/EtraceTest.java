package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.EtraceService;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.impl.EtraceCacheManagerImpl;
import com.huawei.jaguar.commons.sdk.log.etrace.impl.EtraceServiceImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.junit.Test;

/**
 * L6: while a request of a traced keyword runs, debug lines are copied to ETRACE even with debug
 * off; not after stopEtrace, nor for another keyword.
 */
@SuppressWarnings("deprecation")
public class EtraceTest {
    @Test
    public void copiesDebugLinesOfTracedRequestsOnly() {
        EtraceServiceImpl service = EtraceServiceImpl.getInstance();
        StringWriter reply = new StringWriter();
        service.processCommandArgs("-c|KEY|-t|60|", new PrintWriter(reply));
        service.processCommandArgs("-c|KEY|-t|60|", new PrintWriter(new StringWriter()));
        assertEquals("Operation Success ! eof|EXIT", reply.toString().trim());
        assertEquals(1, EtraceCacheManagerImpl.getInstance().getAll().size());

        Captured etrace = Captured.on("ETRACE");
        Captured own = Captured.on("L6");
        org.apache.log4j.Logger.getLogger("L6").setLevel(Level.INFO);
        DebugLog log = LoggerFactory.getDebugLog("L6");
        EtraceService trace = service;

        trace.startEtrace("KEY");
        assertTrue(log.isDebugEnable());
        log.debug("traced");
        trace.stopEtrace();
        log.debug("stopped");
        trace.startEtrace("OTHER");
        log.debug("other");
        trace.stopEtrace();

        assertEquals(Arrays.asList("traced"), etrace.messages);
        assertTrue(own.messages.isEmpty());
    }
}
