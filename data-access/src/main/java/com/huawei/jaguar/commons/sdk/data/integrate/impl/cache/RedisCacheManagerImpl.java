/*
 * Wraps a pool of sharded Redis connections behind typed cache operations for plain values,
 * hashes, sets, counters, pipelined batches and Lua scripts, and also serves status and pool
 * reports. Each data operation follows one pattern: take a ShardedJedis from the cluster built by
 * init, count the request, optionally time it through the metrics framework, run the command with
 * keys encoded by SafeEncoder and values by the value serializer, record success, and give the
 * connection back in a finally block. The thread-local success flag links countSuccess to
 * returnJedis and decides whether the connection goes back as healthy or broken. Most failures go
 * to handleException, which either logs or rethrows as CacheException depending on
 * throwRedisException. With enableRedis false the data operations skip Redis and return null,
 * zero, false or an empty collection.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache;

import com.huawei.jaguar.commons.sdk.data.integrate.api.cache.RedisCacheManager;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeContextMark;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.RedisStatisticFacade;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.CommonClusterImpl;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.JedisClientCluster;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.util.CacheCoder;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.util.DefaultCacheCoder;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.constant.Constants;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.exception.CacheException;
import com.huawei.jaguar.commons.sdk.data.integrate.vo.CacheItem;
import com.huawei.jaguar.commons.sdk.data.integrate.vo.ServerInfo;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsFramework;
import com.huawei.jaguar.commons.sdk.maintenance.metrics.ServiceMetricsFramework.Result;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.ConnectionPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.IRedisConnectionPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.status.CheckAppStatusService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Response;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.util.Pool;
import redis.clients.util.SafeEncoder;

/**
 * Redis cache manager backed by a sharded Jedis cluster.
 * Methods takes the care of exception handling
 */
public class RedisCacheManagerImpl implements RedisCacheManager, CheckAppStatusService,
        IRedisConnectionPoolMonitorService, BeanNameAware {
    private static final Logger logger = LoggerFactory.getLogger(RedisCacheManagerImpl.class);
    /**
     * Service type given to every metrics start and end call, so all timings from this class are
     * grouped under one type.
     */
    private static final String SERVICE_TYPE_REDIS = "redis";
    /**
     * Operation labels shared by the KPI counters, the slow-call mark and the metrics framework;
     * both setex overloads report as setex, and the batch methods reuse the get, set and del
     * labels.
     */
    private static final String OPERATE_TYPE_GET = "get";
    private static final String OPERATE_TYPE_GETSET = "getSet";
    private static final String OPERATE_TYPE_SET = "set";
    private static final String OPERATE_TYPE_SETNX = "setnx";
    private static final String OPERATE_TYPE_SETEX = "setex";
    private static final String OPERATE_TYPE_DEL = "del";
    private static final String OPERATE_TYPE_EXISTS = "exists";
    private static final String OPERATE_TYPE_HGET = "hget";
    private static final String OPERATE_TYPE_HGETALL = "hgetAll";
    private static final String OPERATE_TYPE_HSET = "hset";
    private static final String OPERATE_TYPE_HMGET = "hmget";
    private static final String OPERATE_TYPE_HMSET = "hmset";
    private static final String OPERATE_TYPE_HEXISTS = "hexists";
    private static final String OPERATE_TYPE_HDEL = "hdel";
    private static final String OPERATE_TYPE_SADD = "sadd";
    private static final String OPERATE_TYPE_SMEMBERS = "smembers";
    private static final String OPERATE_TYPE_SISMEMBER = "sismember";
    private static final String OPERATE_TYPE_SREM = "srem";
    private static final String OPERATE_TYPE_INCR = "incr";
    private static final String OPERATE_TYPE_DECR = "decr";
    private static final String OPERATE_TYPE_INCRBY = "incrBy";
    private static final String OPERATE_TYPE_DECRBY = "decrBy";
    private static final String OPERATE_TYPE_SCRIPTLOAD = "scriptLoad";
    private static final String OPERATE_TYPE_EVALSHA = "evalsha";
    /**
     * Every value and set member written or read passes through this coder, so stored entries are
     * decoded by whichever coder is set at read time.
     */
    private CacheCoder<Object> valueSerializer = new DefaultCacheCoder<Object>();
    /**
     * Passed unchanged to initCluster by init; reload replaces it before rebuilding the cluster.
     */
    private String connectUrls;
    /**
     * Used both to build the cluster in init and to report limits in getConnPoolMonitorResponse,
     * so it must be set before either runs.
     */
    private JedisPoolConfig jedisPoolConfig;
    /**
     * the redis client.
     */
    private JedisClientCluster client;
    /**
     * if enableRedis = false, this implementations takes no effect.
     */
    private boolean enableRedis = true; //default is true.
    /**
     * if throwRedisException = false, then exception will be suppressed, otherwise, exception will be thrown.
     */
    private boolean throwRedisException = true; //default is true
    /**
     * service metrics reporter
     */
    private ServiceMetricsFramework serviceMetricsFramework;
    /**
     * service metrics flag
     */
    private boolean metricsFlag = false;
    /**
     * Set by countSuccess and cleared by returnJedis, so that the connection of a call that failed
     * before all its replies were read goes back to the pool as broken.
     */
    private static final ThreadLocal<Boolean> CALL_SUCCEEDED = new ThreadLocal<Boolean>();
    /**
     * names the cache in the status and connection-pool reports
     */
    private String beanName;

    /**
     * handle resources initialization
     */
    @Override
    public void init() {
        // Must run before any cache operation, since each one reads client; calling it again
        // replaces the field without destroying the previous cluster, which is why reload keeps a
        // reference to the old one.
        client = new CommonClusterImpl();
        client.initCluster(connectUrls, jedisPoolConfig);
    }

    /**
     * reload connect urls
     */
    @Override
    public void reload(String connectUrls) {
        // connectUrls is updated before init because init reads it, and the old cluster is
        // destroyed only after init has assigned the new one, so the client field is never left
        // pointing at a destroyed cluster.
        JedisClientCluster oldClient = client;
        this.connectUrls = connectUrls;
        init();
        oldClient.destroyCluster();
    }

    /**
     * Returns the decoded value, or null when the key is absent, the key is empty, Redis is
     * disabled, or a failure was suppressed. Decoding runs after the finally block, outside the
     * try, so a serializer error propagates as-is instead of going through handleException.
     */
    @Override
    public <T> T get(String key) {
        T value = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            byte[] ret = null;
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                // Counted only after a connection was obtained, so a failure inside
                // getShardedJedis reaches handleException but is never counted as a request.
                countRequest(OPERATE_TYPE_GET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_GET, 1);
                }
                ret = jedis.get(SafeEncoder.encode(key));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_GET,
                                                Result.SUCCEEDED);
                }
                // Placed after the command and the metrics end, so CALL_SUCCEEDED is set only once
                // the reply has been read; anything thrown earlier leaves it unset and returnJedis
                // discards the connection as broken.
                countSuccess(OPERATE_TYPE_GET, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_GET, Result.FAILED);
                }
                // With throwRedisException true this throws CacheException, which still passes
                // through finally so the connection is released; with it false only a warning is
                // logged and ret stays null.
                handleException(e, "Error happened when calling get, key=" + key + '.');
            }
            finally {
                returnJedis(jedis);
            }
            if (ret != null) {
                value = decodeValue(ret);
                logger.debug("Found in cache, key=" + key + ", value=" + value);
            }
        }
        return value;
    }

    /**
     * Stores the new value and returns the previous one decoded, or null when the key had no
     * value; the new value is encoded inside the try, so an encoding failure goes through
     * handleException like a Redis error.
     */
    @Override
    public <T> T getSet(String key, T value) {
        T oldValue = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            byte[] data = null;
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_GETSET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_GETSET, 1);
                }
                // GETSET replaces the value in one command, so no other client can write between
                // the read and the write.
                data = jedis.getSet(SafeEncoder.encode(key), rawValue(value));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_GETSET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_GETSET, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_GETSET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling getSet, key=" + key + ", value="
                                   + value + '.');
            }
            finally {
                returnJedis(jedis);
            }
            if (data != null) {
                oldValue = decodeValue(data);
            }
        }
        return oldValue;
    }

    /**
     * Returns the server's status reply, or null when skipped or when a failure was suppressed.
     * The value is encoded before the try, so a serializer failure escapes directly and no
     * connection is taken.
     */
    @Override
    public <T> String set(String key, T value) {
        String status = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            byte[] data = rawValue(value);
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SET, 1);
                }
                // Plain SET with no expiry; an existing expiry on the key is replaced along with
                // the value.
                status = jedis.set(SafeEncoder.encode(key), data);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SET, jedis, key);
                logger.debug("Put in cache, key=" + key + ", value=" + value);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling set, key=" + key + ", value="
                                   + value + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return status;
    }

    /**
     * Issues the same SETEX command as setex(key, value, expireSeconds) with the arguments in a
     * different order, and is counted under the same setex label.
     */
    @Override
    public <T> String set(String key, int seconds, T value) {
        String status = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            byte[] data = rawValue(value);
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SETEX);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETEX, 1);
                }
                // The key expires after the given number of seconds; Redis rejects a non-positive
                // expiry with an error, which then goes to handleException.
                status = jedis.setex(SafeEncoder.encode(key), seconds, data);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETEX,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SETEX, jedis, key);
                logger.debug("Put in cache, key=" + key + ", value=" + value);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETEX,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling set, key=" + key + ", value="
                                   + value + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return status;
    }

    /**
     * Returns 1 when the key was absent and the value was stored, 0 when the key already existed;
     * 0 is also the result when the call was skipped or a failure was suppressed, so 0 alone does
     * not prove the key exists.
     */
    @Override
    public <T> long setnx(String key, T value) {
        long count = 0;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SETNX);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETNX, 1);
                }
                count = jedis.setnx(SafeEncoder.encode(key), rawValue(value));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETNX,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SETNX, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETNX,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling setnx, key=" + key + ", value="
                                   + value + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return count;
    }

    /**
     * Encoding happens inside the try, unlike set(key, seconds, value), so a serializer failure
     * here is passed to handleException and reported with the expiry in its message.
     */
    @Override
    public <T> String setex(String key, T value, int expireSeconds) {
        String status = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SETEX);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETEX, 1);
                }
                status = jedis.setex(SafeEncoder.encode(key), expireSeconds, rawValue(value));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETEX,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SETEX, jedis, key);
            }
            catch (Throwable t) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SETEX,
                                                Result.FAILED);
                }
                handleException(t, "Error happened when calling setex, key=" + key + ", value="
                                   + value + ", expireSeconds=" + expireSeconds + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return status;
    }

    /**
     * Returns how many keys Redis removed, 1 or 0 for a single key; 0 is also the result when
     * skipped or when a failure is suppressed.
     */
    @Override
    public long delete(String key) {
        long count = 0;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_DEL);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_DEL, 1);
                }
                count = jedis.del(SafeEncoder.encode(key));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DEL,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_DEL, jedis, key);
                logger.debug("Delete from cache, key=" + key);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DEL,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling delete, key=" + key + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return count;
    }

    /**
     * False covers four cases: key absent, key empty, Redis disabled, or a suppressed failure.
     */
    @Override
    public boolean exists(String key) {
        boolean exists = false;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_EXISTS);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_EXISTS, 1);
                }
                exists = jedis.exists(SafeEncoder.encode(key));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_EXISTS,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_EXISTS, jedis, key);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_EXISTS,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling exists, key=" + key + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return exists;
    }

    /**
     * Both key and field must be non-empty; the field name is encoded with SafeEncoder like the
     * key, while the stored value goes through the value serializer and is decoded after the
     * connection is released.
     */
    @Override
    public <T> T hget(String key, String field) {
        T value = null;
        if (enableRedis && StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(field)) {
            byte[] ret = null;
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HGET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HGET, 1);
                }
                ret = jedis.hget(SafeEncoder.encode(key), SafeEncoder.encode(field));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HGET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HGET, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HGET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling hget, key=" + key + ", field="
                                   + field + '.');
            }
            finally {
                returnJedis(jedis);
            }
            if (ret != null) {
                value = decodeValue(ret);
                logger.debug("Found in cache, key=" + key + ", value=" + value);
            }
        }
        return value;
    }

    /**
     * Returns null only when Redis is disabled or the key is empty; otherwise it returns a new
     * map, left empty when the hash is missing or a failure was suppressed.
     */
    @Override
    public <T> Map<String, T> hgetAll(String key) {
        Map<String, T> result = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            // Replaced by the reply on success; on a suppressed failure this empty map stays, so
            // the copy loop below adds nothing.
            Map<byte[], byte[]> map = new HashMap<byte[], byte[]>(5);
            result = new HashMap<String, T>(5);
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HGETALL);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HGETALL, 1);
                }
                map = jedis.hgetAll(SafeEncoder.encode(key));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HGETALL,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HGETALL, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HGETALL,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling hgetAll, key=" + key + '.');
            }
            finally {
                returnJedis(jedis);
            }
            if (MapUtils.isNotEmpty(map)) {
                for (Map.Entry<byte[], byte[]> entry : map.entrySet()) {
                    // A byte[] key uses identity equality in HashMap, so turning each field name
                    // back into a String is what makes the returned map usable for lookups by
                    // name.
                    result.put(SafeEncoder.encode(entry.getKey()), this
                            .<T> decodeValue(entry.getValue()));
                }
            }
        }
        return result;
    }

    @Override
    public <T> long hset(String key, String field, T value) {
        long count = 0;
        if (enableRedis && StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(field)) {
            ShardedJedis jedis = null;
            byte[] data = rawValue(value);
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HSET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HSET, 1);
                }
                count = jedis.hset(SafeEncoder.encode(key), SafeEncoder.encode(field), data);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HSET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HSET, jedis, key);
                logger.debug("Put in cache, key=" + key + ", filed=" + field + ", value=" + value);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HSET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling hset, key=" + key + ", field="
                                   + field + ", value=" + value + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return count;
    }

    /**
     * Redis answers HMGET positionally, so the result has one entry per requested field in request
     * order; each reply element, including the null Redis returns for a missing field, is passed
     * to decodeValue.
     */
    @Override
    public <T> List<T> hmget(String key, String... fields) {
        List<T> result = null;
        if (enableRedis && StringUtils.isNotEmpty(key) && ArrayUtils.isNotEmpty(fields)) {
            // Field names are encoded before the connection is taken.
            byte[][] byteFields = new byte[fields.length][];
            for (int i = 0; i < fields.length; i++) {
                byteFields[i] = SafeEncoder.encode(fields[i]);
            }
            List<byte[]> list = new ArrayList<byte[]>(Constants.DefaultConstant.DEFAULT_LIST_LENGTH);
            // Returned empty rather than null when the call fails and the failure is suppressed.
            result = new ArrayList<T>(Constants.DefaultConstant.DEFAULT_LIST_LENGTH);
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HMGET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HMGET, 1);
                }
                list = jedis.hmget(SafeEncoder.encode(key), byteFields);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HMGET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HMGET, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HMGET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling hmget, key=" + key + ", fields="
                                   + Arrays.toString(fields) + '.');
            }
            finally {
                returnJedis(jedis);
            }
            if (CollectionUtils.isNotEmpty(list)) {
                for (byte[] bytes : list) {
                    result.add(this.<T> decodeValue(bytes));
                }
            }
        }
        return result;
    }

    /**
     * Null values are put as null arrays instead of being passed to the serializer, and the whole
     * map is encoded before a connection is taken; the result is the server's HMSET status, or
     * null when skipped or suppressed.
     */
    @Override
    public <T> String hmset(String key, Map<String, T> hash) {
        String status = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            Map<byte[], byte[]> map = new HashMap<byte[], byte[]>(5);
            for (Map.Entry<String, T> entry : hash.entrySet()) {
                byte[] data = null;
                if (null != entry.getValue()) {
                    data = rawValue(entry.getValue());
                }
                map.put(SafeEncoder.encode(entry.getKey()), data);
            }
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HMSET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HMSET, 1);
                }
                status = jedis.hmset(SafeEncoder.encode(key), map);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HMSET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HMSET, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HMSET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when callling hmset, key=" + key + ", hash="
                                   + hash + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return status;
    }

    /**
     * Both key and field must be non-empty; false also covers a disabled cache and a suppressed
     * failure.
     */
    @Override
    public boolean hexists(String key, String field) {
        boolean exists = false;
        if (enableRedis && StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(field)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HEXISTS);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HEXISTS, 1);
                }
                exists = jedis.hexists(SafeEncoder.encode(key), SafeEncoder.encode(field));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HEXISTS,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HEXISTS, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HEXISTS,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling hexists, key=" + key + ", field="
                                   + field + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return exists;
    }

    /**
     * Returns the number of fields actually removed; for example, deleting fields a and b from a
     * hash that holds only a gives 1.
     */
    @Override
    public long hdel(String key, String... fields) {
        long count = 0;
        if (enableRedis && StringUtils.isNotEmpty(key) && ArrayUtils.isNotEmpty(fields)) {
            byte[][] byteFields = new byte[fields.length][];
            for (int i = 0; i < fields.length; i++) {
                byteFields[i] = SafeEncoder.encode(fields[i]);
            }
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_HDEL);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_HDEL, 1);
                }
                count = jedis.hdel(SafeEncoder.encode(key), byteFields);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HDEL,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_HDEL, jedis, key);
                logger.debug("Delete from cache, key=" + key + ", fields="
                             + Arrays.toString(fields));
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_HDEL,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling hdel, key=" + key + ", fields="
                                   + Arrays.toString(fields) + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return count;
    }

    /**
     * Returns how many members were newly added, so members already in the set count zero. Unlike
     * srem, the members are encoded inside the try, so a serializer error goes through
     * handleException.
     */
    @Override
    public <T> long sadd(String key, T... members) {
        long count = 0;
        if (enableRedis && StringUtils.isNotEmpty(key) && ArrayUtils.isNotEmpty(members)) {
            ShardedJedis jedis = null;
            try {
                byte[][] byteMembers = new byte[members.length][];
                for (int i = 0; i < members.length; i++) {
                    byteMembers[i] = rawValue(members[i]);
                }
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SADD);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SADD, 1);
                }
                count = jedis.sadd(SafeEncoder.encode(key), byteMembers);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SADD,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SADD, jedis, key);
                logger.debug("Put in cache, key=" + key + ", value=" + Arrays.toString(members));
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SADD,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling sadd, key=" + key + ", members="
                                   + Arrays.toString(members) + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return count;
    }

    /**
     * Returns null, not an empty set, when the set is missing or empty, and also when skipped or a
     * failure is suppressed.
     */
    @Override
    public <T> Set<T> smembers(String key) {
        Set<T> members = null;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SMEMBERS);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SMEMBERS, 1);
                }
                Set<byte[]> ret = jedis.smembers(SafeEncoder.encode(key));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SMEMBERS,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SMEMBERS, jedis, key);
                // Decoding runs inside the try but after countSuccess, so a decoding failure still
                // reaches handleException while the connection, whose reply was already read, goes
                // back to the pool as healthy.
                if (CollectionUtils.isNotEmpty(ret)) {
                    members = new HashSet<T>(ret.size());
                    for (byte[] bytes : ret) {
                        members.add(decodeValue(bytes));
                    }
                }
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SMEMBERS,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling smembers, key=" + key + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return members;
    }

    /**
     * The member is encoded with the value serializer, so it matches only if it encodes to the
     * same bytes as a stored member.
     */
    @Override
    public <T> boolean sismember(String key, T member) {
        boolean isMember = false;
        if (enableRedis && StringUtils.isNotEmpty(key)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SISMEMBER);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SISMEMBER, 1);
                }
                isMember = jedis.sismember(SafeEncoder.encode(key), rawValue(member));
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SISMEMBER,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SISMEMBER, jedis, key);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SISMEMBER,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling sismember, key=" + key + ", member="
                                   + member + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return isMember;
    }

    /**
     * Returns how many of the given members were present and removed; the members are encoded
     * before a connection is taken.
     */
    @Override
    public <T> long srem(String key, T... members) {
        long count = 0;
        if (enableRedis && StringUtils.isNotEmpty(key) && ArrayUtils.isNotEmpty(members)) {
            byte[][] byteMembers = new byte[members.length][];
            for (int i = 0; i < members.length; i++) {
                byteMembers[i] = rawValue(members[i]);
            }
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SREM);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SREM, 1);
                }
                count = jedis.srem(SafeEncoder.encode(key), byteMembers);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SREM,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SREM, jedis, key);
            }
            catch (Throwable e) {//NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SREM,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling srem, key=" + key + ", members="
                                   + Arrays.toString(members) + '.');
            }
            finally {
                returnJedis(jedis);
            }
        }
        return count;
    }

    /**
     * Unlike the other single-key methods, the counter methods do not reject an empty key and hand
     * the key to Jedis as a String instead of encoding it here. Redis treats a missing key as 0,
     * so the first incr returns 1; a stored value that is not an integer makes Redis reply with an
     * error, which goes to handleException.
     */
    @Override
    public Long incr(String key) {
        Long result = null;
        if (!enableRedis) {
            return result;
        }
        ShardedJedis jedis = null;
        try {
            jedis = client.getShardedJedis();
            countRequest(OPERATE_TYPE_INCR);
            if (metricsFlag) {
                serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_INCR, 1);
            }
            // The counter is changed on the server in one command, so concurrent callers each get
            // a distinct result.
            result = jedis.incr(key);
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_INCR,
                                            Result.SUCCEEDED);
            }
            countSuccess(OPERATE_TYPE_INCR, jedis, key);
        }
        catch (Throwable e) {//NOSONAR
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_INCR, Result.FAILED);
            }
            handleException(e, "Error happened when calling incr, key=" + key + '.');
        }
        finally {
            returnJedis(jedis);
        }
        // Null only when disabled or when a failure was suppressed.
        return result;
    }

    /**
     * Mirror of incr; on a missing key the first call returns -1.
     */
    @Override
    public Long decr(String key) {
        Long result = null;
        if (!enableRedis) {
            return result;
        }
        ShardedJedis jedis = null;
        try {
            jedis = client.getShardedJedis();
            countRequest(OPERATE_TYPE_DECR);
            if (metricsFlag) {
                serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_DECR, 1);
            }
            result = jedis.decr(key);
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DECR,
                                            Result.SUCCEEDED);
            }
            countSuccess(OPERATE_TYPE_DECR, jedis, key);
        }
        catch (Throwable e) { //NOSONAR
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DECR, Result.FAILED);
            }
            handleException(e, "Error happened when calling decr, key=" + key + '.');
        }
        finally {
            returnJedis(jedis);
        }
        return result;
    }

    /**
     * Adds the increment on the server; for example, a counter at 1 becomes 6 after incrBy(key,
     * 5), and a negative increment lowers it.
     */
    @Override
    public Long incrBy(String key, long increment) {
        Long result = null;
        if (!enableRedis) {
            return result;
        }
        ShardedJedis jedis = null;
        try {
            jedis = client.getShardedJedis();
            countRequest(OPERATE_TYPE_INCRBY);
            if (metricsFlag) {
                serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_INCRBY, 1);
            }
            result = jedis.incrBy(key, increment);
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_INCRBY,
                                            Result.SUCCEEDED);
            }
            countSuccess(OPERATE_TYPE_INCRBY, jedis, key);
        }
        catch (Throwable e) { //NOSONAR
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_INCRBY,
                                            Result.FAILED);
            }
            handleException(e, "Error happened when calling incrBy, key=" + key + ",increment="
                               + increment + '.');
        }
        finally {
            returnJedis(jedis);
        }
        return result;
    }

    /**
     * Subtracts the decrement; continuing the example, 6 becomes 4 after decrBy(key, 2).
     */
    @Override
    public Long decrBy(String key, long decrement) {
        Long result = null;
        if (!enableRedis) {
            return result;
        }
        ShardedJedis jedis = null;
        try {
            jedis = client.getShardedJedis();
            countRequest(OPERATE_TYPE_DECRBY);
            if (metricsFlag) {
                serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_DECRBY, 1);
            }
            result = jedis.decrBy(key, decrement);
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DECRBY,
                                            Result.SUCCEEDED);
            }
            countSuccess(OPERATE_TYPE_DECRBY, jedis, key);
        }
        catch (Throwable e) {//NOSONAR
            if (metricsFlag) {
                serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DECRBY,
                                            Result.FAILED);
            }
            handleException(e, "Error happened when calling decrBy, key=" + key + ",decrement="
                               + decrement + '.');

        }
        finally {
            returnJedis(jedis);
        }
        return result;
    }

    /**
     * Sends all GETs through one pipeline and returns their values in the same order as keyList,
     * with null where a key has no value. Returns an empty list when disabled, when the input is
     * empty, or when a failure is suppressed.
     */
    public <T> List<T> batchGet(List<String> keyList) {
        List<T> templateList = new ArrayList<T>(keyList.size());
        if (enableRedis && CollectionUtils.isNotEmpty(keyList)) {
            int size = keyList.size();
            List<byte[]> byteList = new ArrayList<byte[]>(size);
            // Each Response can be read only after sync, so the responses are collected first and
            // unpacked afterwards.
            List<Response<byte[]>> responseList = new ArrayList<Response<byte[]>>(size);
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_GET);
                if (metricsFlag) {
                    // The metrics call is given the number of keys instead of 1, so one timed call
                    // covers the whole batch.
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_GET,
                                                  keyList.size());
                }
                ShardedJedisPipeline shardedJedisPipeline = jedis.pipelined();
                for (String key : keyList) {
                    responseList.add(shardedJedisPipeline.get(SafeEncoder.encode(key)));
                }
                // Sends the queued commands and reads every reply; until it returns, none of the
                // responses hold a value.
                shardedJedisPipeline.sync();
                for (int i = 0; i < size; i++) {
                    byteList.add(responseList.get(i).get());
                }
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_GET,
                                                Result.SUCCEEDED);
                }
                // Uses the overload without a key, since a batch has no single key whose shard
                // could be named.
                countSuccess(OPERATE_TYPE_GET);
                logger.debug("found in cache, key=" + keyList + ",byteList="
                             + byteList.toString());
                int keySize = keyList.size();
                int valueSize = byteList.size();
                // Returning null here skips the result list but still runs the finally block, and
                // the connection goes back as healthy because countSuccess has already run.
                if (keySize != valueSize) {
                    logger.error("found in cache but keysize=" + keySize + ",valueSize="
                                 + valueSize);
                    return null;
                }
                // Null replies are kept as null entries instead of being decoded, so positions
                // stay aligned with keyList.
                for (byte[] bs : byteList) {
                    if (bs != null) {
                        templateList.add(this.<T> decodeValue(bs));
                    }
                    else {
                        templateList.add(null);
                    }
                }
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_GET,
                                                Result.FAILED);
                }
                // With suppression on, whatever was decoded before the failure is returned,
                // possibly a partial list.
                handleException(e, "Error happened when calling getByList, key=" + keyList);
            }
            finally {
                returnJedis(jedis);
            }
        }
        return templateList;
    }

    /**
     * Encodes each item's object into its data field, changing the caller's CacheItems, then
     * writes all of them without expiry through one pipeline. Per-key replies are not examined, so
     * success means only that sync completed without an exception.
     */
    public <T> void batchSet(List<CacheItem<T>> cache) {
        if (enableRedis && CollectionUtils.isNotEmpty(cache)) {
            for (CacheItem<T> cacheItem : cache) {
                // Encoding runs before a connection is taken and outside the try, so a serializer
                // failure escapes directly.
                cacheItem.setData(rawValue(cacheItem.getObject()));
            }
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SET);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SET, cache
                            .size());
                }
                // The SETs are only queued here; sync below sends them and reads the replies.
                ShardedJedisPipeline shardedJedisPipeline = jedis.pipelined();
                for (CacheItem<T> cacheItem : cache) {
                    shardedJedisPipeline.set(SafeEncoder.encode(cacheItem.getKey()),
                                             cacheItem.getData());
                }
                shardedJedisPipeline.sync();
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SET,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SET);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SET,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling setByList, key=" + cache);
            }
            finally {
                returnJedis(jedis);
            }
        }
    }

    /**
     * Deletes all keys through one pipeline, passing them as Strings without the SafeEncoder step;
     * the reply counts are discarded, so the caller does not learn which keys existed.
     */
    public <T> void batchDelete(List<String> keyList) {
        if (enableRedis && CollectionUtils.isNotEmpty(keyList)) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_DEL);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_DEL,
                                                  keyList.size());
                }
                ShardedJedisPipeline shardedJedisPipeline = jedis.pipelined();
                for (String key : keyList) {
                    shardedJedisPipeline.del(key);
                }
                shardedJedisPipeline.sync();
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DEL,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_DEL);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_DEL,
                                                Result.FAILED);
                }
                handleException(e, "Error happened when calling deleteByList, key=" + keyList);
            }
            finally {
                returnJedis(jedis);
            }
        }
    }

    /**
     * Loads the script on the one shard the key maps to and returns its SHA1 digest; evalsha must
     * be given a key that maps to the same shard to find the script. Failures are logged and
     * always end in JedisDataException, regardless of throwRedisException.
     */
    @Override
    public String scriptLoad(String key, String script) {
        String result = null;
        if (enableRedis) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_SCRIPTLOAD);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_SCRIPTLOAD, 1);
                }
                // getShard picks the Jedis of the key's shard, so the script is not loaded on any
                // other shard.
                Jedis jedisClient = jedis.getShard(key);
                result = jedisClient.scriptLoad(script);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SCRIPTLOAD,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_SCRIPTLOAD, jedis, key);
            }
            catch (Throwable e) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_SCRIPTLOAD,
                                                Result.FAILED);
                }
                logger.error("error when scriptLoad.", e);
                // Callers see a Jedis exception type here, not CacheException, and the connection
                // is still released by finally.
                throw new JedisDataException(e);
            }
            finally {
                returnJedis(jedis);
            }
        }
        return result;
    }

    /**
     * Runs a script loaded by scriptLoad on the shard chosen by key. Errors, including an unknown
     * SHA1 on that shard, are always rethrown as JedisDataException without logging and without
     * consulting throwRedisException.
     */
    @Override
    public Object evalsha(String sha1, String key, String... params) {
        Object result = null;
        if (enableRedis) {
            ShardedJedis jedis = null;
            try {
                jedis = client.getShardedJedis();
                countRequest(OPERATE_TYPE_EVALSHA);
                if (metricsFlag) {
                    serviceMetricsFramework.start(SERVICE_TYPE_REDIS, OPERATE_TYPE_EVALSHA, 1);
                }
                Jedis jedisClient = jedis.getShard(key);
                // numKeys is 0, so every params entry reaches the script as an argument and the
                // routing key itself is not passed to it.
                result = jedisClient.evalsha(sha1, 0, params);
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_EVALSHA,
                                                Result.SUCCEEDED);
                }
                countSuccess(OPERATE_TYPE_EVALSHA, jedis, key);
            }
            catch (Throwable t) { //NOSONAR
                if (metricsFlag) {
                    serviceMetricsFramework.end(SERVICE_TYPE_REDIS, OPERATE_TYPE_EVALSHA,
                                                Result.FAILED);
                }
                throw new JedisDataException(t);
            }
            finally {
                returnJedis(jedis);
            }
        }
        return result;
    }

    /**
     * Lists the host and port of each server the cluster reports, in its order; on a suppressed
     * failure it returns whatever was collected before the error.
     */
    @Override
    public List<ServerInfo> getServerInfo() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        List<HostAndPort> haps = null;
        try {
            haps = client.getAllRedis();

            for (HostAndPort hap : haps) {
                ServerInfo server = new ServerInfo();
                server.setHost(hap.getHost());
                server.setPort(hap.getPort());
                servers.add(server);
            }
        }
        catch (Throwable e) {//NOSONAR
            handleException(e, "Error happened when calling getServerInfo");
        }
        return servers;
    }

    @Override
    public String getCheckedComp() {
        // The bean name identifies this cache to the status checker.
        return beanName;
    }

    /**
     * One line per shard, named "redis host:port" (the status tool takes a report that starts with
     * its server's address for an error): reachable when it answers PING.
     */
    @Override
    public List<Triple<String, Boolean, String>> checkAppConnections() {
        // Opens a new direct connection per server instead of borrowing from the pool, so the
        // check does not depend on the pool's state; try-with-resources closes each one.
        List<Triple<String, Boolean, String>> result = new ArrayList<Triple<String, Boolean, String>>();
        for (HostAndPort hap : client.getAllRedis()) {
            String name = SERVICE_TYPE_REDIS + ' ' + hap;
            try (Jedis jedis = new Jedis(hap.getHost(), hap.getPort())) {
                // Any reply other than PONG counts as unreachable with a null message, while an
                // exception records false with its message.
                result.add(Triple.of(name, "PONG".equals(jedis.ping()), (String) null));
            }
            catch (Throwable e) { //NOSONAR
                result.add(Triple.of(name, false, e.getMessage()));
            }
        }
        return result;
    }

    /**
     * The pool of the shards' connections, with the limits of its JedisPoolConfig.
     */
    @Override
    public List<ConnectionPoolMonitorResponse> getConnPoolMonitorResponse() {
        // Limits come from the configured JedisPoolConfig and live counts from the pool at this
        // moment; the report is a single entry named after the bean.
        Pool<? extends ShardedJedis> pool = client.getShardedJedisPool();
        ConnectionPoolMonitorResponse rsp = new ConnectionPoolMonitorResponse();
        rsp.setConnectionPoolName(beanName);
        rsp.setMaxTotal(jedisPoolConfig.getMaxTotal());
        rsp.setMaxIdle(jedisPoolConfig.getMaxIdle());
        rsp.setMinIdle(jedisPoolConfig.getMinIdle());
        rsp.setMaxWait(jedisPoolConfig.getMaxWaitMillis());
        rsp.setCurrentActive(pool.getNumActive());
        rsp.setCurrentIdle(pool.getNumIdle());
        rsp.setCurrentWait(pool.getNumWaiters());
        return Collections.singletonList(rsp);
    }

    @Override
    public void setBeanName(String beanName) {
        // The Spring bean name labels both the status check and the pool report.
        this.beanName = beanName;
    }

    public void setJedisPoolConfig(JedisPoolConfig jedisPoolConfig) {
        this.jedisPoolConfig = jedisPoolConfig;
    }

    public JedisPoolConfig getJedisPoolConfig() {
        return jedisPoolConfig;
    }

    /**
     * Serializes a value with the configured value serializer.
     *
     * @param value the value
     */
    protected <T> byte[] rawValue(T value) {
        // Used for values and set members only; keys and hash field names go through SafeEncoder
        // instead.
        return valueSerializer.encode(value);
    }

    @SuppressWarnings("unchecked")
    protected <T> T decodeValue(byte[] rawValue) {
        return (T) valueSerializer.decode(rawValue);
    }

    /**
     * With suppression on, only the message is logged at warn level, without the cause's stack
     * trace, and the caller continues with its default result; otherwise the cause is wrapped in
     * CacheException.
     */
    private void handleException(Throwable t, String errorMsg) {
        if (!throwRedisException) {
            logger.warn(errorMsg);
        }
        else {
            throw new CacheException(errorMsg, t);
        }
    }

    /**
     * Counts the request for the KPI log and names the call for the slow-call alarm.
     */
    private void countRequest(String operateType) {
        // The method name set here is read by the slow-call mark, so it must be set before the
        // command is sent.
        RedisStatisticFacade.INSTANCE.addRequestNum(operateType);
        JedisInvokeContextMark.setMethod(operateType);
    }

    /**
     * Counts the success for the KPI log. The end of the call for the slow-call alarm is marked by
     * the pipeline's sync, or by the overload below.
     */
    private void countSuccess(String operateType) {
        // Setting the flag here is what makes returnJedis hand the connection back as healthy.
        RedisStatisticFacade.INSTANCE.addSuccessfulRspNum(operateType);
        CALL_SUCCEEDED.set(Boolean.TRUE);
    }

    /**
     * As countSuccess, and names the shard of the key for the slow-call alarm.
     */
    private void countSuccess(String operateType, ShardedJedis jedis, String key) {
        // getShardInfo finds the shard the key hashes to, so the slow-call record names the server
        // that served the command.
        JedisShardInfo shard = jedis.getShardInfo(key);
        JedisInvokeContextMark.transEnd(operateType, shard.getHost(), shard.getPort(), key);
        countSuccess(operateType);
    }

    /**
     * The null check is needed because getShardedJedis() can throw before the local variable is
     * assigned, and the finally blocks still call this method. A call that did not reach
     * countSuccess may have left replies unread, so its connection is not reused.
     */
    public void returnJedis(ShardedJedis jedis) {
        if (jedis != null) {
            // The flag is static and thread-local, so it is shared by every instance used on the
            // same thread and must be cleared after each call.
            if (Boolean.TRUE.equals(CALL_SUCCEEDED.get())) {
                client.returnShardedJedis(jedis);
            }
            else {
                client.returnBrokenShardedJedis(jedis);
            }
        }
        // Cleared on every path, including a null connection, so a flag left by one call cannot
        // mark the next call on the same thread as successful.
        CALL_SUCCEEDED.remove();
    }

    public CacheCoder<Object> getValueSerializer() {
        return valueSerializer;
    }

    public void setValueSerializer(CacheCoder<Object> valueSerializer) {
        // Replacing the coder changes how every later read decodes entries, including those
        // written under the previous coder.
        this.valueSerializer = valueSerializer;
    }

    public String getConnectUrls() {
        return connectUrls;
    }

    public void setConnectUrls(String connectUrls) {
        // Takes effect only at the next init; reload sets it and rebuilds the cluster in one step.
        this.connectUrls = connectUrls;
    }

    public boolean isEnableRedis() {
        return enableRedis;
    }

    public void setEnableRedis(boolean enableRedis) {
        // Read at the start of each data operation, so switching it off makes later calls return
        // their defaults without touching Redis.
        this.enableRedis = enableRedis;
    }

    public boolean isThrowRedisException() {
        return throwRedisException;
    }

    public void setThrowRedisException(boolean throwRedisException) {
        // Read in handleException at failure time; scriptLoad and evalsha do not consult it.
        this.throwRedisException = throwRedisException;
    }

    /**
     * set service metrics framework if service metrics enable.
     * metricsFlag changed from false to true.
     */
    public void setServiceMetricsFramework(ServiceMetricsFramework serviceMetricsFramework) {
        // A null argument leaves metrics off; metricsFlag guards every metrics call so the
        // framework is never used while unset, and no setter turns it back off.
        if (null != serviceMetricsFramework) {
            this.serviceMetricsFramework = serviceMetricsFramework;
            this.metricsFlag = true;
        }
    }
}
