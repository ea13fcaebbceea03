/*
 * Tracks, per shard host and port, whether a Redis shard is blacklisted. It pings the shard at
 * most once per check interval and counts consecutive failed pings. The constructor seeds one
 * record per shard, and every caller of the same instance shares these records; a host that was
 * not seeded is never checked or blacklisted. checkInBlackList refreshes the record with a ping
 * once the interval has passed, then rejects a blacklisted shard by disconnecting it and throwing
 * JedisConnectionException; checkInBlackListWithoutPing only reads the stored flag.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Client;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class ShardedJedisChecklistForBlacklist {
    /**
     * Keys compare by host and port only, so a key built from a live Client finds the record built
     * from its JedisShardInfo; entries are put only in the constructor.
     */
    private final Map<ShardInfoForBlacklist, CheckRecordForBlacklist> checkList = new ConcurrentHashMap<ShardInfoForBlacklist, CheckRecordForBlacklist>();

    /**
     * Minimum time between two pings of the same shard; with 2000, calls within two seconds of the
     * last check reuse the stored flag.
     */
    private volatile long checkIntervalMills = 2000;

    /**
     * A ping whose round trip reaches this many milliseconds counts as a failure, like an error or
     * a reply other than PONG.
     */
    private volatile long messageTimeoutMillis = 2000;

    /**
     * Consecutive failed checks needed to blacklist a shard; any value of 1 or less blacklists on
     * the first failure.
     */
    private volatile int messageTimeoutTimes = 5;

    public ShardedJedisChecklistForBlacklist(List<JedisShardInfo> shards){
        for(JedisShardInfo shardInfo:shards){
            checkList.put(getShardInfo(shardInfo), new ShardedJedisChecklistForBlacklist.CheckRecordForBlacklist());
        }
    }

    public long getCheckIntervalMills() {
        return checkIntervalMills;
    }

    public void setCheckIntervalMills(long checkIntervalMills) {
        this.checkIntervalMills = checkIntervalMills;
    }

    public long getMessageTimeoutMillis() {
        return messageTimeoutMillis;
    }

    public void setMessageTimeoutMillis(long messageTimeoutMillis) {
        this.messageTimeoutMillis = messageTimeoutMillis;
    }

    public int getMessageTimeoutTimes() {
        return messageTimeoutTimes;
    }

    public void setMessageTimeoutTimes(int messageTimeoutTimes) {
        this.messageTimeoutTimes = messageTimeoutTimes;
    }

    private ShardInfoForBlacklist getShardInfo(Client client) {
        return new ShardInfoForBlacklist(client.getHost(), client.getPort());
    }
    private ShardInfoForBlacklist getShardInfo(JedisShardInfo shardInfo) {
        return new ShardInfoForBlacklist(shardInfo.getHost(), shardInfo.getPort());
    }

    /**
     * Refreshing before reading the flag means a blacklisted shard is still pinged each interval,
     * so one timely ping takes it off the blacklist.
     */
    public void checkInBlackList(Jedis jedis) {
        refreshBlackList(jedis);
        Client client = jedis.getClient();
        if (isInBlacklist(client)) {
            // The connection is closed before throwing so the socket to the blacklisted shard is
            // not left open.
            client.disconnect();
            System.out.println(client.getHost() + ":" + client.getPort() + " is in blacklist!");
            throw new JedisConnectionException(client.getHost() + ":" + client.getPort() + " is in blacklist!");
        }
    }

    /**
     * Never pings, so a shard blacklisted here stays blacklisted until some checkInBlackList call
     * refreshes its record.
     */
    public void checkInBlackListWithoutPing(Jedis jedis) {
        Client client = jedis.getClient();
        if (isInBlacklist(client)) {
            client.disconnect();
            throw new JedisConnectionException(client.getHost() + ":" + client.getPort() + " is in blacklist!");
        }
    }

    private void refreshBlackList(Jedis jedis) {
        CheckRecordForBlacklist checkRecordForBlacklist = checkList.get(getShardInfo(jedis.getClient()));
        // A shard outside the seeded list has no record and is not pinged.
        if(checkRecordForBlacklist == null) return;

        long currentTimeMillis = System.currentTimeMillis();
        // Example: last check at 10000 and now 11500 gives 1500, below the default 2000, so no
        // ping is sent.
        long currentInterval = getMsgTimeDelayMillis(checkRecordForBlacklist.getLastCheckTimeMills(), currentTimeMillis);
        if(currentInterval < checkIntervalMills) {
            return;
        }

        // Stamping the time before the ping makes callers that arrive during a slow ping see a
        // fresh check and skip their own ping.
        checkRecordForBlacklist.setLastCheckTimeMills(currentTimeMillis);
        checkRecordForBlacklist.refreshBlacklist(isMessageException(jedis) , currentTimeMillis, messageTimeoutTimes);
    }

    public boolean isInBlacklist(Client client){
        CheckRecordForBlacklist checkRecordForBlacklist = checkList.get(getShardInfo(client));
        if(checkRecordForBlacklist == null)
            return false;
        else
            return checkRecordForBlacklist.isInBlacklist();
    }

    /**
     * Times one PING; an exception or a reply other than PONG fails at once, otherwise the elapsed
     * time decides, e.g. 2500 ms against the default 2000 fails.
     */
    private boolean isMessageException(Jedis jedis){
        long msgBeginTimeMillis = System.currentTimeMillis();
        try{
            if(!jedis.ping().equals("PONG")){
                return true;
            }
        }catch (Exception ignore){
            return true;
        }
        long msgTimeDelayMillis = getMsgTimeDelayMillis(msgBeginTimeMillis, System.currentTimeMillis());
        return msgTimeDelayMillis >= messageTimeoutMillis;
    }

    /**
     * Returns the absolute difference, so a clock that stepped back from 10000 to 9000 still
     * yields 1000 rather than a negative value.
     */
    private long getMsgTimeDelayMillis(long msgBeginTimeMillis, long msgEndTimeMillis) {
        long msgTimeDelayMillis = msgEndTimeMillis - msgBeginTimeMillis;
        msgTimeDelayMillis = msgTimeDelayMillis>=0?msgTimeDelayMillis:-msgTimeDelayMillis;
        return msgTimeDelayMillis;
    }

    /**
     * Map key; equality ignores every shard setting except host and port, and the getClass test
     * needs both sides to be this subclass, which every checkList key is.
     */
    private static class ShardInfoForBlacklist extends JedisShardInfo{

        public ShardInfoForBlacklist(String host, int port) {
            super(host, port);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            JedisShardInfo that = (JedisShardInfo) o;
            if(this.getPort() != that.getPort()) return false;
            return this.getHost() != null ? this.getHost().equals(that.getHost()) : that.getHost() == null;

        }

        @Override
        public int hashCode() {
            int result = getHost() != null ? getHost().hashCode() : 0;
            result = 31 * result + getPort();
            return result;
        }
    }

    private static class CheckRecordForBlacklist {
        /**
         * Starting at construction time puts off each shard's first ping until one check interval
         * after the checklist was built.
         */
        private volatile long lastCheckTimeMills = System.currentTimeMillis();
        private volatile int lastCheckTimes = 0;
        private volatile boolean isInBlacklist = false;

        final Object refreshLock = new Object();
        public long getLastCheckTimeMills() {
            return lastCheckTimeMills;
        }

        public void setLastCheckTimeMills(long lastCheckTimeMills) {
            this.lastCheckTimeMills = lastCheckTimeMills;
        }

        public boolean isInBlacklist() {
            return isInBlacklist;
        }

        /**
         * With messageTimeoutTimes 5, failures one to four only raise the counter to 4; the fifth
         * sets the flag and resets the counter to 0, so the flag stays set while failures
         * continue. Any success clears both the flag and the counter.
         */
        public void refreshBlacklist(boolean isMessageException, long currentTimeMillis, int messageTimeoutTimes) {
            if (isMessageException) {
                synchronized (refreshLock) {
                    int currentCheckTimes = lastCheckTimes + 1;
                    if (currentCheckTimes < messageTimeoutTimes) {
                        this.lastCheckTimeMills = currentTimeMillis;
                        this.lastCheckTimes = currentCheckTimes;
                    } else {
                        this.lastCheckTimeMills = currentTimeMillis;
                        this.isInBlacklist = true;
                        this.lastCheckTimes = 0;
                    }
                }
            } else {
                synchronized (refreshLock) {
                    this.lastCheckTimeMills = currentTimeMillis;
                    this.isInBlacklist = false;
                    this.lastCheckTimes = 0;
                }
            }
        }


    }
}
