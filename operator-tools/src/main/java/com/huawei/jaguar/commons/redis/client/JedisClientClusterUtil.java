/*
 * Works out whether a group of ip:port addresses are all Redis Sentinel nodes or all plain Redis
 * servers, and provides helpers that check ip:port text and ping a server. getRedisMode splits a
 * "|"-separated list, drops duplicate entries, connects to each address to read its Sentinel info
 * section, and then requires every address to agree. Bad formats and connection failures surface
 * as JedisException, and a mix of node kinds surfaces as JedisClusterException. The public helpers
 * are independent of one another and keep no state.
 */
package com.huawei.jaguar.commons.redis.client;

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

public class JedisClientClusterUtil {

    /**
     * Returned by getRedisMode when every address answers with an empty Sentinel info section.
     */
    public static final int REDIS_CLUSTER = 0;

    /**
     * Returned when every address reports Sentinel info, and also when the address list turns out
     * empty.
     */
    public static final int SENTINEL_CLUSTER = 1;

    /**
     * [获取Redis模式]<br>
     * 
     * @param redisUrl
     * @return
     * @throws JedisClusterException
     *
     */
    public static int getRedisMode(String redisUrl) throws JedisClusterException {
        Map<String, String> redisMap = parseRedisUrl(redisUrl);
        return checkConsistent(redisMap);
    }

    /**
     * [分析redis连接]<br>
     * 
     * @param redisUrl
     * @return
     *
     */
    private static Map<String, String> parseRedisUrl(String redisUrl) {
        Map<String, String> rtnMap = new HashMap<String, String>();
        // split drops trailing empty entries, so "a:1|" gives one host and "|" alone gives none,
        // which leads to an empty map.
        String[] hostArray = redisUrl.split("\\|");
        hostArray = refineURLs(hostArray);
        for (String host : hostArray) {
            if (isSentinelNode(host)) {
                rtnMap.put(host, "Sentinel");
            } else {
                rtnMap.put(host, "Redis");
            }
        }
        return rtnMap;
    }

    /**
     * 去除重复的URL地址
     * 
     * @param urls
     * @return
     *
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ITA_INEFFICIENT_TO_ARRAY", justification = "\u6b64\u5904\u5c4f\u853dfindbugs\u68c0\u67e5")
    private static String[] refineURLs(String[] urls) {
        // HashSet removes exact duplicates and keeps no order, so "a:1|b:2|a:1" gives two
        // addresses in no fixed order; " a:1" and "a:1" still count as different.
        Set<String> sets = new HashSet<String>(Arrays.asList(urls));
        return sets.toArray(new String[0]);
    }

    /**
     * [是否一致化判断]<br>
     * 
     * @param clusterNode
     * @return
     * @throws JedisClusterException
     *
     */
    private static int checkConsistent(Map<String, String> clusterNode) throws JedisClusterException {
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
        // An empty map gives 0 == 0 here and is reported as SENTINEL_CLUSTER; two Sentinel
        // addresses and one Redis address fail both tests and throw.
        if (scount == clusterNode.size()) {
            return SENTINEL_CLUSTER;
        } else if (rcount == clusterNode.size()) {
            return REDIS_CLUSTER;
        } else {
            throw new JedisClusterException("The redisUrl is not consistent . Result is :" + clusterNode);
        }
    }

    /**
     * Sentinel节点判定
     * 
     * @param url
     * @return
     * @throws JedisException
     *
     */
    private static boolean isSentinelNode(String url) throws JedisException {
        String[] host = url.split(":");
        if (host.length != 2) {
            throw new JedisException("The url should be ip:port. input parameter is :" + url);
        }
        return isSentinelNode(host[0], host[1]);
    }

    /**
     * Sentinel节点判定 单个指定
     * 
     * @param ip
     * @param port
     * @return
     *
     */
    private static boolean isSentinelNode(String ip, String port) {
        boolean result = false;
        Jedis jedis = null;
        String sentinelInfo = null;
        try {
            // Any failure, including NumberFormatException from a non-numeric port or a refused
            // connection, is reported as the same timed-out JedisException.
            jedis = new Jedis(ip, Integer.parseInt(port));
            sentinelInfo = jedis.info("Sentinel");
        } catch (Exception e) {
            throw new JedisException("The jedis connect timed out . redis address :" + ip + ":" + port);
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }

        // The reply is checked after the connection is closed; any non-empty Sentinel section
        // counts as a Sentinel node.
        if (sentinelInfo != null && sentinelInfo.length() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * [CHECK端口]<br>
     * 
     * @param strPort
     * @return
     *
     */
    public static int getPort(String strPort) {
        int redisPort = 0;
        try {
            // Text that does not parse as an int gives 0, the value checkIP treats as invalid;
            // "6379" gives 6379 and "63x9" gives 0.
            redisPort = Integer.parseInt(strPort);
        } catch (NumberFormatException ex) {
            redisPort = 0;
        }
        return redisPort;
    }

    /**
     * [格式化ip]<br>
     * 
     * @param ip
     * @return
     *
     */
    public static HostAndPort toHostAndPort(String ip) {
        // Returns null for text that checkIP rejects; once that check passes, the parseInt below
        // cannot fail because checkIP already parsed the same part.
        if (!JedisClientClusterUtil.checkIP(ip)) {
            return null;
        }
        String iap[] = ip.split(":");
        String host = iap[0];
        int port = Integer.parseInt(iap[1]);

        return new HostAndPort(host, port);
    }

    /**
     * [检查ip]<br>
     * 
     * @param ip
     * @return
     *
     */
    public static boolean checkIP(String ip) {
        boolean flag = true;
        if (ip == null || "".equals(ip)) {
            flag = false;
            return flag;
        }

        String[] ipAndPort = ip.split(":");
        if (ipAndPort.length != 2) {
            flag = false;
            return flag;
        }

        int redisPort = getPort(ipAndPort[1]);
        if (redisPort == 0) {
            flag = false;
            return flag;
        }
        return flag;
    }

    /**
     * [链接最新状态取得]<br>
     * 
     * @param redisIP
     * @param redisPort
     * @return
     *
     */
    public static boolean getLatestStatus(String redisIP, int redisPort) {
        boolean latestStatus = true;
        Jedis jedis = null;
        try {
            jedis = new Jedis(redisIP, redisPort);

            // Only an exact PONG reply counts as up; any exception, including a failed connect,
            // also gives false.
            if (!StringUtils.equals(jedis.ping(), "PONG")) {
                latestStatus = false;
            }
            // QUIT is sent only on the success path, while close in finally runs on every path.
            jedis.quit();
        } catch (Exception e) {
            latestStatus = false;
        } finally {
            if (null != jedis) {
                jedis.close();
            }
        }
        return latestStatus;
    }
}
