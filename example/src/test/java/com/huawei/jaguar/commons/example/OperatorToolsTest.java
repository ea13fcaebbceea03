/*
 * Starts the example's context and runs each operator command-line tool through its main against
 * the maintenance listener's port, checking what it prints. run swaps System.out for a buffer for
 * each call. The tests cover logset, logview, the status tool in a child JVM with a shard that is
 * stopped between runs, the connection-pool KPI lines, a config check through ZooKeeper, and
 * eTrace against both the real listener and a stand-alone socket.
 */
package com.huawei.jaguar.commons.example;

import static org.junit.Assert.*;

import com.huawei.charging.jaguar.logset.SendLogSetMessage;
import com.huawei.jaguar.commons.checkCfg.client.SendCheckConfigMessage;
import com.huawei.jaguar.commons.log.client.SendEtraceMessage;
import com.huawei.jaguar.commons.logview.SendLogViewMessage;
import com.huawei.jaguar.commons.sdk.configuration.factory.impl.DefaultZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.data.integrate.api.cache.RedisCacheManager;
import com.huawei.jaguar.commons.sdk.log.etrace.impl.EtraceServiceImpl;
import com.huawei.jaguar.commons.sdk.maintenance.ServerSocketListener;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.impl.ConnectionPoolKPICheckerLogger;
import com.huawei.jaguar.commons.status.client.SendCheckAppStatusMessage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The operator tools, each run from its main against the listener of the example's context. */
public class OperatorToolsTest {

    private static ClassPathXmlApplicationContext context;

    /**
     * Read once after the context starts and passed to each tool as a string.
     */
    private static String port;

    /**
     * Lets the lambdas throw checked exceptions, which Runnable cannot.
     */
    interface Main {
        void run() throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        context = new ClassPathXmlApplicationContext("applicationContext.xml");
        port = ServerSocketListener.getServerPort();
        // Waits up to 5 s for the listener; if it never accepts, nothing is thrown here and the
        // tests fail on their own.
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
                break;
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    private static String run(Main main, String expected) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is restored in finally even if the tool throws; the output is checked for the
        // expected text and returned.
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString(), buf.toString().contains(expected));
        return buf.toString();
    }

    @Test
    public void logsetChangesTheLevelAndABadLevelPrintsTheUsage() throws Exception {
        Logger alarmLog = Logger.getLogger("Runtime@ALARMLOG");
        Level level = alarmLog.getLevel();
        run(() -> SendLogSetMessage.main(new String[] {"run", "debug", "-h", "127.0.0.1", "-p", port, "-t", "1", "-c", "ALARMLOG"}),
            "Operation Success");
        // The level set remotely is visible in this JVM, since the listener runs here.
        assertEquals(Level.DEBUG, alarmLog.getLevel());
        alarmLog.setLevel(level);
        // "loud" is no level, so the tool prints its usage.
        run(() -> SendLogSetMessage.main(new String[] {"runtime", "loud", "-h", "127.0.0.1", "-p", port}), "Usage:");
    }

    @Test
    public void logviewPrintsEachCategoryAlsoOneWithAnInheritedLevel() throws Exception {
        Logger inherited = Logger.getLogger("Runtime@SQLTIMEOUT_LOG");
        Level level = inherited.getLevel();
        // With a null level the logger inherits one, and its line must show the name followed only
        // by spaces.
        inherited.setLevel(null);
        try {
            String out = run(() -> SendLogViewMessage.main(new String[] {"runtime", "127.0.0.1", port}), "Runtime@ALARMLOG ");
            assertTrue(out, out.matches("(?s).*\nRuntime@SQLTIMEOUT_LOG +\n.*"));
        } finally {
            inherited.setLevel(level);
        }
    }

    @Test
    public void logviewWithoutTheAddressPrintsTheUsage() throws Exception {
        run(() -> SendLogViewMessage.main(new String[] {"runtime"}), "Usage:");
    }

    @Test
    public void statusReportsConnectionsAndPoolsAndExitsOneWhileAShardIsDown() throws Exception {
        // user.home points the child at the compinfo.cfg written here, which declares module
        // example of type App.
        File home = new File("target/tools-home").getAbsoluteFile();
        new File(home, "bin").mkdirs();
        Files.write(new File(home, "bin/compinfo.cfg").toPath(), "[example]\ncontainertype=App\ncontainerhome=example-home\n".getBytes());
        // A child JVM makes the tool's exit status a process exit code that waitFor can read.
        ProcessBuilder status = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp",
            System.getProperty("java.class.path"), SendCheckAppStatusMessage.class.getName(), "-m", "example", "-s", "127.0.0.1:" + port);
        // a shard of the test's own, which it stops before the second run
        Process shard = new ProcessBuilder("redis-server", "--port", "6391", "--bind", "127.0.0.1", "--save", "")
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The shard on 6391 belongs to this test alone, so stopping it disturbs no other test.
        RedisCacheManager cache = context.getBean("data.redisCacheManager", RedisCacheManager.class);
        String shards = "127.0.0.1:6379|127.0.0.1:6380";
        try {
            // Waits up to 5 s for 6391 to accept connections.
            for (int i = 0; i < 50; i++) {
                try (Socket socket = new Socket("127.0.0.1", 6391)) {
                    break;
                } catch (java.net.ConnectException e) {
                    Thread.sleep(100);
                }
            }
            // Adds the 6391 shard, and the get uses the cache before the status report.
            cache.reload(shards + "|127.0.0.1:6391");
            cache.get("status-test");
            // The first run expects exit 0 with every shard ok. The shard is then stopped, and the
            // second run expects exit 1 with 6391 not ok. Destroying it again on the second pass
            // has no further effect.
            for (int exit = 0; exit < 2; exit++) {
                Process process = status.redirectErrorStream(true).start();
                String out = new String(process.getInputStream().readAllBytes());
                assertEquals(out, exit, process.waitFor());
                assertTrue(out, out.contains("Process: EXAMPLE is running") && out.contains("App Home:example-home")
                    && out.contains("redis 127.0.0.1:6380 connection status is ok.")
                    && out.contains("redis 127.0.0.1:6391 connection status is " + (exit == 0 ? "ok." : "not ok."))
                    && out.contains("data.sqlMapClientTemplate connection status is ok.")
                    && out.contains("ConnectionPoolName:data.redisCacheManager, maxTotal:16, maxIdle:8, minIdle:0, currentActive:0, currentIdle:1")
                    && out.contains("ConnectionPoolName:data.sqlMapClientTemplate, maxActive:8, maxIdle:8, minIdle:0, maxWait:-1, currentActive:0, currentIdle:1")
                    && out.contains("ThreadPoolName:Commons_ServerSocketListener_ThreadPool"));
                shard.destroy();
                shard.waitFor();
            }
        } finally {
            // Puts the cache back on its two shards for later tests.
            shard.destroy();
            cache.reload(shards);
        }
    }

    @Test
    public void connectionPoolKpiLogHasALinePerPool() {
        List<String> lines = context.getBean("commons.connectionPoolKPICheckerLogger", ConnectionPoolKPICheckerLogger.class).doCheck();
        // Exactly two pools, the Redis one first.
        assertEquals(lines.toString(), 2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("data.redisCacheManager,16,8,0,"));
        assertTrue(lines.get(1), lines.get(1).startsWith("data.sqlMapClientTemplate,8,8,0,"));
    }

    @Test
    public void checkCfgPrintsTheItemCheck() throws Exception {
        String path = "/config/commons/resource/tools.check";
        ZKClusterClient zk = new DefaultZKClientFactory().getZKClusterClient("commons");
        // The node is removed in finally.
        zk.create(path, "{\"value\":\"on\"}", 0);
        try {
            String out = run(() -> SendCheckConfigMessage.main(new String[] {"-m", "example", "-s", "127.0.0.1:" + port, "-n", path}),
                "NAME:tools.check");
            assertTrue(out, out.contains("UniConfig Value:on"));
        } finally {
            zk.delete(path);
        }
    }

    @Test
    public void eTraceStartsTracingTheKeyword() throws Exception {
        run(() -> SendEtraceMessage.main(new String[] {"-c", "TOOLS_KEY", "-t", "60", "-h", "127.0.0.1", "-p", port}), "Operation Success");
        // Starting tracing on the same keyword must leave isNeedTrace true; stopEtrace turns
        // tracing off again for later tests.
        EtraceServiceImpl.getInstance().startEtrace("TOOLS_KEY");
        assertTrue(EtraceServiceImpl.getInstance().isNeedTrace());
        EtraceServiceImpl.getInstance().stopEtrace();
    }

    @Test
    public void eTracePrintsEveryLineOfTheReply() throws Exception {
        // a listener whose reply has lines before the end marker
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 picks a free port, and this one-shot server reads the request line before
            // writing a multi-line reply ending in "eof|EXIT".
            new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    socket.getOutputStream().write("first line\nsecond line\nOperation Success ! eof|EXIT\n".getBytes());
                } catch (IOException e) {
                    // the run below fails
                }
            }).start();
            String out = run(() -> SendEtraceMessage.main(new String[] {"-c", "TOOLS_KEY", "-h", "127.0.0.1", "-p",
                String.valueOf(listener.getLocalPort())}), "Operation Success");
            // Both lines before the end marker must be printed, not only the last one.
            assertTrue(out, out.contains("first line") && out.contains("second line"));
        }
    }
}
