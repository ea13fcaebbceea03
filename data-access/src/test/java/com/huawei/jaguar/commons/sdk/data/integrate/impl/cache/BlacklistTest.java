/*
 * Checks that a cache sharded over the Redis on 6379 and a redis-server this test starts on 6390
 * stops calling the 6390 shard once that server is killed, and serves it again after a restart. It
 * first finds one key on each shard, then kills the server and polls until the blacklist checklist
 * class throws. Last, it restarts the server and retries a write until one succeeds. The finally
 * block destroys whichever shard process is current, which after the restart is the second one.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache;

import static org.junit.Assert.assertEquals;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist.ShardedJedisChecklistForBlacklist;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.exception.CacheException;

import java.util.Arrays;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

/**
 * A shard of its own (redis-server on 127.0.0.1:6390, started and stopped here) that stops answering.
 */
public class BlacklistTest {

    private static Process startShard() throws Exception {
        // Saving and append-only are off so the throwaway server writes no files.
        Process shard = new ProcessBuilder("redis-server", "--port", "6390", "--bind", "127.0.0.1", "--save", "",
                "--appendonly", "no").redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 50 pings 100 ms apart, about 5 s, before giving up.
        for (int i = 0; i < 50; i++) {
            try (Jedis jedis = new Jedis("127.0.0.1", 6390)) {
                jedis.ping();
                return shard;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("redis-server on 6390 did not start");
    }

    @Test
    public void deadShardIsBlacklistedAndComesBack() throws Exception {
        Process shard = startShard();
        try {
            RedisCacheManagerImpl cache = RedisCacheManagerTest.cache("127.0.0.1:6379|127.0.0.1:6390",
                    new JedisPoolConfig());
            String live = null;
            String dead = null;
            try (Jedis jedis = new Jedis("127.0.0.1", 6390)) {
                // Keys are numbered until each shard holds one; a key that exists on 6390 right
                // after set is one the dead shard will own.
                for (int i = 0; live == null || dead == null; i++) {
                    String key = "blacklist-test-" + i;
                    cache.set(key, key);
                    if (jedis.exists(key)) {
                        dead = key;
                    } else {
                        live = key;
                    }
                }
            }
            shard.destroy();
            shard.waitFor();

            // five failed checks a second apart put it on the blacklist, which then rejects its calls
            String thrower = "";
            long deadline = System.currentTimeMillis() + 15000;
            // The top stack frame must be the checklist class, so a rejection by the blacklist is
            // told apart from a CacheException raised by a failed connection; the wait gives up
            // after 15 s.
            while (!thrower.equals(ShardedJedisChecklistForBlacklist.class.getName())
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
                try {
                    cache.get(dead);
                } catch (CacheException e) {
                    thrower = e.getStackTrace()[0].getClassName();
                }
            }
            assertEquals(ShardedJedisChecklistForBlacklist.class.getName(), thrower);
            // A batch still returns the live key's value and puts null in the blacklisted key's
            // place instead of failing.
            assertEquals(Arrays.asList(live, null), cache.batchGet(Arrays.asList(live, dead)));

            shard = startShard();
            String status = null;
            deadline = System.currentTimeMillis() + 5000;
            // Writes are retried every 200 ms for up to 5 s until the shard leaves the blacklist
            // and the set returns "OK".
            while (status == null && System.currentTimeMillis() < deadline) {
                try {
                    status = cache.set(dead, "back");
                } catch (CacheException notYet) {
                    Thread.sleep(200);
                }
            }
            assertEquals("OK", status);
            assertEquals("back", cache.get(dead));
            cache.delete(live);
        } finally {
            shard.destroy();
            shard.waitFor();
        }
    }
}
