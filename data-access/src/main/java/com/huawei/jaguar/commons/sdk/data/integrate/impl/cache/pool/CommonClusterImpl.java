/*
 * Builds the real Redis pool lazily and forwards every call to it. initCluster probes the
 * addresses in the URL to find the mode, creates either a SentinelClusterImpl or a
 * MasterClusterImpl, and initialises it. Every later call except destroyCluster throws
 * RuntimeException until initCluster has assigned a delegate.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool;

import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.exceptions.JedisClusterException;
import redis.clients.util.Pool;

/**
 * 连接池封装<br/>
 */
public class CommonClusterImpl implements JedisClientCluster {
	private static final Logger logger = LoggerFactory
			.getLogger(CommonClusterImpl.class);

	/**
	 * Delegate chosen by initCluster; stays null until then and is not cleared by destroyCluster.
	 */
	private JedisClientCluster clientCluster = null;

	/**
	 * 初始化接口
	 * 
	 * @param redisUrl
	 * @param poolConfig
	 * @throws JedisClusterException
	 */

	@Override
	public void initCluster(String redisUrl, GenericObjectPoolConfig poolConfig)
			throws JedisClusterException {

		logger.info("init param:" + redisUrl);
		// 根据url集合地址判断当前的集合核心（redis或者sentinel）
		int mode = JedisClientClusterUtil.getRedisMode(redisUrl);
		logger.info("mode:" + mode);

		// getRedisMode returns only SENTINEL_CLUSTER or REDIS_CLUSTER, or throws for a mixed list,
		// so the else branch always means REDIS_CLUSTER.
		if (mode == JedisClientClusterUtil.SENTINEL_CLUSTER) {
			// 哨兵模式
			clientCluster = new SentinelClusterImpl();
		} else {
			// 主从模式
			clientCluster = new MasterClusterImpl();
		}

		// The delegate is assigned before its own init runs. If this call throws, the field is
		// already non-null, so later calls reach the delegate instead of the "hasn't inited"
		// exception.
		clientCluster.initCluster(redisUrl, poolConfig);

	}

	/**
	 * 停止接口，暂停封装的类里的对象
	 */
	@Override
	public void destroyCluster() {
		// Before initCluster this does nothing.
		if (clientCluster != null) {
			clientCluster.destroyCluster();
		}
	}

	/**
	 * 获取分片
	 * 
	 * @return shardedJedis
	 */

	@Override
	public ShardedJedis getShardedJedis() {
		// The same guard is used by every forwarding method, so callers get a clear message
		// instead of a NullPointerException.
		if (clientCluster == null) {
			throw new RuntimeException(
					"The clientCluster object hasn't inited! ");
		}
		return clientCluster.getShardedJedis();
	}

	/**
	 * 回收分片
	 * 
	 * @param shardedJedis
	 */

	@Override
	public void returnShardedJedis(ShardedJedis shardedJedis) {
		if (clientCluster == null) {
			throw new RuntimeException(
					"The clientCluster object hasn't inited! ");
		}
		clientCluster.returnShardedJedis(shardedJedis);
	}

	@Override
	public void returnBrokenShardedJedis(ShardedJedis shardedJedis) {
		if (clientCluster == null) {
			throw new RuntimeException(
					"The clientCluster object hasn't inited! ");
		}
		clientCluster.returnBrokenShardedJedis(shardedJedis);
	}

	/**
	 * 获取分片连接池
	 * 
	 * @return 连接池
	 */
	@Override
	public Pool<? extends ShardedJedis> getShardedJedisPool() {
		if (clientCluster == null) {
			throw new RuntimeException(
					"The clientCluster object hasn't inited! ");
		}
		return clientCluster.getShardedJedisPool();
	}

	@Override
	public List<HostAndPort> getAllRedis() {

		if (clientCluster == null) {
			throw new RuntimeException(
					"The clientCluster object hasn't inited! ");
		}
		return clientCluster.getAllRedis();
	}
}
