/*
 * Pipeline over a ShardedJedisWithBlacklist that records, for each queued command and in command
 * order, the shard client the command was sent to, then reads one reply per recorded client. Shard
 * lookup runs the blacklist check. When a lookup throws, the command goes to a NullClient that
 * sends nothing and replies null, so a rejected shard yields a null result and the rest of the
 * pipeline goes on. setShardedJedis must be called before any command is queued.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.pool.blacklist;

import com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log.JedisInvokeContextMark;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Client;
import redis.clients.jedis.Connection;
import redis.clients.jedis.Protocol.Command;
import redis.clients.jedis.ShardedJedisPipeline;

public class ShardedJedisPipelineWithBlacklist extends ShardedJedisPipeline {

    private static final Logger logger = LoggerFactory.getLogger(ShardedJedisPipelineWithBlacklist.class);

    private ShardedJedisWithBlacklist shardedJedisWithBlacklist;

    /**
     * Both collections get one entry per queued command, in the same order, so the n-th reply
     * belongs to the n-th command.
     */
    private List<FutureResult> results = new ArrayList<FutureResult>();

    private Queue<Client> clients = new LinkedList<Client>();

    private static class FutureResult {
        private Client client;

        public FutureResult(Client client) {
            this.client = client;
        }

        public Object get() {
            return client.getOne();
        }
    }

    public void setShardedJedis(ShardedJedisWithBlacklist jedis) {
        shardedJedisWithBlacklist = jedis;
    }

    public List<Object> getResults() {
        List<Object> r = new ArrayList<Object>();
        for (FutureResult fr : results) {
            r.add(fr.get());
        }
        return r;
    }

    @Override
    public void sync(){
        // Consumes one reply per queued command and only then calls transEnd on the invoke
        // context.
        for (Client client : clients) {
            generateResponse(client.getOne());
        }
        JedisInvokeContextMark.transEnd();
    }

    @Override
    public List<Object> syncAndReturnAll() {
        List<Object> formatted = new ArrayList<Object>();
        for (Client client : clients) {
            formatted.add(generateResponse(client.getOne()).get());
        }
        return formatted;
    }

    @Override
    protected Client getClient(String key){
        Client client = nullClient;
        try{
            // Only the first command pings its shard. Once this pipeline has queued responses, a
            // ping would share the connection with unread pipelined replies, so later lookups
            // check the stored flag alone.
            if(hasPipelinedResponse())
                client = shardedJedisWithBlacklist.getShardWithoutCheck(key).getClient();
            else
                client = shardedJedisWithBlacklist.getShard(key).getClient();
        }catch (Exception e){
            // Lookup failures, including the blacklist exception, are only logged; the command
            // then falls back to nullClient.
            logger.warn(e.getMessage(), e);
        }

        clients.add(client);
        results.add(new FutureResult(client));
        return client;
    }

    @Override
    protected Client getClient(byte[] key){
        Client client = nullClient;
        try{
            if(hasPipelinedResponse())
                client = shardedJedisWithBlacklist.getShardWithoutCheck(key).getClient();
            else
                client = shardedJedisWithBlacklist.getShard(key).getClient();
        }catch (Exception e){
            logger.warn(e.getMessage(), e);
        }
        clients.add(client);
        results.add(new FutureResult(client));
        return client;
    }

    /**
     * Client that drops every command and answers null, so a command routed to a rejected shard
     * still keeps its reply slot.
     */
    private static class NullClient extends Client{
        @Override
        public Object getOne() {
            return null;
        }

        @Override
        protected Connection sendCommand(Command cmd, byte[]... args) {
            return this;
        }
    }

    /**
     * One instance serves every failed lookup of this pipeline; its getOne never reads a socket.
     */
    private final NullClient nullClient = new NullClient();

}
