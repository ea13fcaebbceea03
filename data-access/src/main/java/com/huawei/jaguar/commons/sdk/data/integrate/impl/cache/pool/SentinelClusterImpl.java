/*
 * Hands the whole URL to a ShardedJedisSentinelPool and forwards borrow, return and destroy calls
 * to it. A failed normal return falls back to a broken return, so the connection is not reused.
 * getAllRedis reports the masters the sentinel pool currently tracks, not the configured
 * addresses.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.sentinel.ShardedJedisSentinelPool;

import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.ShardedJedis;
import redis.clients.util.Pool;

/**
 * 
 * 哨兵模式的连接池<br/>
 */
public class SentinelClusterImpl implements JedisClientCluster {

	/**
	 * Null before initCluster and after destroyCluster, so pool calls then throw
	 * NullPointerException.
	 */
	ShardedJedisSentinelPool shardedJedisSentinelPool = null;
	JedisPoolConfig poolConfig = null;

	/**
	 * 初始化集群
	 * 
	 * @param redisUrl
	 * @param poolConfig
	 */

	@Override
	public void initCluster(String redisUrl, GenericObjectPoolConfig poolConfig) {

		// The config must be a JedisPoolConfig. Any other GenericObjectPoolConfig throws
		// ClassCastException before either field changes.
		shardedJedisSentinelPool = new ShardedJedisSentinelPool(redisUrl,
				(JedisPoolConfig) poolConfig);
		this.poolConfig = (JedisPoolConfig) poolConfig;
	}

	/**
	 * 销毁集群对象
	 */
	@Override
	public void destroyCluster() {
		shardedJedisSentinelPool.destroy();
		shardedJedisSentinelPool = null;
	}

	/**
	 * 从集群中获取一个客户端
	 * 
	 * @return
	 */
	@Override
	public ShardedJedis getShardedJedis() {
		return shardedJedisSentinelPool.getResource();
	}

	/**
	 * 释放一个客户端
	 * 
	 * @param shardedJedis
	 */

	@Override
	public void returnShardedJedis(ShardedJedis shardedJedis) {
		try {
			shardedJedisSentinelPool.returnResource(shardedJedis);
		} catch (Throwable e) {
			shardedJedisSentinelPool.returnBrokenResource(shardedJedis);
		}
	}

	@Override
	public void returnBrokenShardedJedis(ShardedJedis shardedJedis) {
		shardedJedisSentinelPool.returnBrokenResource(shardedJedis);
	}

	/**
	 * 获取连接池
	 * 
	 * @return
	 */
	@Override
	public Pool<? extends ShardedJedis> getShardedJedisPool() {

		return shardedJedisSentinelPool;
	}

	/**
	 * 获取所有的host信息
	 * 
	 * @return
	 */
	@Override
	public List<HostAndPort> getAllRedis() {

		return shardedJedisSentinelPool.getCurrentHostMaster();
	}

	public JedisPoolConfig getPoolConfig() {
		return poolConfig;
	}

	public void setPoolConfig(JedisPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}

}
