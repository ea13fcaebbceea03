/*
 * Starts the example's context and sends operator commands to its maintenance listener over raw
 * sockets. The commands are logset with the file flag, a binary monitor request followed by a text
 * command, and one from an address outside the white list. Text requests end in a newline and are
 * GBK-encoded; each reply is read until the listener closes the connection.
 */
package com.huawei.jaguar.commons.example;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.huawei.bme.commons.util.debug.InitLog4j;
import com.huawei.jaguar.commons.sdk.maintenance.ServerSocketListener;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorRequest;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorResponse;

/** The operator commands sent through a socket to the maintenance listener as the example declares it. */
public class MaintenanceListenerTest {

    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() {
        context = new ClassPathXmlApplicationContext("applicationContext.xml");
    }

    @AfterClass
    public static void stop() {
        context.close();
    }

    private static void has(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    /**
     * Binding first sets the client address the listener sees. A refused connection is retried up
     * to 50 more times 100 ms apart while the listener starts.
     */
    private static byte[] send(byte[] request, String localIp) throws Exception {
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket()) {
                socket.bind(new InetSocketAddress(localIp, 0));
                socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(ServerSocketListener.getServerPort())));
                socket.getOutputStream().write(request);
                // Returns only once the listener closes the connection.
                return socket.getInputStream().readAllBytes();
            } catch (ConnectException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static String send(String request) throws Exception {
        return new String(send((request + "\n").getBytes("GBK"), "127.0.0.1"), "GBK");
    }

    @Test
    public void logsetWithFileFlagRewritesLog4jXml() throws Exception {
        File file = new File(InitLog4j.getLog4jUrl().getPath());
        // The file is kept so finally can restore it.
        byte[] original = Files.readAllBytes(file.toPath());
        try {
            has(send("runtime|warn|-c|SQLTIMEOUT_LOG|-f|true|eof|logset"), "Modified log4j.xml");
            assertEquals(Level.WARN, Logger.getLogger("Runtime@SQLTIMEOUT_LOG").getLevel());
            // The priority element right after the category's opening tag must now say WARN.
            assertTrue(Pattern.compile("name=\"Runtime@SQLTIMEOUT_LOG\"[^>]*>\\s*<priority value=\"WARN\"")
                .matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8")).find());
        } finally {
            // Restores the file and the level so later tests see the original setup.
            Files.write(file.toPath(), original);
            Logger.getLogger("Runtime@SQLTIMEOUT_LOG").setLevel(Level.INFO);
        }
    }

    @Test
    public void monitorAnswersTheHealthOfTheRpcLayer() throws Exception {
        MonitorRequest request = new MonitorRequest();
        request.setSequenceID(7);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The binary monitor request and the text command go in one write.
        bytes.write(request.toBytes());
        bytes.write("eof|monitor\n".getBytes("GBK"));
        MonitorResponse response = MonitorResponse.fromBytes(send(bytes.toByteArray(), "127.0.0.1"));
        assertEquals(MonitorResponse.RESULT_SUCCESS, response.getResult());
        assertEquals(7, response.getSequenceID());
        assertTrue(response.getResultDesc().startsWith("{DSF:\"running\"}"));
    }

    @Test
    public void clientOutsideTheWhiteListIsRefused() throws Exception {
        // The request is sent from 127.0.0.2.
        has(new String(send("runtime|eof|logview\n".getBytes(), "127.0.0.2")), "eof|IpForbiden");
    }
}
