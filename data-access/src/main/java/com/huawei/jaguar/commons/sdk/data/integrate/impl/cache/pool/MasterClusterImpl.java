/*
 * Builds a ShardedJedisPoolWithBlacklist with one shard for each "|"-separated address and sets
 * its check and timeout parameters. Borrow and return go straight to that pool, and returned
 * clients are cast to ShardedJedisWithBlacklist. getAllRedis parses the stored URL again.
 * destroyCluster nulls the pool, so every pool call then throws NullPointerException until
 * initCluster runs again.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist.ShardedJedisPoolWithBlacklist;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist.ShardedJedisWithBlacklist;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.ShardedJedis;
import redis.clients.util.Pool;

/**
 * 
 * 主备模式的连接池<br/>
 */
public class MasterClusterImpl implements JedisClientCluster {

	/**
	 * Null before initCluster and after destroyCluster.
	 */
	private ShardedJedisPoolWithBlacklist shardedJedisPool = null;

	/**
	 * Kept only so getAllRedis can list the configured addresses.
	 */
	private String redisUrl = null;

	JedisPoolConfig poolConfig = null;

	/**
	 * 初始化集群
	 * 
	 * @param redisUrl
	 * @param poolConfig
	 */

	@Override
	public void initCluster(String redisUrl, GenericObjectPoolConfig poolConfig) {

		// A malformed entry throws here, before any field changes, so an earlier setup stays
		// intact.
		List<JedisShardInfo> jedisNodes = buildNodes(redisUrl);
		this.redisUrl = redisUrl;
		// Takes the config as given; unlike SentinelClusterImpl, it does not need a
		// JedisPoolConfig.
		shardedJedisPool = new ShardedJedisPoolWithBlacklist(poolConfig,
				jedisNodes);

		// 定时检查更新时间间隔
		shardedJedisPool.setCheckIntervalMills(1000L);
		// 消息超时时间（毫秒）
		shardedJedisPool.setMessageTimeoutMillis(1000L);
		// 消息超时次数
		shardedJedisPool.setMessageTimeoutTimes(5);
		// Left null for a plain pool config, which the pool takes with default call timeouts.
		this.poolConfig = poolConfig instanceof JedisPoolConfig ? (JedisPoolConfig) poolConfig : null;
	}

	/**
	 * 释放集群
	 */
	@Override
	public void destroyCluster() {
		// A second destroy, or a destroy before init, throws NullPointerException.
		shardedJedisPool.destroy();
		shardedJedisPool = null;
	}

	/**
	 * 获取分片
	 * 
	 * @return
	 */

	@Override
	public ShardedJedis getShardedJedis() {
		return shardedJedisPool.getResource();
	}

	/**
	 * 释放客户端连接
	 * 
	 * @param shardedJedis
	 */

	@Override
	public void returnShardedJedis(ShardedJedis shardedJedis) {
		// If a normal return throws, the client goes back as broken so its connection is not
		// reused. A client from another pool fails the cast in both branches.
		try {
			shardedJedisPool
					.returnResource((ShardedJedisWithBlacklist) shardedJedis);
		} catch (Throwable e) {
			shardedJedisPool
					.returnBrokenResource((ShardedJedisWithBlacklist) shardedJedis);
		}

	}

	@Override
	public void returnBrokenShardedJedis(ShardedJedis shardedJedis) {
		shardedJedisPool
				.returnBrokenResource((ShardedJedisWithBlacklist) shardedJedis);
	}

	/**
	 * 通过集合的信息创建redis的节点拓扑
	 * 
	 * @param hosts
	 * @return
	 */
	private List<JedisShardInfo> buildNodes(final String hosts) {

		// A blank URL gives an empty list. Entries are not de-duplicated here, so a repeated
		// address becomes a repeated shard. An entry without ":" or with a non-numeric port
		// throws.
		List<JedisShardInfo> nodes = new ArrayList<JedisShardInfo>(10);
		if (StringUtils.isNotBlank(hosts)) {
			String hostArray[] = hosts.split("\\|");
			for (String host : hostArray) {
				String[] ipAndPort = host.split(":");
				// Protocol.DEFAULT_TIMEOUT (2000) is the connection timeout in milliseconds for each shard.
				JedisShardInfo jedisShardInfo = new JedisShardInfo(ipAndPort[0],
						Integer.valueOf(ipAndPort[1]).intValue(), Protocol.DEFAULT_TIMEOUT);
				nodes.add(jedisShardInfo);
			}
		}

		return nodes;
	}

	/**
	 * 获取分片连接池
	 * 
	 * @return
	 */
	@Override
	public Pool<? extends ShardedJedis> getShardedJedisPool() {
		return shardedJedisPool;
	}

	/**
	 * 获取所有的redis
	 * 
	 * @return
	 */
	@Override
	public List<HostAndPort> getAllRedis() {
		// Empty before initCluster. Each invalid entry adds a null, and duplicates are kept.
		List<HostAndPort> result = new ArrayList<HostAndPort>();
		if (redisUrl != null) {
			String hostArray[] = redisUrl.split("\\|");
			for (String host : hostArray) {
				HostAndPort hap = JedisClientClusterUtil.toHostAndPort(host);
				result.add(hap);
			}
		}
		return result;
	}

	public JedisPoolConfig getPoolConfig() {
		return poolConfig;
	}

	public void setPoolConfig(JedisPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
	}

}
