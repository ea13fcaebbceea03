/*
 * State logging is tested inside a Spring StaticApplicationContext holding ApplicationContextUtil
 * and a stateInfoManager with a timeout of 100. Two requests run through StateLoggerFactory, and a
 * writer on STATELOG collects what is logged.
 */
package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.statelog.StateInfoManager;
import com.huawei.jaguar.commons.sdk.log.statelog.StateLoggerFactory;
import com.huawei.jaguar.commons.sdk.utils.context.ApplicationContextUtil;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

/**
 * A request slower than the stateInfoManager bean's timeOutValue writes one STATELOG line.
 */
public class StateLogTest {
    @Test
    public void logsOnlyRequestsSlowerThanTheTimeout() throws Exception {
        StaticApplicationContext context = new StaticApplicationContext();
        context.registerSingleton("applicationContextUtil", ApplicationContextUtil.class);
        // The 100 timeout sits between the quick request and the 150 ms sleep, so only the slow
        // request should pass it.
        context.registerSingleton("stateInfoManager", StateInfoManager.class,
                new MutablePropertyValues().add("timeOutValue", 100));
        // refresh instantiates the registered singletons before any StateLoggerFactory call.
        context.refresh();
        StringWriter out = new StringWriter();
        Logger.getLogger("STATELOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        try {
            StateLoggerFactory.initStateLog("svc", "quick", "p=1");
            StateLoggerFactory.finishStateLog();

            StateLoggerFactory.initStateLog("svc", "slow", "p=2");
            // The phase is opened and closed under the same name, db. It appears next to the
            // request's own svc#slow span in the phases list.
            StateLoggerFactory.startPhaseStateLog("db", "q");
            Thread.sleep(150);
            StateLoggerFactory.endPhaseStateLog("db");
            StateLoggerFactory.finishStateLog();
        } finally {
            // The context is closed even if a sleep or logging call throws.
            context.close();
        }

        String line = out.toString();
        // Splitting on line breaks must give one element, so exactly one line was logged.
        assertEquals(line, 1, line.split("\\R").length);
        assertTrue(line, line.startsWith("DESC=svc#slow execute timeout,traceID=,param=p=2, costtime="));
        assertTrue(line, line.contains("phases={svc#slow=spanTime[") && line.contains(",db=spanTime["));
    }
}
