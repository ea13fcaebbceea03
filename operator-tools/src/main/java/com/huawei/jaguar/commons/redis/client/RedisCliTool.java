/*
 * Command-line tool that looks up one key in Redis and prints its value. main registers the -m,
 * -k, -s and -h options, requires -m, -k and -s, resolves -s into candidate hosts (replacing
 * Sentinel addresses with the masters they report), and dispatches on the module name. The payment
 * module reads values as plain strings, while upm and tag pass the key and the -s text to
 * implementations loaded by class name. Any other module reads raw bytes, tries to decode them,
 * and follows an address named in an error message. Hosts are tried in order until one succeeds,
 * and only the last host reports a missing key.
 */
package com.huawei.jaguar.commons.redis.client;

import com.alibaba.fastjson.JSON;
import com.google.common.annotations.VisibleForTesting;
import com.huawei.soa.foundation.compress.EncodedBuffer;
import com.huawei.soa.foundation.compress.impl.RedisViewToolTranscoder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang.math.NumberUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;

/**
 *              Redis的命令行工具类
 * 
 */
public class RedisCliTool {

    /**
     * 自定义模块名称
     */
    private static String COMPNAME = "";

    /**
     * 组件
     */
    private static Options options = new Options();

    /**
     * [注册功能]<br>
     * 
     *
     */
    private static void setOptions() {

        // m: modulename
        options.addOption("m", true, "modulename, include: " + COMPNAME);
        // k need to check key
        options.addOption("k", true, "Need to check the key");
        // h: help
        options.addOption("h", false, "print this infomation.");

        // s: redis address
        options.addOption("s", true, "Sets the server address, format ip:port");
    }

    /**
     * 判断命令的输入是否正确
     * 
     * @param cmd
     *            命令行
     * @return
     */
    @VisibleForTesting
    static boolean checkInputParam(CommandLine cmd) {
        // Passing -h, or leaving out -m, -k or -s, fails the check and main prints the help text;
        // the first test also catches a command line with no recognised options.
        if (cmd.getOptions().length < 1) {
            return false;
        }

        if (cmd.hasOption("h")) {
            return false;
        }

        if (!cmd.hasOption("m")) {
            return false;
        }

        if (!cmd.hasOption("k")) {
            return false;
        }

        if (!cmd.hasOption("s")) {
            return false;
        }

        return true;
    }

    /**
     * [工具打印出错时]<br>
     * 
     *
     */
    @VisibleForTesting
    static void printHelpExample() {
        // Uses the shared options, so it lists entries only after setOptions has run, which main
        // does before parsing.
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(" redisview -m modulename -K key" + System.getProperty("line.separator")
                + "e.g. redisview -m upm -k key", options);
    }

    /**
     * [功能描述]<br> 查询key所对应的value值
     * 
     * @param key
     * @param host
     * @param flag
     *            whether this is the last host to try
     * @return
     */

    @VisibleForTesting
    static boolean printValue(String key, String host, boolean flag) {

        // host must be ip:port; a port that is not a whole number becomes 0 through
        // NumberUtils.toInt, and text without ":" raises ArrayIndexOutOfBoundsException before any
        // connection is made.
        String ip = host.split(":")[0];
        int port = NumberUtils.toInt(host.split(":")[1]);
        Jedis jedis = null;

        // On an error whose message contains a dotted IPv4 address not yet tried, the query is
        // retried at that address. The port is the text after the first ":" in the message, so
        // "... <ip>:6380" retries on 6380. Each pass opens a new connection, and finally closes it.
        Set<String> tried = new HashSet<String>();
        // The set starts with the first address so an error pointing back to it is not retried,
        // which limits the passes to the number of distinct addresses.
        tried.add(ip + ":" + port);
        while (true) {
            jedis = new Jedis(ip, port);
            try {

                String type = jedis.type(key);

                // A missing key returns false on every host but the last, so the caller moves on;
                // on the last host it prints that the key does not exist and returns true.
                if ("none".equals(type)) {
                    return typeNone(key, flag);
                } else {
                    queryJedis(key, jedis, type);
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());

                // retry against the node address named in the error message
                Pattern p = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
                Matcher m = p.matcher(e.getMessage());
                if (m.find() && tried.add(m.group() + ":" + e.getMessage().split(":")[1])) {
                    ip = m.group();
                    port = Integer.parseInt(e.getMessage().split(":")[1]);
                    continue;

                } else {
                    if (flag) {
                        System.out.println("Please check the input is correct");
                    }
                    // Errors with no new address in the message end this host's attempt; the hint
                    // is printed only for the last host.
                    return false;
                }

            } finally {
                if (null != jedis) {
                    jedis.close();
                }
            }

            // Reached only after a successful read, ending the loop so that the method returns
            // true.
            break;
        }

        return true;
    }

    /**
     * jedis查询
     * @param key
     * @param jedis
     * @param type
     */
    private static void queryJedis(String key, Jedis jedis, String type) {
        // Types other than these five, such as a stream, print nothing, yet printValue still
        // reports success.
        if ("string".equals(type)) {
            typeString(key, jedis);
        } else if ("list".equals(type)) {
            typeList(key, jedis);
        } else if ("set".equals(type)) {
            typeSet(key, jedis);
        } else if ("zset".equals(type)) {
            typeZset(key, jedis);
        } else if ("hash".equals(type)) {
            typeHash(key, jedis);
        }
    }

    /**
     * key不存在时
     * @param key
     * @param flag
     * @return flag
     */
    private static boolean typeNone(String key, boolean flag) {
        if (flag) {
            System.out.println(key + " does not exist");
            return true;
        }

        return false;
    }

    /**
     * 字符串类型
     * @param key
     * @param jedis
     */
    private static void typeString(String key, Jedis jedis) {
        // When decode gives null the raw bytes are printed as text in the default charset;
        // otherwise the decoded object is printed in its JSON form.
        byte[] bs = jedis.get(key.getBytes());
        Object obj = decode(bs);
        if (null != obj) {
            System.out.println(JSON.toJSON(obj));
        } else {
            System.out.println(new String(bs));
        }
    }

    /**
     * 链表（链表）类型
     * @param key
     * @param jedis
     */
    private static void typeList(String key, Jedis jedis) {
        // The range 0 to -1 covers the whole list, printed in list order with the same
        // decode-or-raw rule.
        List<byte[]> list = jedis.lrange(key.getBytes(), 0, -1);

        for (byte[] bs : list) {
            Object object = decode(bs);
            if (null != object) {
                System.out.println(JSON.toJSON(object));
            } else {
                System.out.println(new String(bs));
            }
        }
    }

    /**
     * 集合（sets）
     * @param key
     * @param jedis
     */
    private static void typeSet(String key, Jedis jedis) {
        // Set members come back in no fixed order.
        Set<byte[]> set = jedis.smembers(key.getBytes());
        for (byte[] bs : set) {
            Object object = decode(bs);
            if (null != object) {
                System.out.println(JSON.toJSON(object));
            } else {
                System.out.println(new String(bs));
            }
        }
    }

    /**
     * zset（sorted set）： 有序集合
     * @param key
     * @param jedis
     */
    private static void typeZset(String key, Jedis jedis) {
        // zrange returns members only, in ascending score order; scores are not printed.
        Set<byte[]> set = jedis.zrange(key.getBytes(), 0, -1);
        for (byte[] bs : set) {
            Object object = decode(bs);
            if (null != object) {
                System.out.println(JSON.toJSON(object));
            } else {
                System.out.println(new String(bs));
            }
        }
    }

    /**
     * hash（redis hash）：哈希类型
     * @param key
     * @param jedis
     */
    private static void typeHash(String key, Jedis jedis) {
        // Each field is printed as raw text and each value with the decode-or-raw rule; no order
        // is imposed on the fields.
        Map<byte[], byte[]> map = jedis.hgetAll(key.getBytes());

        Set<Map.Entry<byte[], byte[]>> set = map.entrySet();
        Iterator<Map.Entry<byte[], byte[]>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<byte[], byte[]> entry = it.next();
            System.out.println("key: " + new String(entry.getKey()));
            Object object = decode(entry.getValue());
            if (null != object) {
                System.out.println("value: " + JSON.toJSON(object));
            } else {
                System.out.println("value: " + new String(entry.getValue()));
            }
        }
    }

    /**
     * 查询payment模块key所对应的value值
     * 
     * @param key
     * @param host
     * @param flag whether this is the last host to try
     * @return
     */
    @VisibleForTesting
    static boolean paymentPrintValue(String key, String host, boolean flag) {

        // Unlike printValue, values are read through String commands with no decoding and no
        // redirect retry; a sorted set matches no branch, prints nothing and still returns true.
        String ip = host.split(":")[0];
        int port = NumberUtils.toInt(host.split(":")[1]);

        Jedis jedis = new Jedis(ip, port);
        try {
            String type = jedis.type(key);

            if ("none".equals(type)) {
                // The connection is closed on every return path: here, after printing, and in the
                // catch.
                jedis.close();

                return typeNone(key, flag);
            }

            if ("string".equals(type)) {
                System.out.println(jedis.get(key));
            } else if ("list".equals(type)) {
                List<String> list = jedis.lrange(key, 0, -1);
                for (String str : list) {
                    System.out.println(str);
                }
            } else if ("set".equals(type)) {
                Set<String> set = jedis.smembers(key);
                for (String str : set) {
                    System.out.println(str);
                }
            } else if ("hash".equals(type)) {
                Map<String, String> map = jedis.hgetAll(key);
                Set<Map.Entry<String, String>> set = map.entrySet();
                Iterator<Map.Entry<String, String>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    System.out.println("key: " + entry.getKey());
                    System.out.println("value: " + entry.getValue());
                }
            }

            jedis.close();
            return true;
        } catch (Exception e) {
            // A failing host ends its attempt, so the caller tries the next one.
            jedis.close();
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * 反序列化
     * 
     * @param bytes
     *            二进制格式数据
     * @return
     */
    @VisibleForTesting
    static Object decode(byte[] bytes) {

        // Callers treat a null result as not decodable and print the raw bytes instead.
        RedisViewToolTranscoder transcoder = new RedisViewToolTranscoder();
        EncodedBuffer buffer = new EncodedBuffer(0, bytes);
        return transcoder.decode(buffer);
    }

    /**
     * main()
     * @param args
     */
    public static void main(String[] args) {
        try {
            COMPNAME = args.length > 0 ? args[args.length - 1] : "";

            setOptions();
            CommandLineParser parser = new PosixParser();
            CommandLine cmd = parser.parse(options, args);
            if (!checkInputParam(cmd)) {
                printHelpExample();
                return;
            }

            String k = cmd.getOptionValue("k");
            String s = cmd.getOptionValue("s");
            String m = cmd.getOptionValue("m");
            // Address resolution runs for every module, so each -s address is contacted for mode
            // detection even for upm and tag, which then receive the unresolved -s text; a
            // JedisException from it is not caught here.
            String[] hosts = getMasterNodeList(s);

            // Module names are compared ignoring case; any name other than payment, upm or tag
            // takes the decoding path.
            if ("payment".equalsIgnoreCase(m)) {
                queryPayment(k, hosts);
            } else if ("upm".equalsIgnoreCase(m)) {
                queryUpm(k, s);
            } else if ("tag".equalsIgnoreCase(m)) {
                queryTag(k, s);
            } else {
                queryOther(k, hosts);
            }

        } catch (ParseException e) {
            printHelpExample();
        }
    }

    /**
     * 其他查询
     * @param k
     * @param hosts
     */
    private static void queryOther(String k, String[] hosts) {
        boolean querySuccess;
        // flag is true only for the last index, so with three hosts only the third may report a
        // missing key; the loop stops at the first true result.
        for (int i = 0; i < hosts.length; i++) {
            boolean flag = false;
            if (i == hosts.length - 1) {
                flag = true;
            }
            querySuccess = printValue(k, hosts[i].trim(), flag);

            if (querySuccess) {
                break;
            }
        }
    }

    /**
     * 取得主节点连接
     * @param s
     * @return
     */
    private static String[] getMasterNodeList(String s) {

        // 如果有哨兵 判断拿到主节点的list
        String[] hosts = s.replace("|", ",").split(",");
        // Mode detection needs "|" separators while the host list accepts both, so "a:1,b:2" and
        // "a:1|b:2" give the same hosts.
        int mode = JedisClientClusterUtil.getRedisMode(s.replace(",", "|"));
        if (mode == JedisClientClusterUtil.SENTINEL_CLUSTER) {

            Set<String> realhosts = new HashSet<String>();

            for (String host : hosts) {
                HostAndPort hap = JedisClientClusterUtil.toHostAndPort(host);
                Jedis jedis = new Jedis(hap.getHost(), hap.getPort());

                List<Map<String, String>> masters = jedis.sentinelMasters();
                for (int i = 0; i < masters.size(); i++) {
                    Map<String, String> master = masters.get(i);
                    String masterIP = master.get("ip");
                    String masterPort = master.get("port");
                    realhosts.add(masterIP + ":" + masterPort);
                }

                jedis.close();
            }

            // Plain Redis addresses are returned as split, duplicates included; with Sentinels the
            // list is replaced by the master set in no fixed order.
            hosts = new String[realhosts.size()];
            hosts = realhosts.toArray(hosts);
        }

        return hosts;
    }

    /**
     * UPM查询
     * @param k
     * @param s
     */
    private static void queryUpm(String k, String s) {
        try {
            // The class is found by name at run time, so it must be on the classpath and have an
            // accessible no-argument constructor; if it is missing, the exception text is printed
            // and nothing else happens.
            Class clazz = Class.forName("com.huawei.up.cache.CacheViewSerivceImpl");
            IUpmRedisView newInstance = (IUpmRedisView) clazz.newInstance();
            // The upm implementation receives the addresses with "|" turned into ",", while tag
            // receives -s unchanged.
            String str = newInstance.upmPrintCacheVlaue(k, s.replace("|", ","));
            System.out.println(str);
        } catch (InstantiationException e) {
            System.out.println(e.toString());
        } catch (IllegalAccessException e) {
            System.out.println(e.toString());
        } catch (ClassNotFoundException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Tag标记查询
     * @param k
     * @param s
     */
    private static void queryTag(String k, String s) {
        try {
            // Loaded the same way as in queryUpm; a class that does not implement ITagRedisView
            // fails the cast with a ClassCastException, which is not caught.
            Class clazz = Class.forName("com.huawei.jaguar.tag.cache.redisview.TagCacheViewSerivceImpl");
            ITagRedisView newInstance = (ITagRedisView) clazz.newInstance();
            String str = newInstance.tagPrintCacheVlaue(k, s);
            System.out.println(str);
        } catch (InstantiationException e) {
            System.out.println(e.toString());
        } catch (IllegalAccessException e) {
            System.out.println(e.toString());
        } catch (ClassNotFoundException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * 帐务查询
     * @param k
     * @param hosts
     */
    private static void queryPayment(String k, String[] hosts) {
        boolean querySuccess;
        // Same host order and last-host flag as queryOther, but through paymentPrintValue, which
        // never follows redirects.
        for (int i = 0; i < hosts.length; i++) {
            boolean flag = false;
            if (i == hosts.length - 1) {
                flag = true;
            }
            querySuccess = paymentPrintValue(k, hosts[i].trim(), flag);
            if (querySuccess) {
                break;
            }
        }
    }
}
