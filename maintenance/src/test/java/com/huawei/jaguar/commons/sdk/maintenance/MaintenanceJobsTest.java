/*
 * Loads the maintenance beans from maintenance-jobs.xml and drives their statistics, alarm,
 * health-check and thread-pool paths, then checks what they write. A log4j WriterAppender on each
 * output category collects lines as "category|message" in one shared StringWriter. runStatistics
 * clears that buffer and runs the statistics task six times so the per-minute loggers emit. The
 * context and several singleton facades are shared by all tests, so counters left by one test can
 * appear in another's output. The assertions therefore look for specific lines rather than whole
 * logs.
 */
package com.huawei.jaguar.commons.sdk.maintenance;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import com.huawei.csc.usf.framework.Context;
import com.huawei.csc.usf.framework.MessageHeaders;
import com.huawei.csc.usf.framework.monitor.threadpool.ThreadPoolMonitorInfo;
import com.huawei.csc.usf.framework.trace.ServiceContext;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.MessageMetricsHelper;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsFramework;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorRequest;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.check.DSFHealthChecker;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.check.DSFHealthRouter;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool.DSFThreadPoolMonitorHandler;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.threadpool.ThreadPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.StatisticsLoggerTask;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control.DSFFlowControlFacade;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control.DSFFlowControlThread;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control.FlowControlLoggerImpl;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.impl.OSStatusCheckerLogger;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.intercepter.DsdpFaultIntercepter;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.ONExceptionServiceListener;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SDPStatisticFacade;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SDPStatisticHandler;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.perf.SysStatusCollector;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;
import com.huawei.openas.dsf.channel.HandlerContext;
import com.huawei.openas.dsf.context.DSFException;
import com.huawei.openas.dsf.context.Message;
import com.huawei.openas.dsf.context.RPCContext;
import com.huawei.openas.dsf.route.ServiceAddresses;
import com.huawei.openas.dsf.service.ServiceInfo;

/**
 * The maintenance beans as the example declares them; the test does the RPC layer's part and
 * runs the statistics passes in place of the scheduler, reading the output from the log categories.
 */
public class MaintenanceJobsTest {

    /**
     * The group#service#operation#version key that the expected log lines use for a request built
     * by request(null).
     */
    private static final String SERVICE = "orders#OrderService#create#1.0";
    /**
     * Receives the lines of every category added in start. It accumulates across tests, so a test
     * that reads it clears it first.
     */
    private static final StringWriter LOG = new StringWriter();
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("maintenance-jobs.xml");
        // The layout writes the category, a bar and the message on each line, which the has checks
        // and regexes depend on, for example 'THREADPOOL_PERF_LOG|jobs,1,1,'.
        Appender appender = new WriterAppender(new PatternLayout("%c|%m%n"), LOG);
        for (String category : ("INTERFACE_PERF_LOG INTERFACE_ERRORCODE_PERF_LOG THREADPOOL_PERF_LOG RESOURCE_PERF_LOG"
            + " DEP_STATISTIC_LOG MIDDLEWARE_PERF_LOG EXTERNALINTF_PERF_LOG Runtime@ALARMLOG").split(" ")) {
            // addAppender adds to the category's existing appenders rather than replacing them, so
            // configured outputs still receive the same lines.
            Logger.getLogger(category).addAppender(appender);
        }
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    private static <T> T bean(String id, Class<T> type) {
        return context.getBean(id, type);
    }

    private static void has(String text, String part) {
        // The searched text is also the assertion message, so a failure prints the whole log that
        // was checked.
        assertTrue(text, text.contains(part));
    }

    /** Six passes, one minute of the scheduler: the KPI loggers write on the sixth. */
    private static String runStatistics() {
        // Emptying the buffer first makes the returned text hold only this run's lines.
        LOG.getBuffer().setLength(0);
        for (int i = 0; i < 6; i++) {
            bean("commons.statisticsLoggerTask", StatisticsLoggerTask.class).run();
        }
        return LOG.toString();
    }

    /**
     * Builds a request for group orders, service OrderService, operation create, version 1.0. The
     * address may be null when no routing is involved, and callers change the operation where
     * needed.
     */
    private static Message request(String address) {
        Message msg = new Message();
        msg.setServiceInfo(new ServiceInfo());
        msg.getServiceInfo().setGroup("orders");
        msg.getServiceInfo().setServiceName("OrderService");
        msg.getServiceInfo().setServiceVersion("1.0");
        msg.getServiceInfo().setAddress(address);
        msg.setOperationName("create");
        return msg;
    }

    @Test
    public void statisticsPassLogsEachCategory() {
        // Creates a single-thread pool named jobs and shuts it down at once. The expected line
        // 'jobs,1,1,' shows the pool is still reported after shutdown.
        CommonsExecutors.newFixedThreadPool("jobs", 1).shutdown();
        String out = runStatistics();
        has(out, "THREADPOOL_PERF_LOG|jobs,1,1,");
        // The dependency-check output must contain both the 'Statistics check [' prefix and the
        // text 'batis'.
        assertTrue(out, out.contains("DEP_STATISTIC_LOG|Statistics check [") && out.contains("batis"));
        // The resource line must start with a number with two decimals, for example '12.34,'.
        assertTrue(out, Pattern.compile("RESOURCE_PERF_LOG\\|\\d+\\.\\d\\d,").matcher(out).find());
    }

    @Test
    public void cpuIsSampledInTheLoggersUnitsAndMarkedAndClearedEachPass() {
        SysStatusCollector collector = bean("commons.sysStatusCollector", SysStatusCollector.class);
        OSStatusCheckerLogger os = bean("commons.osStatusCheckerLogger", OSStatusCheckerLogger.class);
        // One collector pass samples the CPU before the logger's value is read.
        collector.run();
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        // Expected percent is load average × 100 / processors. For example, a load of 2.0 on 8
        // processors gives 25, and the tolerance is the larger of 1 and a fifth of the value, 5 in
        // that case.
        double percent = osBean.getSystemLoadAverage() * 100 / osBean.getAvailableProcessors();
        assertEquals(percent, Double.parseDouble(os.getCurrentCPU()), Math.max(1, percent / 5));
        os.log();
        // Feeds 9000 into the CPU sample before each of cpuPeak+1 log passes. The test expects
        // this to set overload, and each log pass to reset the current value to 0.00.
        for (int i = 0; i <= os.getCpuPeak(); i++) {
            collector.getMap().get("CPU").update(9000);
            os.log();
        }
        assertTrue(os.isCpuOverload());
        assertEquals("0.00", os.getCurrentCPU());
    }

    @Test
    public void serviceAndMessageMetricsReachTheirLogs() throws Exception {
        ServiceMetricsFramework service = bean("commons.serviceMetricsFramework", ServiceMetricsFramework.class);
        service.start("OrderService", "create", 2);
        service.end("OrderService", "create", ServiceMetricsFramework.Result.SUCCEEDED);
        MessageMetricsHelper message = bean("commons.messageMetricsHelper", MessageMetricsHelper.class);
        message.start("example", "http", "notify");
        // The 20 ms sleep makes the elapsed time measurable: the captured field of the
        // external-interface line must be at least 20.
        Thread.sleep(20);
        message.end("example", "http", "notify", MessageMetricsHelper.Result.SUCCEEDED);

        String out = runStatistics();
        has(out, "MIDDLEWARE_PERF_LOG|OrderService,create,2,2,0,0,100.00");
        Matcher line = Pattern.compile("EXTERNALINTF_PERF_LOG\\|example,http,notify,1,1,0,0,0,0,100.00,100.00,\\d+,(\\d+),")
            .matcher(out);
        assertTrue(out, line.find() && Long.parseLong(line.group(1)) >= 20);
    }

    @Test
    public void messageAnsweredWithinASecondCountsInTheOneSecondBucket() throws Exception {
        MessageMetricsHelper message = bean("commons.messageMetricsHelper", MessageMetricsHelper.class);
        message.start("example", "http", "query");
        // 400 ms is under one second, so the histogram must read 1s:1, with the 2s, 5s and 5+s
        // buckets at 0.
        Thread.sleep(400);
        message.end("example", "http", "query", MessageMetricsHelper.Result.SUCCEEDED);
        String out = runStatistics();
        assertTrue(out, Pattern.compile("EXTERNALINTF_PERF_LOG\\|example,http,query,.*,1s:1#2s:0#5s:0#5\\+s:0,").matcher(out).find());
    }

    @Test
    public void concurrentFirstCallsOfAServiceCountEveryCall() throws Exception {
        // Both threads call addTPSNum on the same fresh key tps#i at almost the same moment, for
        // 5000 keys. If the first call for a key lost a count, some key's total would fall below
        // 2.
        AtomicInteger arrived = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Future<?>[] runs = new Future<?>[2];
        for (int t = 0; t < 2; t++) {
            runs[t] = pool.submit(() -> {
                for (int i = 0; i < 5000; i++) {
                    arrived.incrementAndGet();
                    // Each thread spins until both have arrived for round i, when the counter
                    // reaches 2(i+1). Round 0 waits for 2, round 1 for 4.
                    while (arrived.get() < 2 * (i + 1)) {
                        Thread.onSpinWait();
                    }
                    SDPStatisticFacade.INSTANCE.addTPSNum("tps#" + i);
                }
                return null;
            });
        }
        for (Future<?> run : runs) {
            run.get();
        }
        pool.shutdown();
        for (int i = 0; i < 5000; i++) {
            long count = 0;
            // The key's counters are summed because the two calls may land in different entries of
            // the map.
            for (AtomicLong n : SDPStatisticFacade.INSTANCE.getSDPServiceTPSMap("tps#" + i).values()) {
                count += n.get();
            }
            assertEquals(2, count);
        }
    }

    @Test
    public void callsCountedWhileTheStatisticsAreResetDoNotFail() throws Exception {
        AtomicBoolean stop = new AtomicBoolean();
        // Reads the count-item map in a tight loop while the main thread adds 200000 requests for
        // one service. The main loop must complete without throwing.
        Thread reset = new Thread(() -> {
            while (!stop.get()) {
                SDPStatisticFacade.INSTANCE.getSDPServiceCountItemMap();
            }
        });
        reset.start();
        try {
            for (int i = 0; i < 200000; i++) {
                SDPStatisticFacade.INSTANCE.addRequestNum("reset#svc");
            }
        } finally {
            stop.set(true);
            // The reader is stopped and joined in finally, so it never outlives the test even when
            // the loop throws.
            reset.join();
            // One last lookup of the key once no other thread touches the map.
            SDPStatisticFacade.INSTANCE.getSDPServiceCountItem("reset#svc");
        }
    }

    @Test
    public void resultCodeOfTheResponseIsKeptWithoutTraceInfo() {
        SDPStatisticHandler handler = bean("commons.sdpStatisticHandler", SDPStatisticHandler.class);
        RPCContext rpc = new RPCContext();
        // request(null) with operation cancel gives key orders#OrderService#cancel#1.0, and no
        // trace context is set on this call.
        rpc.setMsg(request(null));
        rpc.getMsg().setOperationName("cancel");
        rpc.setRspMsg(new Message());
        handler.onReceiveRequest(new HandlerContext(), rpc);
        // The code is attached between onReceiveRequest and onSendResponse. The test expects it
        // unchanged on the response and counted once under that code.
        rpc.getRspMsg().setAttachValue("retCode", "EXAMPLE_REFUSED");
        handler.onSendResponse(new HandlerContext(), rpc);
        assertEquals("EXAMPLE_REFUSED", rpc.getRspMsg().getAttachValue("retCode"));
        has(runStatistics(), "INTERFACE_ERRORCODE_PERF_LOG|orders#OrderService#cancel#1.0,EXAMPLE_REFUSED,1,1");
    }

    @Test
    public void rpcCallsAreCountedPerServiceAndErrorCode() {
        SDPStatisticHandler handler = bean("commons.sdpStatisticHandler", SDPStatisticHandler.class);
        // Two calls on the same service: one with no throwable and one failing with
        // IllegalStateException. The expected line reads 2 requests, 1 success, 0 and a 50.00
        // rate.
        for (Throwable failure : new Throwable[] {null, new IllegalStateException("out of stock")}) {
            RPCContext rpc = new RPCContext();
            rpc.setMsg(request(null));
            rpc.setRspMsg(new Message());
            rpc.setTraceServiceInfo(new ServiceContext());
            handler.onReceiveRequest(new HandlerContext(), rpc);
            rpc.getRspMsg().setThrowable(failure);
            handler.onSendResponse(new HandlerContext(), rpc);
        }
        ServiceContext trace = new ServiceContext();
        // The test expects a bare trace context passed to the exception listener to receive
        // retCode EXAMPLE_STATE.
        ONExceptionServiceListener.getInstance().onException(trace);
        assertEquals("EXAMPLE_STATE", trace.getAttribute("retCode"));
        String out = runStatistics();
        // Two requests in the 60 s cycle: the per-cycle TPS field, fourth from the end, is 0.03.
        Pattern line = Pattern.compile("(?m)INTERFACE_PERF_LOG\\|" + Pattern.quote(SERVICE) + ",2,1,0,50\\.00,.*,0\\.03(,\\d+){3}$");
        assertTrue(out, line.matcher(out).find());
        has(out, "INTERFACE_ERRORCODE_PERF_LOG|" + SERVICE + ",EXAMPLE_STATE,2,1");
    }

    @Test
    public void flowControlledCallRaisesTheAlarmAndTheTimerClearsIt() throws Exception {
        // Cleared first because the loop asserts before each call that alarm id 12345 has not yet
        // been written.
        LOG.getBuffer().setLength(0);
        // Two refusal codes go through the fault intercepter for the same service. The test then
        // expects the service in the flow-control map and one raise line ending '|1|'.
        for (String code : new String[] {"405188001", "405188404"}) {
            assertFalse(LOG.toString().contains("12345"));
            Context call = new Context();
            call.setException(new DSFException(code, "refused"));
            call.getReceivedMessage().setHeaders(new MessageHeaders("orders", "OrderService", "create", "1.0"));
            bean("commons.faultIntercepter", DsdpFaultIntercepter.class).invoke(call);
        }
        assertTrue(DSFFlowControlFacade.INSTANCE.getFlowControlMap().containsKey(SERVICE));
        has(LOG.toString(), "|12345|DSF flow control|1|");

        // Backdates the entry by 181 s, one second past the 180 s given to the thread. A single
        // timer pass then removes it and logs the clearing line with 2.
        DSFFlowControlFacade.INSTANCE.setFlowControlInfo(SERVICE, new Date(System.currentTimeMillis() - 181000));
        new DSFFlowControlThread(bean("commons.flowControlLogger", FlowControlLoggerImpl.class), 180).run();
        assertFalse(DSFFlowControlFacade.INSTANCE.getFlowControlMap().containsKey(SERVICE));
        has(LOG.toString(), "|12345|DSF flow control|2|");
    }

    @Test
    public void dependencyMonitorStartsTheCheckersAndTheRouterPicksThisMachine() {
        // The health checker bean is a Thread and must already have been started during context
        // startup.
        assertNotEquals(Thread.State.NEW, bean("commons.dsfHealthChecker", Thread.class).getState());
        String port = "6913";
        ServiceAddresses addresses = new ServiceAddresses();
        addresses.addServiceInfo(request("127.0.0.2:" + port).getServiceInfo());
        ServiceInfo local = request("127.0.0.1:" + port).getServiceInfo();
        addresses.addServiceInfo(local);
        assertEquals(Collections.singletonList(local),
            bean("commons.dsfHealthRouter", DSFHealthRouter.class).findService(request(null), addresses));
    }

    @Test
    public void aChildContextRefreshLeavesTheStartedCheckersAlone() {
        // A child context with this one as parent is refreshed and closed. The test passes if
        // neither step throws.
        GenericApplicationContext child = new GenericApplicationContext(context);
        child.refresh();
        child.close();
    }

    @Test
    public void longHealthDescriptionStillMakesAReply() {
        HashMap<String, String> status = new HashMap<String, String>();
        // The description is 30 + 230 = 260 characters, yet the encoded reply must still be
        // exactly TOTAL_LENGTH bytes.
        status.put("DSF", "Other DSF Exception:405188999 " + "x".repeat(230));
        MonitorResponse response = new MonitorResponse(new MonitorRequest());
        response.setResultDesc(bean("commons.dsfHealthChecker", DSFHealthChecker.class).convertToJson(status));
        assertEquals(MonitorResponse.TOTAL_LENGTH, response.toBytes().length);
    }

    @Test
    public void rpcThreadPoolMonitorKeepsWhatTheRpcLayerReports() {
        bean("commons.dsfThreadPoolMonitorHandler", DSFThreadPoolMonitorHandler.class)
            .invoke(Collections.singletonList(new ThreadPoolMonitorInfo("dsfExecutePool", 1, 3, 0, 5)));
        ThreadPoolMonitorResponse rsp = DSFThreadPoolMonitorHandler.getDsfThreadPoolMonitorRsp().get(0);
        assertEquals(4, rsp.getMaxPoolSize());
        assertEquals(1, rsp.getCurrActiveNum());
        assertEquals(5, rsp.getAvgWaitingMillis());
    }
}
