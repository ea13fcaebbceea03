/*
 * Integration tests of the licence client as wired by licenseClientTest.xml, where the client's
 * server calls reach a RecordingAuthService that refuses items and records what it was asked. One
 * Spring context is started for the whole class, so the client, the static LicenseClientUsageCache
 * and the recorder carry state from test to test. For that reason each test uses its own item IDs
 * (920001, 930001, 94000x). The tests cover refusal and caching, the DSF call counter, the report
 * timer's flush of local counts, and the fault and resume alarms raised when server calls fail.
 */
package com.huawei.jaguar.license.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.csc.usf.framework.Context;
import com.huawei.csc.usf.framework.MessageHeaders;
import com.huawei.csc.usf.framework.sr.ServiceType;
import com.huawei.jaguar.license.client.api.callback.LicenseAlarmNotifyCallback;
import com.huawei.jaguar.license.client.api.constants.LicenseClientConstants.AlarmKind;
import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;
import com.huawei.jaguar.license.client.api.request.LicenseClientAuthRequest;
import com.huawei.jaguar.license.client.api.service.LicenseClientConfig;
import com.huawei.jaguar.license.client.api.service.LicenseClientService;
import com.huawei.jaguar.license.client.cache.LicenseClientUsageCache;
import com.huawei.jaguar.license.client.interceptor.DsfCounterIntercepter;
import com.huawei.jaguar.license.client.scheduler.LicenseReportTimer;
import com.huawei.jaguar.license.client.service.impl.LicenseServerServiceImpl;
import com.huawei.jaguar.license.server.RefusingLicenseAuthService;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;
import com.huawei.jaguar.license.server.api.response.entry.AuthLicenseResponse;
import com.huawei.openas.dsf.context.DSFException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The licence client as the example joins it, against the refusing
 * licence-server stand-in.
 */
public class LicenseClientJobsTest {

    private static ClassPathXmlApplicationContext context;

    private static LicenseClientService client;

    /**
     * The same bean the client's server calls reach, so its record shows what the client sent.
     */
    private static RecordingAuthService server;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("licenseClientTest.xml");
        client = context.getBean(LicenseClientService.class);
        server = context.getBean(RecordingAuthService.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    /** Refused by the server on first use, then from the cache; the DSF counter rejects. */
    @Test
    public void authIsRefusedAndTheCounterRejectsCalls() throws Exception {
        // Two identical grants: the server sees item 920001 only once, so the second answer comes
        // from the cache, and the refused grant leaves the local count at 0.
        assertFalse(client.auth(info(920001L, "1", "1", 1L)));
        assertFalse(client.auth(info(920001L, "1", "1", 1L)));
        assertEquals(1, server.askedAbout(920001L).size());
        assertEquals(Long.valueOf(0), LicenseClientUsageCache.getCache(920001L).getLocalCount());

        // The interceptor is called directly with a hand-built Context rather than through a
        // remote call.
        DsfCounterIntercepter intercepter = context.getBean(DsfCounterIntercepter.class);
        try {
            // A DSF call to an ordinary service is rejected with a RuntimeException carrying the
            // licence-limit message; if invoke returns, fail ends the test.
            intercepter.invoke(call("demo.api.OrderService"));
            fail("an intercepted call passed the licence check");
        } catch (RuntimeException e) {
            assertEquals("Dsf calling number has exceeded the license limit!", e.getMessage());
        }
        // calls to the licence services themselves are not counted
        intercepter.invoke(call("license.api.LicenseAuthService"));
    }

    /** The report timer sends the local count; the item stays refused. */
    @Test
    public void reportTimerSendsLocalCounts() {
        Long item = 930001L;
        // The first grant for item 930001, control type "2", goes to the server and is refused.
        assertFalse(client.auth(info(item, "1", "2", 1L)));
        // a release is counted locally even while refused
        client.auth(info(item, "2", "2", 3L));
        // The release of 3 is kept locally as -3 instead of being sent at once.
        assertEquals(Long.valueOf(-3), LicenseClientUsageCache.getCache(item).getLocalCount());

        // Runs the timer's task on the test thread, so the report is finished when the next line
        // checks it.
        context.getBean(LicenseReportTimer.class).getRunnable().run();

        List<AuthLicenseInfo> sent = server.askedAbout(item);
        // Two requests reached the server: the refused grant and the reported release, sent as
        // authType "2" with count 3; after the report the local count is back to 0.
        assertEquals(2, sent.size());
        assertEquals("2", sent.get(1).getAuthType());
        assertEquals(Long.valueOf(3), sent.get(1).getCount());
        assertEquals(Long.valueOf(0), LicenseClientUsageCache.getCache(item).getLocalCount());
        // Reporting the release does not lift the refusal.
        assertFalse(client.auth(info(item, "1", "2", 1L)));
    }

    /** A connection failure reaches the callback as one fault, the next answer as one resume. */
    @Test
    public void connectionFailureAlarmsOnceAndResumesOnce() {
        // Records alarm kinds in arrival order, so both their number and their order can be
        // checked.
        final List<Integer> told = new ArrayList<Integer>();
        // The callback is registered statically in LicenseClientConfig, so the finally block
        // resets it to null; otherwise it would keep collecting alarms in later tests.
        LicenseClientConfig.registerCallback(new LicenseAlarmNotifyCallback() {
            @Override
            public void alarm(LicenseAlarmInfo alarmInfo) {
                told.add(alarmInfo.getAlarmKind());
            }
        });
        try {
            // a function item (type "4") is never granted on the outage path
            LicenseClientAuthRequest request = new LicenseClientAuthRequest();
            request.setLicenseClientAuthInfoList(Collections.singletonList(info(940001L, "1", "4", 1L)));
            // A failure with code 405188404 gives an empty result list and raises no alarm.
            assertTrue(serverFailingWith("405188404").auth(request).getLicenseClientAuthResultList().isEmpty());
            assertTrue(told.isEmpty());

            // Two failures with code 405188402 raise FAULT only once, not once per call.
            serverFailingWith("405188402").auth(request);
            serverFailingWith("405188402").auth(request);
            assertEquals(Arrays.asList(AlarmKind.FAULT), told);

            // Two answered calls after the failures, though refused, add a single RESUME after the
            // FAULT.
            assertFalse(client.auth(info(940002L, "1", "1", 1L)));
            assertFalse(client.auth(info(940003L, "1", "1", 1L)));
            assertEquals(Arrays.asList(AlarmKind.FAULT, AlarmKind.RESUME), told);
        } finally {
            LicenseClientConfig.registerCallback(null);
        }
    }

    /**
     * Builds a LicenseServerServiceImpl outside Spring whose licence service throws a DSFException
     * with the given code on each authLicense call, so a test can choose the failure code.
     */
    private static LicenseServerServiceImpl serverFailingWith(final String code) {
        LicenseServerServiceImpl service = new LicenseServerServiceImpl();
        service.setLicenseAuthService(new RefusingLicenseAuthService() {
            @Override
            public AuthLicenseResponse authLicense(AuthLicenseRequest authLicenseRequest) {
                throw new DSFException(code, "RPC call failed");
            }
        });
        return service;
    }

    /**
     * Package-private and static so OfflineRecordTest can reuse it; the threshold is always 10.
     * Example: info(920001L, "1", "1", 1L) asks to grant 1 of item 920001 with control type "1".
     */
    static LicenseClientAuthInfo info(Long itemID, String authType, String controlType, Long count) {
        LicenseClientAuthInfo info = new LicenseClientAuthInfo();
        info.setItemID(itemID);
        info.setAuthType(authType);
        info.setControlType(controlType);
        info.setCount(count);
        info.setThreshold(10L);
        return info;
    }

    /**
     * Only the service name in the headers differs between calls, and the interceptor's checks
     * show it decides by that name whether a call is counted.
     */
    private static Context call(String serviceName) {
        Context call = new Context();
        call.setServiceType(ServiceType.DSF);
        call.getReceivedMessage().setHeaders(new MessageHeaders("demo", serviceName, "call", "1.0"));
        return call;
    }
}
