/*
 * Runs RedisCliTool against loopback Redis: a plain server on 6379 and a Sentinel on 26379 that
 * names master mymaster. run swaps System.out for a buffer while main runs and returns what was
 * printed. The first test writes Protostuff-encoded maps, compressed on the master, and expects
 * JSON back, and also checks plain text and the usage message. The second test points printValue
 * at a fake node that redirects to itself and expects it to give up.
 */
package com.huawei.jaguar.commons.redis.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.soa.foundation.compress.impl.ProtostuffTranscoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * redisview against Redis on loopback: 127.0.0.1:6379 plain, and the sentinel at 127.0.0.1:26379.
 */
public class RedisCliToolTest {
    private static final String KEY = "redisview:test";

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            RedisCliTool.main(args);
        } finally {
            // Restored in finally, so a throwing main does not leave later output captured.
            System.setOut(out);
        }
        return buf.toString().trim();
    }

    @Test
    public void printsCachedValueFromPlainRedisAndFromSentinelMasters() {
        Map<String, Object> value = new HashMap<>();
        value.put("name", "demo");
        int masterPort;
        try (Jedis sentinel = new Jedis("127.0.0.1", 26379)) {
            // The Sentinel reply is [host, port], so index 1 is the master's port.
            masterPort = Integer.parseInt(sentinel.sentinelGetMasterAddrByName("mymaster").get(1));
        }
        try (Jedis plain = new Jedis("127.0.0.1", 6379); Jedis master = new Jedis("127.0.0.1", masterPort)) {
            // written as the cache coder writes: plain on one, compressed (told by the bytes alone) on the other
            plain.set(KEY.getBytes(), new ProtostuffTranscoder().encode(value).getData());
            value.put("name", "master");
            master.set(KEY.getBytes(), new ProtostuffTranscoder(true, 1).encode(value).getData());

            assertEquals("{\"name\":\"demo\"}", run("-m", "cache", "-k", KEY, "-s", "127.0.0.1:6379", "cache"));
            assertEquals("{\"name\":\"master\"}", run("-m", "cache", "-k", KEY, "-s", "127.0.0.1:26379", "cache"));

            plain.set(KEY, "plain text");
            assertEquals("plain text", run("-m", "payment", "-k", KEY, "-s", "127.0.0.1:6379", "payment"));
            // Without -k the tool prints its usage text.
            assertTrue(run("-m", "cache", "-s", "127.0.0.1:6379", "cache").startsWith("usage:"));
            assertTrue(run().startsWith("usage:"));
            // Both keys are deleted so later runs start empty.
            plain.del(KEY);
            master.del(KEY);
        }
    }

    @Test(timeout = 10000)
    public void givesUpWhenTheErrorNamesAnAddressAlreadyTried() throws Exception {
        // a node that answers every command with a redirection to itself
        try (ServerSocket node = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            String host = "127.0.0.1:" + node.getLocalPort();
            Thread answer = new Thread(() -> {
                while (true) {
                    try (Socket socket = node.accept()) {
                        // Reads up to 64 bytes of the command, answers with a MOVED error naming
                        // this same host, then closes the connection.
                        socket.getInputStream().read(new byte[64]);
                        socket.getOutputStream().write(("-MOVED 1 " + host + "\r\n").getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // Daemon, so the loop cannot keep the JVM alive; it returns once accept fails after
            // the server socket closes.
            answer.setDaemon(true);
            answer.start();
            // printValue must return false, and the 10 s timeout fails the test if it keeps
            // following the redirection.
            assertFalse(RedisCliTool.printValue(KEY, host, true));
        }
    }
}
