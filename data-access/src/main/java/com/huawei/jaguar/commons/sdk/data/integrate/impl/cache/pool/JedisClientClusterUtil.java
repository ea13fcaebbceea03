/*
 * Decides whether a "|"-separated list of host:port addresses names only sentinel nodes or only
 * plain Redis nodes, and offers helpers to parse, validate and ping single addresses. getRedisMode
 * splits the URL, removes duplicates, connects once to each address to ask for sentinel info, then
 * requires all answers to agree.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisClusterException;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 客户端辅助工具<br/>
 */
public class JedisClientClusterUtil {

	/**
	 * REDIS集群模式
	 */
	public final static int REDIS_CLUSTER = 0;
	/**
	 * SENTINEL_CLUSTER集群模式
	 */
	public final static int SENTINEL_CLUSTER = 1;

	/**
	 * 判断redis的类型。<br/>
	 * 
	 * @param redisUrl
	 * @return
	 * @throws JedisClusterException
	 */
	public static int getRedisMode(String redisUrl)
			throws JedisClusterException {
		// Opens a live connection to every distinct address. An entry without exactly one colon,
		// or an unreachable node, throws JedisException from here.
		Map<String, String> redisMap = parseRedisUrl(redisUrl);
		return checkConsistent(redisMap);

	}

	/**
	 * 把URL进行分割<br/>
	 * 
	 * @param redisUrl
	 * @return
	 */
	private static Map<String, String> parseRedisUrl(String redisUrl) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		// For example "h1:6379|h1:6379|h2:6379" splits into three entries, and refineURLs leaves
		// two, so each node is probed only once.
		String hostArray[] = redisUrl.split("\\|");
		hostArray = refineURLs(hostArray);
		for (String host : hostArray) {
			if (JedisClientClusterUtil.isSentinelNode(host)) {
				rtnMap.put(host, "Sentinel");
			} else {
				rtnMap.put(host, "Redis");
			}
		}
		return rtnMap;
	}

	/**
	 * URL整理（去重）<br/>
	 * 
	 * @param urls
	 * @return
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ITA_INEFFICIENT_TO_ARRAY", justification = "此处屏蔽findbugs检查")
	private static String[] refineURLs(String[] urls) {
		// The HashSet drops repeated strings but also loses the original order, which the returned
		// map does not depend on.
		Set<String> sets = new HashSet<String>(Arrays.asList(urls));
		return sets.toArray(new String[0]);
	}

	/**
	 * redis集群一致性检查<br/>
	 * 
	 * @param clusterNode
	 * @return
	 * @throws JedisClusterException
	 */
	private static int checkConsistent(Map<String, String> clusterNode)
			throws JedisClusterException {
		int scount = 0;
		int rcount = 0;
		Collection<String> nodes = clusterNode.values();
		for (String node : nodes) {
			if ("Sentinel".equals(node)) {
				scount++;
			} else {
				rcount++;
			}
		}
		// Each node must be of one kind. With two sentinel nodes and one Redis node, scount is 2,
		// rcount is 1, size is 3, and neither test passes, so the exception is thrown.
		if (scount == clusterNode.size()) {
			return SENTINEL_CLUSTER;
		}
		if (rcount == clusterNode.size()) {
			return REDIS_CLUSTER;
		}
		throw new JedisClusterException(
				"The redisUrl is not consistent . Result is :" + clusterNode);
	}

	/**
	 * 判断是否是sentinel模式<br/>
	 * 
	 * @param url
	 * @return
	 * @throws JedisException
	 */
	private static boolean isSentinelNode(String url) throws JedisException {

		// url不是ip:port的格式时抛出异常
		String ipAndPort[] = url.split("\\:");
		// A bare host, or any value with more than one colon, fails here before any connection is
		// tried.
		if (ipAndPort.length != 2) {
			throw new JedisException("The url should be ip:port. input"
					+ " parameter is :" + url);
		}
		return isSentinelNode(ipAndPort[0], ipAndPort[1]);
	}

	/**
	 * 判断是否是sentinel模式<br/>
	 * 
	 * @param ip
	 * @param port
	 * @return
	 */
	private static boolean isSentinelNode(String ip, String port) {

		boolean result = false;
		Jedis jedis = null;
		String sentinelInfo = null;
		try {
			// A non-numeric port raises NumberFormatException here. The catch turns it into the
			// same "timed out" JedisException.
			jedis = new Jedis(ip, Integer.parseInt(port));
			sentinelInfo = jedis.info("Sentinel");
		} catch (Exception e) {
			throw new JedisException("The jedis connect timed out . redis address :"
					+ ip + ":" + port);
		} finally {
			// The probe connection is closed on both success and failure.
			if (null != jedis) {
				jedis.close();
			}
		}

		// The node counts as a sentinel only when the sentinel info reply is non-empty.
		if (sentinelInfo != null && sentinelInfo.length() > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取端口号<br/>
	 * 
	 * @param portString
	 * @return
	 */
	public static int getPort(String portString) {
		try {
			return Integer.parseInt(portString);
		} catch (NumberFormatException e) {
			// Returns 0 for an unparsable port. checkIP therefore also rejects a literal port "0".
			return 0;
		}
	}

	/**
	 * 把ip地址和radis地址转成hostAndPort<br/>
	 * 
	 * @param ip
	 * @return
	 */
	public static HostAndPort toHostAndPort(String ip) {
		// Returns null for invalid input. MasterClusterImpl.getAllRedis adds that null to its list
		// unchanged.
		if (!checkIP(ip)) {
			return null;
		}
		String[] ipAndPort = ip.split("\\:");
		String host = ipAndPort[0];
		int port = Integer.parseInt(ipAndPort[1]);
		return new HostAndPort(host, port);

	}

	/**
	 * 检查ip地址是否正确<br/>
	 * 
	 * @param ip
	 * @return
	 */
	public static boolean checkIP(String ip) {
		// Checks only the shape of the value: two parts and a port that parses to a non-zero int.
		// The host is not checked, and "h:-1" passes.
		if (ip == null || "".equals(ip)) {
			return false;
		}
		String[] ipAndPort = ip.split(":");

		if (ipAndPort.length != 2) {
			return false;
		}

		int redisPort = JedisClientClusterUtil.getPort(ipAndPort[1]);
		if (redisPort == 0) {
			return false;
		}

		return true;
	}

	/**
	 * 查询某个节点的状态
	 * 
	 * @param redisIP
	 * @param redisPort
	 * @return
	 */
	public static boolean getLatestStatus(String redisIP, int redisPort) {
		boolean latestStatus = true;
		Jedis jedis = null;
		try {
			jedis = new Jedis(redisIP, redisPort);
			// Returns true only when the node answers PONG. Any other reply or any exception gives
			// false.
			if (!StringUtils.equals(jedis.ping(), "PONG")) {
				latestStatus = false;
			}
			jedis.quit();
		} catch (Exception e) {
			latestStatus = false;
			return latestStatus;
		} finally {
			if (null != jedis) {
				jedis.close();
			}
		}
		return latestStatus;
	}

}
