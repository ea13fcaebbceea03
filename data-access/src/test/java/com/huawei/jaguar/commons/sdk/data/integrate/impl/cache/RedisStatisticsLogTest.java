/*
 * Checks the statistics output of the cache through log4j loggers captured into StringWriters. It
 * covers per-command counts in the KPI log and an alarm line for a call slower than
 * singleKeyTimeOut. It also tests the counter facade under concurrent updates and reads, and the
 * idle count logged for a JedisPool bean in a Spring context. capture is shared with
 * SentinelFailoverTest.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.DefaultRedisStatisticsLogger;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.RedisCountItem;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.RedisKPIChecker;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.RedisStatisticFacade;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * The KPI log, the slow-call alarm and the pool log of the cache, on the two plain shards.
 */
public class RedisStatisticsLogTest {

    /**
     * The %m%n layout writes only the message on each line, and INFO lets info lines through
     * whatever level the configuration set.
     */
    static StringWriter capture(String loggerName) {
        StringWriter lines = new StringWriter();
        Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(Level.INFO);
        logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), lines));
        return lines;
    }

    @Test
    public void logsCountsAndAlarmsOnASlowCall() {
        JedisPoolConfig config = new JedisPoolConfig();
        // 100 ms sits below the 150 ms the script below busy-waits.
        config.setSingleKeyTimeOut(100);
        RedisCacheManagerImpl cache = RedisCacheManagerTest.cache(RedisCacheManagerTest.SHARDS, config);
        RedisKPIChecker checker = new RedisKPIChecker();
        checker.setMaxrecord(100);
        checker.init();
        checker.doCheck(); // drops the counts of earlier tests
        StringWriter kpi = capture("REDIS_PERF_LOG");
        StringWriter alarm = capture("Runtime@SQLTIMEOUT_LOG");

        String key = "statistics-test-" + System.nanoTime();
        cache.set(key, "v");
        cache.get(key);
        cache.get(key);
        cache.batchGet(Arrays.asList(key, key + "x"));
        // The get count of 3 includes the batchGet along with the two single gets.
        for (int i = 0; i < 6; i++) {
            checker.log(); // writes on every sixth call
        }
        assertTrue(kpi.toString(), kpi.toString().contains("set,1,1"));
        assertTrue(kpi.toString(), kpi.toString().contains("get,3,3"));
        // None of these calls took 100 ms, so no alarm has been written yet.
        assertFalse(alarm.toString(), alarm.toString().contains("timeout"));

        // The script spins on TIME until seconds times 1000000 plus microseconds has grown by more
        // than 150000, that is 150 ms.
        String sha = cache.scriptLoad(key, "local t = redis.call('TIME') local n repeat n = redis.call('TIME') "
                + "until (n[1] - t[1]) * 1000000 + n[2] - t[2] > 150000 return 1");
        cache.evalsha(sha, key);
        // The alarm names the command, the key and the shard that holds the key.
        assertTrue(alarm.toString(), alarm.toString().contains("DESC=redis evalsha timeout, key=[" + key
                + "],server=[127.0.0.1:" + RedisCacheManagerTest.shardOf(key) + "]"));
        cache.delete(key);
    }

    /**
     * Four threads each add 100000 requests while the main thread keeps reading the map and
     * summing. The total equals 400000 only if each read returns counts no earlier read returned
     * and none are dropped. running is set before the read, so one more read follows once every
     * thread has ended.
     */
    @Test
    public void reportsTakenWhileRequestsAreCountedLoseNoCount() throws Exception {
        String key = "statistics-race-" + System.nanoTime();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread[] requests = new Thread[4];
        for (int t = 0; t < requests.length; t++) {
            requests[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 100000; i++) {
                        RedisStatisticFacade.INSTANCE.addRequestNum(key);
                    }
                } catch (Throwable e) {
                    // An error inside a thread would not fail the test, so it is kept for the
                    // assertion below.
                    failure.set(e);
                }
            });
            requests[t].start();
        }
        long counted = 0;
        for (boolean running = true; running; ) {
            running = false;
            for (Thread request : requests) {
                running |= request.isAlive();
            }
            RedisCountItem item = RedisStatisticFacade.INSTANCE.getRedisCountItemMap().get(key);
            counted += item == null ? 0 : item.getRequestNum().get();
        }
        assertEquals(null, failure.get());
        assertEquals(400000, counted);
    }

    @Test
    public void logsTheIdleCountOfEachJedisPoolBean() {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBeanDefinition("shardPool", BeanDefinitionBuilder.genericBeanDefinition(JedisPool.class)
                .addConstructorArgValue("127.0.0.1").addConstructorArgValue(6379).getBeanDefinition());
        context.registerBeanDefinition("statisticsLogger", BeanDefinitionBuilder
                .genericBeanDefinition(DefaultRedisStatisticsLogger.class).setInitMethodName("init").getBeanDefinition());
        context.refresh();
        // One borrow and return leaves exactly one idle connection in the pool.
        context.getBean(JedisPool.class).getResource().close();
        assertEquals(Arrays.asList("Jedis pool [shardPool] idle is :1 | "),
                context.getBean(DefaultRedisStatisticsLogger.class).doCheck());
        context.close();
    }
}
