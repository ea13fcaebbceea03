/*
 * Contract for a pooled Redis client over a list of nodes. Callers run initCluster once, borrow
 * with getShardedJedis, give each client back through returnShardedJedis or
 * returnBrokenShardedJedis, and finish with destroyCluster.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool;

import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.exceptions.JedisClusterException;
import redis.clients.util.Pool;

/**
 * redis的集群模式，目前支持的方式是主从和哨兵<br/>
 */

public interface JedisClientCluster {

	/**
	 * 初始化参数接口
	 * 
	 * @param redisUrl
	 * @param poolConfig
	 * @throws JedisClusterException
	 */
	public abstract void initCluster(String redisUrl,
			GenericObjectPoolConfig poolConfig) throws JedisClusterException;

	/**
	 * 释放集群客户端
	 */
	public abstract void destroyCluster();

	/**
	 * 获取分片
	 * 
	 * @return
	 */
	public abstract ShardedJedis getShardedJedis();

	/**
	 * 回收sharded客户端
	 * 
	 * @param shardedJedis
	 */
	public abstract void returnShardedJedis(ShardedJedis shardedJedis);

	/**
	 * 回收调用失败的sharded客户端，其连接不再复用
	 * 
	 * @param shardedJedis
	 */
	public abstract void returnBrokenShardedJedis(ShardedJedis shardedJedis);

	/**
	 * Gives access to the underlying pool object for callers that need more than borrow and
	 * return.
	 */
	public abstract Pool<? extends ShardedJedis> getShardedJedisPool();

	/**
	 * 获取所有的redis的服务ip
	 * 
	 * @return
	 */
	public abstract List<HostAndPort> getAllRedis();

}
