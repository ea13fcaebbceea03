/*
 * Runs the cache in sentinel mode, with its single URL pointing at the sentinel on 26379, and
 * forces a failover of mymaster. The test checks that the cache follows the new master, that a key
 * written before is read back, and that the slow-call alarm names the master's port. masterPort
 * asks the sentinel which address is the master.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.exceptions.JedisDataException;

/**
 * Sentinel mode against the sentinel at 127.0.0.1:26379 watching mymaster.
 */
public class SentinelFailoverTest {

    private static int masterPort(Jedis sentinel) {
        // The sentinel replies with host then port, so index 1 is the port.
        return Integer.parseInt(sentinel.sentinelGetMasterAddrByName("mymaster").get(1));
    }

    @Test
    public void sameKeyIsServedByTheNewMasterAfterFailover() throws Exception {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setSingleKeyTimeOut(100);
        RedisCacheManagerImpl cache = RedisCacheManagerTest.cache("127.0.0.1:26379", config);
        StringWriter alarm = RedisStatisticsLogTest.capture("Runtime@SQLTIMEOUT_LOG");
        String key = "sentinel-test-" + System.nanoTime();
        try (Jedis sentinel = new Jedis("127.0.0.1", 26379)) {
            int before = masterPort(sentinel);
            assertEquals(before, cache.getServerInfo().get(0).getPort());
            cache.set(key, "kept");
            cache.evalsha(cache.scriptLoad(key, "local t = redis.call('TIME') local n repeat n = redis.call('TIME') "
                    + "until (n[1] - t[1]) * 1000000 + n[2] - t[2] > 150000 return 1"), key);
            assertTrue(alarm.toString(), alarm.toString().contains("DESC=redis evalsha timeout, key=[" + key
                    + "],server=[127.0.0.1:" + before + "]"));
            try (Jedis master = new Jedis("127.0.0.1", before)) {
                // Waits up to 5 s for one replica to acknowledge, so the key has reached the
                // replica before it is promoted.
                master.waitReplicas(1, 5000);
            }
            long deadline = System.currentTimeMillis() + 30000;
            // The failover is retried every 500 ms until the 30 s deadline, which the wait below
            // shares.
            while (true) {
                try {
                    sentinel.sentinelFailover("mymaster");
                    break;
                } catch (JedisDataException e) {
                    // e.g. the replica is still syncing after an earlier failover
                    if (System.currentTimeMillis() > deadline) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            // Polls until the cache's first server is no longer the old master.
            while (cache.getServerInfo().get(0).getPort() == before && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            int after = cache.getServerInfo().get(0).getPort();
            assertNotEquals(before, after);
            assertEquals(masterPort(sentinel), after);
            assertEquals("kept", cache.get(key));
            assertEquals(1, cache.delete(key));
        }
    }
}
