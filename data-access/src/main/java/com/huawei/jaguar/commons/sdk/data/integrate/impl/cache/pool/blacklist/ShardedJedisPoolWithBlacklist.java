/*
 * Commons-pool of ShardedJedisWithBlacklist instances that shares one blacklist checklist across
 * every instance it lends. The constructor applies the pool config's connect and read timeouts to
 * the shard list and hands that list to the factory, which builds each instance over those shards.
 * getResource points each borrowed instance back at this pool, so its shard lookups reach
 * checkInBlackList. Each return path that gets a non-null resource first runs alarmIfTimeout to
 * close the call's invoke context. The check interval and ping limits are delegated to the shared
 * checklist, so a change affects all borrowed instances at once.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeAlarm;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeContext;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeContextMark;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Protocol;
import redis.clients.util.Hashing;
import redis.clients.util.Pool;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BAD_PRACTICE", justification="此处屏蔽findbugs检查")
public class ShardedJedisPoolWithBlacklist extends Pool<ShardedJedisWithBlacklist> {
    private static final Logger logger = LoggerFactory.getLogger(ShardedJedisPoolWithBlacklist.class);

    private final ShardedJedisChecklistForBlacklist shardedJedisChecklistForBlacklist;

    /**
     * Passed to the slow-call alarm on each return; the constructor always gives it a non-null
     * value.
     */
    JedisPoolConfig poolConfig = null;

    public ShardedJedisPoolWithBlacklist(final GenericObjectPoolConfig poolConfig,
                                         List<JedisShardInfo> shards) {
        this(poolConfig, shards, Hashing.MURMUR_HASH);
    }

    public ShardedJedisPoolWithBlacklist(final GenericObjectPoolConfig poolConfig,
                                         List<JedisShardInfo> shards, Hashing algo) {
        this(poolConfig, shards, algo, null);
    }

    public ShardedJedisPoolWithBlacklist(final GenericObjectPoolConfig poolConfig,
                                         List<JedisShardInfo> shards, Pattern keyTagPattern) {
        this(poolConfig, shards, Hashing.MURMUR_HASH, keyTagPattern);
    }

    public ShardedJedisPoolWithBlacklist(final GenericObjectPoolConfig poolConfig,
                                         List<JedisShardInfo> shards, Hashing algo,
                                         Pattern keyTagPattern) {
        super(poolConfig, new ShardedJedisPoolWithBlacklist.ShardedJedisFactoryWithBlacklist(addTimeOut(poolConfig ,shards), algo,
                keyTagPattern));
        // Built from the same shard objects, but its lookups use host and port only, so the
        // timeouts set above play no part in them.
        shardedJedisChecklistForBlacklist = new ShardedJedisChecklistForBlacklist(shards);
        // A plain pool config takes the default call timeouts of the slow-call alarm.
        this.poolConfig = poolConfig instanceof JedisPoolConfig ? (JedisPoolConfig) poolConfig
                : new JedisPoolConfig();
    }

    /**
     * 按连接池配置为各分片设置连接超时和读超时，取不到时使用默认值2000
     */
    public static List<JedisShardInfo> addTimeOut(GenericObjectPoolConfig poolConfig , List<JedisShardInfo> shards) {

        List<JedisShardInfo> shardinfos = new ArrayList<JedisShardInfo>();
        int connectionTimeout = Protocol.DEFAULT_TIMEOUT;
        int soTimeout = Protocol.DEFAULT_TIMEOUT;
        try {
            // A plain GenericObjectPoolConfig fails this cast and a null config throws here too;
            // both cases are caught and both timeouts keep Protocol.DEFAULT_TIMEOUT.
            connectionTimeout = ((JedisPoolConfig)poolConfig).getConnectionTimeout();
            soTimeout = ((JedisPoolConfig)poolConfig).getSoTimeout();
        }catch ( Throwable e) {
            logger.info("get timeout config error ! ");
        }

        // The given shard objects are changed in place; the returned list holds those same
        // instances in the same order.
        for(JedisShardInfo shard : shards) {
            shard.setConnectionTimeout(connectionTimeout);
            shard.setSoTimeout(soTimeout);
            shardinfos.add(shard);
        }
        return shardinfos;
    }

    @Override
    public ShardedJedisWithBlacklist getResource() {
        JedisInvokeContextMark.conStart();
        ShardedJedisWithBlacklist jedis = super.getResource();
        // Set on every borrow because the factory creates instances without a reference to this
        // pool.
        jedis.setDataSource(this);
        JedisInvokeContextMark.conEnd();
        return jedis;
    }

    @Override
    public void returnBrokenResource(ShardedJedisWithBlacklist resource) {
        if (resource != null) {
            // A null resource is ignored entirely, so its invoke context is not removed here.
            alarmIfTimeout(poolConfig);
            returnBrokenResourceObject(resource);
        }
    }

    /**
     * If returnResource throws, for example in resetState, the instance goes back as broken. The
     * first alarmIfTimeout has already removed the context, so the second finds none and raises no
     * second alarm.
     */
    public void returnShardedJedis(ShardedJedisWithBlacklist resource){
        try{
            returnResource(resource);
        }catch (Throwable e){
            returnBrokenResource(resource);
        }
    }

    @Override
    public void returnResource(ShardedJedisWithBlacklist resource) {
        if (resource != null) {
            alarmIfTimeout(poolConfig);
            // Resets each shard's state before the instance can be lent again.
            resource.resetState();
            returnResourceObject(resource);
        }
    }

    /**
     * Ends the call's context, in this pool and in the sentinel pool: it is removed on every
     * return, whether or not an alarm fires.
     */
    public static void alarmIfTimeout(JedisPoolConfig poolConfig) {
        // The context is removed before the timeout test, so it is gone even when isTimeout or the
        // alarm throws.
        JedisInvokeContext context = JedisInvokeContextMark.removeContext();
        if(context != null) {
            if (JedisInvokeAlarm.isTimeout(context, poolConfig)) {
                JedisInvokeAlarm.timeoutAlarm(context);
            }
        }
    }

    public long getCheckIntervalMills() {
        return shardedJedisChecklistForBlacklist.getCheckIntervalMills();
    }

    public void setCheckIntervalMills(long checkIntervalMills) {
        shardedJedisChecklistForBlacklist.setCheckIntervalMills(checkIntervalMills);
    }

    public long getMessageTimeoutMillis() {
        return shardedJedisChecklistForBlacklist.getMessageTimeoutMillis();
    }

    public void setMessageTimeoutMillis(long messageTimeoutMillis) {
        shardedJedisChecklistForBlacklist.setMessageTimeoutMillis(messageTimeoutMillis);
    }

    public int getMessageTimeoutTimes() {
        return shardedJedisChecklistForBlacklist.getMessageTimeoutTimes();
    }

    public void setMessageTimeoutTimes(int messageTimeoutTimes) {
        shardedJedisChecklistForBlacklist.setMessageTimeoutTimes(messageTimeoutTimes);
    }

    public void checkInBlackList(Jedis jedis) {
        shardedJedisChecklistForBlacklist.checkInBlackList(jedis);
    }

    public void checkInBlackListWithoutPing(Jedis jedis) {
        shardedJedisChecklistForBlacklist.checkInBlackListWithoutPing(jedis);
    }
    /**
     * Creates instances over the timeout-adjusted shard list; validation always passes and
     * activate and passivate do nothing, so the pool never tests or resets an idle instance.
     */
    public static class ShardedJedisFactoryWithBlacklist implements
            PooledObjectFactory<ShardedJedisWithBlacklist> {
        private List<JedisShardInfo> shards;
        private Hashing algo;
        private Pattern keyTagPattern;

        public ShardedJedisFactoryWithBlacklist(List<JedisShardInfo> shards, Hashing algo,
                                                Pattern keyTagPattern) {
            this.shards = shards;
            this.algo = algo;
            this.keyTagPattern = keyTagPattern;
        }

        public PooledObject<ShardedJedisWithBlacklist> makeObject() throws Exception {
            ShardedJedisWithBlacklist jedis = new ShardedJedisWithBlacklist(shards, algo, keyTagPattern);
            return new DefaultPooledObject<ShardedJedisWithBlacklist>(jedis);
        }

        public void destroyObject(PooledObject<ShardedJedisWithBlacklist> pooledShardedJedis)
                throws Exception {
            final ShardedJedisWithBlacklist shardedJedis = pooledShardedJedis.getObject();
            // Each shard gets QUIT and then a disconnect; errors from either are swallowed so one
            // dead shard does not stop the others from closing.
            for (Jedis jedis : shardedJedis.getAllShards()) {
                try {
                    try {
                        jedis.quit();
                    } catch (Exception ignore) {

                    }
                    jedis.disconnect();
                } catch (Exception ignore) {

                }
            }
        }

        public boolean validateObject(PooledObject<ShardedJedisWithBlacklist> pooledShardedJedis) {
            return true;
        }

        public void activateObject(PooledObject<ShardedJedisWithBlacklist> p) throws Exception {

        }

        public void passivateObject(PooledObject<ShardedJedisWithBlacklist> p) throws Exception {

        }
    }
}
