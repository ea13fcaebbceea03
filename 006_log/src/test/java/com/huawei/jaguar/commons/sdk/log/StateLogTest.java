package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.statelog.StateInfoManager;
import com.huawei.jaguar.commons.sdk.log.statelog.StateLoggerFactory;
import com.huawei.jaguar.commons.sdk.utils.context.ApplicationContextUtil;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

/**
 * L4: a request slower than the stateInfoManager bean's timeOutValue writes one STATELOG line.
 */
public class StateLogTest {
    @Test
    public void logsOnlyRequestsSlowerThanTheTimeout() throws Exception {
        StaticApplicationContext context = new StaticApplicationContext();
        context.registerSingleton("applicationContextUtil", ApplicationContextUtil.class);
        context.registerSingleton("stateInfoManager", StateInfoManager.class,
                new MutablePropertyValues().add("timeOutValue", 100));
        context.refresh();
        Captured out = Captured.on("STATELOG");
        try {
            StateLoggerFactory.initStateLog("svc", "quick", "p=1");
            StateLoggerFactory.finishStateLog();

            StateLoggerFactory.initStateLog("svc", "slow", "p=2");
            StateLoggerFactory.startPhaseStateLog("db", "q");
            Thread.sleep(150);
            StateLoggerFactory.endPhaseStateLog("db");
            StateLoggerFactory.finishStateLog();
        } finally {
            context.close();
        }

        assertEquals(1, out.messages.size());
        String line = out.messages.get(0);
        assertTrue(line, line.startsWith("DESC=svc#slow execute timeout,traceID=,param=p=2, costtime="));
        assertTrue(line, line.contains("phases={svc#slow=spanTime[") && line.contains(",db=spanTime["));
    }
}
