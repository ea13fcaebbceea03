/*
 * Tests RedisCacheManagerImpl against two Redis servers on 6379 and 6380. Every key starts with a
 * per-run prefix, so after the class clean can delete by pattern on both servers. The static cache
 * helper is also used by the other cache tests. shardOf and keyPerShard find where the sharding
 * put a key by asking 6379 directly. The tests cover plain commands, disabled mode, pool reuse
 * after a timed-out read, pipelined batches, script placement and compression.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist.ShardedJedisPoolWithBlacklist;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.util.DefaultCacheCoder;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.exception.CacheException;
import com.huawei.jaguar.commons.sdk.data.integrate.vo.CacheItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;

/**
 * The cache over the two plain shards 127.0.0.1:6379 and 127.0.0.1:6380.
 */
public class RedisCacheManagerTest {
    static final String SHARDS = "127.0.0.1:6379|127.0.0.1:6380";
    /**
     * nanoTime makes the prefix differ on each run, so keys from earlier runs never collide.
     */
    private static final String P = "cache-test-" + System.nanoTime() + "-";
    private static RedisCacheManagerImpl cache;

    /**
     * The setters must run before init, which builds the pools from the URLs and config.
     */
    static RedisCacheManagerImpl cache(String urls, JedisPoolConfig config) {
        RedisCacheManagerImpl cache = new RedisCacheManagerImpl();
        cache.setConnectUrls(urls);
        cache.setJedisPoolConfig(config);
        cache.init();
        return cache;
    }

    @BeforeClass
    public static void init() {
        cache = cache(SHARDS, new JedisPoolConfig());
    }

    @AfterClass
    public static void clean() {
        // The tests do not record which shard took a key, so every key with the prefix is deleted
        // from both servers.
        for (int port : new int[] {6379, 6380}) {
            try (Jedis shard = new Jedis("127.0.0.1", port)) {
                for (String key : shard.keys(P + "*")) {
                    shard.del(key);
                }
            }
        }
    }

    /** port of the shard holding the key */
    static int shardOf(String key) {
        try (Jedis first = new Jedis("127.0.0.1", 6379)) {
            // With only two shards, a key missing from 6379 is taken to be on 6380, so the key
            // must already exist.
            return first.exists(key) ? 6379 : 6380;
        }
    }

    /** one key on each shard: [on 6379, on 6380] */
    private static String[] keyPerShard(String prefix) {
        String[] keys = new String[2];
        // incr creates the key so shardOf can find it; port minus 6379 gives slot 0 or 1. If key 0
        // and key 1 both land on 6379, the loop goes on to key 2, and so on.
        for (int i = 0; keys[0] == null || keys[1] == null; i++) {
            cache.incr(prefix + i);
            keys[shardOf(prefix + i) - 6379] = prefix + i;
        }
        return keys;
    }

    @Test
    public void storesValuesHashesSetsCountersAndExpiry() throws Exception {
        String k = P + "values";
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("list", new ArrayList<Object>(Arrays.asList(1, "two")));
        assertEquals("OK", cache.set(k, obj));
        // The map with its nested list comes back equal after a round trip through the value
        // serializer.
        assertEquals(obj, cache.get(k));
        assertEquals(obj, cache.getSet(k, "s"));
        // Returns 0 because the key already exists, so the value stays unchanged.
        assertEquals(0, cache.setnx(k, "other"));
        assertEquals(1, cache.delete(k));
        assertNull(cache.get(k));

        assertEquals(1, cache.hset(k + "h", "a", 1));
        assertEquals("OK", cache.hmset(k + "h", Collections.<String, Object>singletonMap("b", "x")));
        // Each field is decoded by the serializer, so the int written by hset comes back as
        // Integer 1.
        assertEquals(Arrays.asList(1, "x"), cache.hmget(k + "h", "a", "b"));
        assertEquals("x", cache.hget(k + "h", "b"));
        assertEquals(1, cache.hdel(k + "h", "a"));
        assertFalse(cache.hexists(k + "h", "a"));

        assertEquals(2, cache.sadd(k + "s", "m1", "m2"));
        assertTrue(cache.sismember(k + "s", "m1"));
        assertEquals(1, cache.srem(k + "s", "m1"));
        assertEquals(Collections.singleton("m2"), cache.smembers(k + "s"));

        assertEquals(Long.valueOf(1), cache.incr(k + "c"));
        assertEquals(Long.valueOf(11), cache.incrBy(k + "c", 10));
        assertEquals(Long.valueOf(10), cache.decr(k + "c"));
        assertEquals(Long.valueOf(4), cache.decrBy(k + "c", 6));

        assertEquals("OK", cache.setex(k + "e", "gone soon", 1));
        assertEquals("gone soon", cache.get(k + "e"));
        // 1100 ms lets the 1 s expiry pass.
        Thread.sleep(1100);
        assertFalse(cache.exists(k + "e"));
    }

    @Test
    public void disabledCacheLeavesCountersAlone() {
        RedisCacheManagerImpl disabled = cache(SHARDS, new JedisPoolConfig());
        disabled.setEnableRedis(false);
        String k = P + "disabled";
        // With Redis disabled the counters return null, and the enabled cache then shows the key
        // was never created.
        assertNull(disabled.incr(k));
        assertNull(disabled.decr(k));
        assertNull(disabled.incrBy(k, 2));
        assertNull(disabled.decrBy(k, 2));
        assertFalse(cache.exists(k));
    }

    @Test
    public void aConnectionClosedAfterATimeoutIsNotLentAgain() {
        JedisPoolConfig config = new JedisPoolConfig();
        // With one connection at most, the second getResource must take the pool's only slot; had
        // the timed-out connection gone back, the late reply to WAIT would be read as the reply to
        // SET.
        config.setMaxTotal(1);
        ShardedJedisPoolWithBlacklist pool = new ShardedJedisPoolWithBlacklist(config,
                new ArrayList<JedisShardInfo>(Arrays.asList(new JedisShardInfo("127.0.0.1", 6379))));
        String k = P + "timeout";
        try (ShardedJedis jedis = pool.getResource()) {
            jedis.getShard(k).waitReplicas(1, 3000);
            fail();
        } catch (JedisConnectionException e) {
            // no replica: the read times out after 2 s, the reply comes on that connection a second later
        }
        try (ShardedJedis jedis = pool.getResource()) {
            assertEquals("OK", jedis.set(k, "own"));
            assertEquals("own", jedis.get(k));
        }
        pool.destroy();
    }

    @Test
    public void batchesGoThroughThePipeline() {
        List<String> keys = Arrays.asList(P + "b1", P + "b2", P + "b3");
        cache.batchSet(Arrays.asList(new CacheItem<Object>(keys.get(0), "one"), new CacheItem<Object>(keys.get(2), 3)));
        // A missing key gives null in its place, and 3 keeps its Integer type.
        assertEquals(Arrays.asList("one", null, 3), cache.batchGet(keys));
        cache.batchDelete(keys);
        assertEquals(Arrays.asList(null, null, null), cache.batchGet(keys));
    }

    @Test
    public void aFailedBatchLeavesNoRepliesForTheNextCall() {
        List<CacheItem<Object>> items = new ArrayList<CacheItem<Object>>();
        for (int i = 0; i < 8; i++) {
            items.add(new CacheItem<Object>(P + "f" + i, "value-" + i));
        }
        // The null key at index 4 makes the batch fail partway through.
        items.add(4, new CacheItem<Object>(null, "no key"));
        try {
            cache.batchSet(items);
            fail();
        } catch (CacheException e) {
            // the four commands before the null key were sent, their replies never read
        }
        // One fresh key on each shard checks that both shards' connections answer their own
        // commands after the failed batch.
        String[] keys = keyPerShard(P + "after");
        cache.set(keys[0], "own-0");
        cache.set(keys[1], "own-1");
        assertEquals("own-0", cache.get(keys[0]));
        assertEquals("own-1", cache.get(keys[1]));
    }

    @Test
    public void scriptRunsOnTheShardOfItsKey() {
        String[] keys = keyPerShard(P + "lua");
        // The prefix in the script gives it a SHA unique to the run, so the other shard cannot
        // hold it from an earlier run.
        String script = "-- " + P + "\nreturn redis.call('get', ARGV[1])";
        String sha = cache.scriptLoad(keys[0], script);
        // The value is "1" because keyPerShard incremented the key once.
        assertEquals("1", cache.evalsha(sha, keys[0], keys[0]));
        try {
            // not loaded on the other shard
            cache.evalsha(sha, keys[1], keys[1]);
            fail();
        } catch (JedisDataException e) {
            assertTrue(String.valueOf(e.getMessage()).contains("NOSCRIPT"));
        }
    }

    @Test
    public void compressedValueReadsBack() {
        RedisCacheManagerImpl compressing = cache(SHARDS, new JedisPoolConfig());
        compressing.setValueSerializer(new DefaultCacheCoder<Object>(64));
        String k = P + "compressed";
        // 14 characters times 100 gives 1400 characters of highly repetitive text.
        String text = "repeated text ".repeat(100);
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("text", text);
        compressing.set(k, obj);
        assertEquals(obj, compressing.get(k));
        try (Jedis shard = new Jedis("127.0.0.1", shardOf(k))) {
            byte[] stored = shard.get(k.getBytes());
            // The stored bytes start with the gzip magic number and are shorter than the default
            // coder's output for the same map.
            assertArrayEquals(new byte[] {0x1f, (byte) 0x8b}, Arrays.copyOf(stored, 2));
            assertTrue(stored.length < new DefaultCacheCoder<Object>().encode(obj).length);
        }
        compressing.delete(k);
    }
}
