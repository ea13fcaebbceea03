/*
 * Routes each key to its shard, records the key in the invoke context and runs one of the pool's
 * two blacklist checks before returning the shard, so a rejected shard surfaces as
 * JedisConnectionException from the lookup. Pipelines created here use the same lookups through
 * ShardedJedisPipelineWithBlacklist.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeContextMark;

import java.util.List;
import java.util.regex.Pattern;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;
import redis.clients.util.Hashing;
import redis.clients.util.SafeEncoder;

/**
 * ShardedJedis whose shard lookups record the key for the slow-call alarm and pass through the
 * pool's blacklist checks. ShardedJedisPoolWithBlacklist.getResource sets the data source; the
 * sentinel pool sets none and so keeps no blacklist.
 */
public class ShardedJedisWithBlacklist extends ShardedJedis {

    /**
     * Null until a pool lends this instance; while it is null, both checks are skipped.
     */
    private ShardedJedisPoolWithBlacklist dataSourceWithBlacklist = null;

    public ShardedJedisWithBlacklist(List<JedisShardInfo> shards) {
        super(shards);
    }

    public ShardedJedisWithBlacklist(List<JedisShardInfo> shards, Hashing algo) {
        super(shards, algo);
    }

    public ShardedJedisWithBlacklist(List<JedisShardInfo> shards, Pattern keyTagPattern) {
        super(shards, keyTagPattern);
    }

    public ShardedJedisWithBlacklist(List<JedisShardInfo> shards, Hashing algo,
                                     Pattern keyTagPattern) {
        super(shards, algo, keyTagPattern);
    }

    public void setDataSource(ShardedJedisPoolWithBlacklist shardedJedisPoolWithBlacklist) {
        this.dataSourceWithBlacklist = shardedJedisPoolWithBlacklist;
    }

    @Override
    public void close() {
        // Pool-owned instances go back to the pool, as broken when a shard's connection broke;
        // standalone ones are disconnected.
        if (dataSourceWithBlacklist != null) {
            // One broken shard connection is enough to return the whole instance as broken.
            for (Jedis jedis : getAllShards()) {
                if (jedis.getClient().isBroken()) {
                    dataSourceWithBlacklist.returnBrokenResource(this);
                    return;
                }
            }
            dataSourceWithBlacklist.returnResource(this);
        } else {
            disconnect();
        }
    }
    @Override
    public Jedis getShard(byte[] key){
        // The key is recorded before routing, so the alarm context holds it even when the
        // blacklist check throws.
        JedisInvokeContextMark.addKey(SafeEncoder.encode(key));
        Jedis jedis = super.getShard(key);
        checkInBlackList(jedis);
        return jedis;
    }
    @Override
    public Jedis getShard(String key) {
        JedisInvokeContextMark.addKey(key);
        Jedis jedis = super.getShard(key);
        checkInBlackList(jedis);
        return jedis;
    }

    /**
     * Checks only the stored flag and never pings; the pipeline uses this once it has queued
     * responses on the shard connections.
     */
    public Jedis getShardWithoutCheck(byte[] key) {
        JedisInvokeContextMark.addKey(SafeEncoder.encode(key));
        Jedis jedis = super.getShard(key);
        checkInBlackListWithoutPing(jedis);
        return jedis;
    }

    public Jedis getShardWithoutCheck(String key){
        JedisInvokeContextMark.addKey(key);
        Jedis jedis = super.getShard(key);
        checkInBlackListWithoutPing(jedis);
        return jedis;
    }

    @Override
    public ShardedJedisPipeline pipelined() {
        // Replaces the base pipeline so every queued command is routed through this instance's
        // checked lookups.
        ShardedJedisPipelineWithBlacklist pipeline = new ShardedJedisPipelineWithBlacklist();
        pipeline.setShardedJedis(this);
        return pipeline;
    }

    private void checkInBlackList(Jedis jedis) {
        if (dataSourceWithBlacklist != null) {
            dataSourceWithBlacklist.checkInBlackList(jedis);
        }
    }

    private void checkInBlackListWithoutPing(Jedis jedis) {
        if (dataSourceWithBlacklist != null) {
            dataSourceWithBlacklist.checkInBlackListWithoutPing(jedis);
        }
    }
}
