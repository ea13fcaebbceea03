/*
 * Builds a Jedis sharded pool whose shards are the masters listed by the sentinels, then keeps it
 * current. One daemon thread per sentinel subscribes to +switch-master and rebuilds the pool when
 * a master's address changes. The masters map is the shared state. initShards, switchMaster and
 * getCurrentHostMaster all synchronize on the pool instance. The constructor reads every sentinel
 * and builds the pool before starting any listener, so listeners only ever update a pool that
 * already exists.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.sentinel;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeContextMark;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.JedisClientClusterUtil;
import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist.ShardedJedisPoolWithBlacklist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.pool2.PooledObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.util.Hashing;
import redis.clients.util.Pool;

/**
 * Sharded pool over the masters that the given sentinels watch: one shard per master, named and
 * ordered by master name so that a key keeps its shard, and moved to the new address when a
 * sentinel announces +switch-master.
 */
public class ShardedJedisSentinelPool extends Pool<ShardedJedis> {
	private static final Logger logger = LoggerFactory.getLogger(ShardedJedisSentinelPool.class);

	private final JedisPoolConfig poolConfig;

	/**
	 * Master name to its current address, sorted by name.
	 */
	private final Map<String, HostAndPort> masters = new TreeMap<String, HostAndPort>();

	private final List<MasterListener> listeners = new ArrayList<MasterListener>();

	/**
	 * @param urls sentinels as ip:port|ip:port
	 */
	public ShardedJedisSentinelPool(String urls, JedisPoolConfig poolConfig) {
		this.poolConfig = poolConfig;
		for (String url : urls.split("\\|")) {
			HostAndPort sentinel = JedisClientClusterUtil.toHostAndPort(url);
			// putAll merges the sentinels' answers by master name. If two sentinels report the
			// same master, the later one in the URL list sets its address.
			masters.putAll(readMasters(sentinel));
			listeners.add(new MasterListener(sentinel));
		}
		initShards();
		for (MasterListener listener : listeners) {
			listener.start();
		}
	}

	public synchronized List<HostAndPort> getCurrentHostMaster() {
		return new ArrayList<HostAndPort>(masters.values());
	}

	@Override
	public ShardedJedis getResource() {
		JedisInvokeContextMark.conStart();
		ShardedJedis jedis = super.getResource();
		JedisInvokeContextMark.conEnd();
		return jedis;
	}

	@Override
	public void returnResource(ShardedJedis resource) {
		// a failure, e.g. from a pool that a master switch has replaced since, makes
		// SentinelClusterImpl return it broken
		ShardedJedisPoolWithBlacklist.alarmIfTimeout(poolConfig);
		returnResourceObject(resource);
	}

	@Override
	public void returnBrokenResource(ShardedJedis resource) {
		ShardedJedisPoolWithBlacklist.alarmIfTimeout(poolConfig);
		try {
			// If the pool refuses the broken resource, its connections are closed directly
			// instead.
			returnBrokenResourceObject(resource);
		} catch (JedisException e) {
			resource.disconnect();
		}
	}

	@Override
	public void destroy() {
		// Listeners stop first, so no master switch can rebuild the pool while it is being
		// destroyed.
		for (MasterListener listener : listeners) {
			listener.shutdown();
		}
		super.destroy();
	}

	private static Map<String, HostAndPort> readMasters(HostAndPort sentinel) {
		Map<String, HostAndPort> result = new TreeMap<String, HostAndPort>();
		Jedis jedis = new Jedis(sentinel.getHost(), sentinel.getPort());
		try {
			// Each entry from SENTINEL MASTERS carries name, ip and port as strings, and the port
			// is parsed to an int here.
			for (Map<String, String> master : jedis.sentinelMasters()) {
				result.put(master.get("name"),
						new HostAndPort(master.get("ip"), Integer.parseInt(master.get("port"))));
			}
		} finally {
			jedis.close();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private synchronized void initShards() {
		List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
		// masters is a TreeMap, so shards are added in master-name order.
		for (Map.Entry<String, HostAndPort> master : masters.entrySet()) {
			shards.add(new JedisShardInfo(master.getValue().getHost(), master.getValue().getPort(),
					master.getKey()));
		}
		logger.info("Sharded sentinel pool on masters " + masters);
		// the blacklist pool's instances, left without a blacklist, record each call's keys
		initPool(poolConfig, (PooledObjectFactory) new ShardedJedisPoolWithBlacklist.ShardedJedisFactoryWithBlacklist(
				ShardedJedisPoolWithBlacklist.addTimeOut(poolConfig, shards), Hashing.MURMUR_HASH, null));
	}

	private synchronized void switchMaster(String name, HostAndPort address) {
		// Only a known master whose address actually changed triggers a rebuild. Unknown names and
		// repeated announcements, such as the same switch heard from several sentinels, are
		// ignored.
		if (masters.containsKey(name) && !address.equals(masters.get(name))) {
			masters.put(name, address);
			// Rebuilds the whole pool with the new address in place of the old one.
			initShards();
		}
	}

	private class MasterListener extends Thread {
		private final HostAndPort sentinel;
		private volatile boolean running = true;
		private volatile Jedis jedis;

		MasterListener(HostAndPort sentinel) {
			super("sentinel-listener-" + sentinel);
			this.sentinel = sentinel;
			setDaemon(true);
		}

		@Override
		public void run() {
			// Loops until shutdown: each pass opens a fresh connection and blocks in subscribe
			// until that connection fails or is disconnected.
			while (running) {
				try {
					jedis = new Jedis(sentinel.getHost(), sentinel.getPort());
					jedis.subscribe(new JedisPubSub() {
						@Override
						public void onSubscribe(String channel, int subscribedChannels) {
							// catch up with any switch made before this subscription
							for (Map.Entry<String, HostAndPort> master : readMasters(sentinel).entrySet()) {
								switchMaster(master.getKey(), master.getValue());
							}
						}

						@Override
						public void onMessage(String channel, String message) {
							// <master name> <old ip> <old port> <new ip> <new port>
							String[] parts = message.split(" ");
							// Example: "m1 h1 6379 h2 6380" splits into five parts, and parts[3]
							// and parts[4] move m1 to h2:6380. Messages with any other number of
							// fields are skipped.
							if (parts.length == 5) {
								switchMaster(parts[0], new HostAndPort(parts[3], Integer.parseInt(parts[4])));
							}
						}
					}, "+switch-master");
				} catch (Exception e) {
					// After shutdown, the disconnect surfaces here as an exception. running is
					// then false, so the loop ends without waiting.
					if (running) {
						logger.warn("Lost sentinel " + sentinel + ", subscribing again in 5s.", e);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException ie) {
							// An interrupt during the wait ends the thread.
							return;
						}
					}
				}
			}
		}

		void shutdown() {
			running = false;
			// Disconnecting breaks the blocking subscribe, so run returns to the loop and sees
			// running is false.
			if (jedis != null) {
				jedis.disconnect();
			}
		}
	}
}
