// Stand-in for the vendor build of the Jedis pool settings, written from the project's callers; not
// vendor code. It keeps Jedis 2.9.0's pool defaults and adds the four timeouts the project reads
// (milliseconds; the connection and socket timeouts are Jedis's default). It must come before Jedis
// on the class path.
package redis.clients.jedis;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class JedisPoolConfig extends GenericObjectPoolConfig {
    private int mutiKeyTimeOut = 1000;
    private int singleKeyTimeOut = 500;

    public JedisPoolConfig() {
        setTestWhileIdle(true);
        setMinEvictableIdleTimeMillis(60000);
        setTimeBetweenEvictionRunsMillis(30000);
        setNumTestsPerEvictionRun(-1);
    }

    public int getConnectionTimeout() {
        return Protocol.DEFAULT_TIMEOUT;
    }

    public int getSoTimeout() {
        return Protocol.DEFAULT_TIMEOUT;
    }

    public int getMutiKeyTimeOut() {
        return mutiKeyTimeOut;
    }

    public void setMutiKeyTimeOut(int mutiKeyTimeOut) {
        this.mutiKeyTimeOut = mutiKeyTimeOut;
    }

    public int getSingleKeyTimeOut() {
        return singleKeyTimeOut;
    }

    public void setSingleKeyTimeOut(int singleKeyTimeOut) {
        this.singleKeyTimeOut = singleKeyTimeOut;
    }
}
