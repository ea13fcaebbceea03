/*
 * Etrace is tested as follows: a pipe-separated command registers a keyword in the cache,
 * startEtrace and stopEtrace bracket a request, and a StringWriter on ETRACE collects the copied
 * debug lines. The logger under test gets its own appender and level, so its own output is checked
 * apart from the copy.
 */
package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.impl.EtraceCacheManagerImpl;
import com.huawei.jaguar.commons.sdk.log.etrace.impl.EtraceServiceImpl;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * While a request of a traced keyword runs, debug lines are copied to ETRACE even with debug
 * off; not after stopEtrace, nor for another keyword.
 */
@SuppressWarnings("deprecation")
public class EtraceTest {
    @Test
    public void copiesDebugLinesOfTracedRequestsOnly() {
        EtraceServiceImpl service = EtraceServiceImpl.getInstance();
        StringWriter reply = new StringWriter();
        // Registering KEY twice leaves one cache entry, and only the reply to the first command is
        // checked.
        service.processCommandArgs("-c|KEY|-t|60|", new PrintWriter(reply));
        service.processCommandArgs("-c|KEY|-t|60|", new PrintWriter(new StringWriter()));
        assertEquals("Operation Success ! eof|EXIT", reply.toString().trim());
        assertEquals(1, EtraceCacheManagerImpl.getInstance().getAll().size());

        StringWriter etrace = new StringWriter();
        org.apache.log4j.Logger.getLogger("ETRACE").addAppender(new WriterAppender(new PatternLayout("%m%n"), etrace));
        StringWriter own = new StringWriter();
        org.apache.log4j.Logger.getLogger("ETRACE_TEST").addAppender(new WriterAppender(new PatternLayout("%m%n"), own));
        // INFO turns debug off for ETRACE_TEST, so any debug line in the ETRACE writer comes from
        // tracing and own must stay empty.
        org.apache.log4j.Logger.getLogger("ETRACE_TEST").setLevel(Level.INFO);
        DebugLog log = LoggerFactory.getDebugLog("ETRACE_TEST");

        service.startEtrace("KEY");
        // isDebugEnable reports true inside the traced request even though the logger level is
        // INFO.
        assertTrue(log.isDebugEnable());
        log.debug("traced");
        service.stopEtrace();
        log.debug("stopped");
        service.startEtrace("OTHER");
        log.debug("other");
        service.stopEtrace();

        // Of the three debug calls, only the one between startEtrace("KEY") and stopEtrace is
        // copied.
        assertEquals("traced" + System.lineSeparator(), etrace.toString());
        assertTrue(own.toString().isEmpty());
    }

    @Test
    public void tracedCopyAndOwnLineKeepTheParameters() {
        EtraceServiceImpl service = EtraceServiceImpl.getInstance();
        service.processCommandArgs("-c|KEY|-t|60|", new PrintWriter(new StringWriter()));
        StringWriter etrace = new StringWriter();
        org.apache.log4j.Logger.getLogger("ETRACE").addAppender(new WriterAppender(new PatternLayout("%m%n"), etrace));
        StringWriter own = new StringWriter();
        org.apache.log4j.Logger.getLogger("ETRACE_PARAMS_TEST").addAppender(new WriterAppender(new PatternLayout("%m%n"), own));
        // Debug is on here, so one call writes both to the logger's own appender and to the ETRACE
        // copy.
        org.apache.log4j.Logger.getLogger("ETRACE_PARAMS_TEST").setLevel(Level.DEBUG);

        service.startEtrace("KEY");
        // The {} is filled with the nested array rendered as [[v1]], and the exception comes last.
        // The copy must begin with the message line, so any stack trace follows it.
        LoggerFactory.getDebugLog("ETRACE_PARAMS_TEST").debug("value {}", new String[][] {{"v1"}}, new IllegalStateException("boom"));
        service.stopEtrace();

        assertTrue(etrace.toString(), etrace.toString().startsWith("value [[v1]]" + System.lineSeparator()));
        assertTrue(own.toString(), own.toString().contains("[[v1]]"));
    }
}
