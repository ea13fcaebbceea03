/*
 * Builds and hands out the ZooKeeper clients named in the cluster configuration. The first
 * construction in a ZooKeeper environment sets up auth info, checks the connector list and caches
 * each connector. It then starts one Curator framework per connector and caches both the wrapper
 * client and the framework by connector name, without waiting for a connection. Callers later look
 * a client up by name and attach connection listeners. In the synchronous variant they then block
 * until the per-framework state listener reports the client connected or the connector's
 * connection timeout ends. destroy closes every cached client.
 */
package com.huawei.jaguar.commons.sdk.configuration.factory.impl;

import com.huawei.jaguar.commons.sdk.configuration.cache.CacheProxy;
import com.huawei.jaguar.commons.sdk.configuration.cache.impl.DefaultCacheProxy;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.factory.ClusterRuleHolder;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClusterFileParser;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.ClusterRule;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.listener.DefaultZKClinentConnectionStateListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.utils.CommonZkAuthInfo;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKEnvUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.impl.DefaultZKClusterClient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.UnhandledErrorListener;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultZKClientFactory implements ZKClientFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultZKClientFactory.class);

    /**
     * Set before setup runs, so only the first construction per class loader initialises. It stays
     * true even if setup then throws, so later constructions do not retry and rely on whatever is
     * already cached.
     */
    public static final AtomicBoolean IS_INITED = new AtomicBoolean(false);

    /**
     * These fixed backoff values are used only by the standalone createZKClusterClient(String,
     * int, int); configured connectors use their own retry interval and count.
     */
    private static final int baseSleepTimeMs = 3 * 1000;

    private static final int maxRetries = 5;

    /**
     * The state listener reads the same cache through DefaultCacheProxy.getCacheProxy(), so
     * connectors, clients and frameworks cached here must be visible there under the connector
     * name.
     */
    private CacheProxy cacheProxy = DefaultCacheProxy.getCacheProxy();

    public DefaultZKClientFactory() {
        // Outside a ZooKeeper environment nothing is set up and IS_INITED is left false.
        if (ZKEnvUtils.isNotZKEnv()) {
            LOGGER.warn("Zookeeper is deactivated in current environment.");
            return;
        }
        // Only the thread that flips the flag from false to true runs setup. Auth info is
        // initialised first because each builder reads CommonZkAuthInfo.getAuth().
        if (IS_INITED.compareAndSet(false, true)) {
            // 初始化zk用户认证、ACL信息
            CommonZkAuthInfo.init();
            ZKClusterFileParser.parserClusterConfig();
            try {
                // Failures from validation or from building a framework are rethrown as
                // ClusterClientOperationException, so the constructor fails.
                createZKClusterClient();
            } catch (Exception e) {
                LOGGER.error("init zookeeper client factory failed:{}", e);
                throw new ClusterClientOperationException("init zookeeper client factory failed!", e);
            }

        }
    }

    /**
     * Returns null outside a ZooKeeper environment and throws if the name has no cached client.
     * Each listener is registered, and if the client is already connected it is also called at
     * once with CONNECTED, because the state listener only notifies on later transitions. The wait
     * ends on connection or after the connector's timeout, and the client is returned in either
     * case.
     */
    @Override
    public ZKClusterClient getZKClusterClient(String name, ZKClientConnectionListener... listeners) {
        if (ZKEnvUtils.isNotZKEnv()) {
            LOGGER.warn("the env has not zkServer");
            return null;
        }
        ZKClusterClient client = this.cacheProxy.fetchZKClusterClient(name);
        if (null == client) {
            LOGGER.error("getZKClusterClient error name: {}", name);
            throw new ClusterClientOperationException("name may be not exist in config");
        }

        if (listeners.length > 0) {
            for (int i = 0; i < listeners.length; i++) {
                ZKClientConnectionListener listener = listeners[i];
                client.registerConnectionListener(listener);
                if (client.isConnected()) {
                    listener.stateChanged(client, ConnectionState.CONNECTED);
                }
            }
        }

        if (!client.isConnected()) {
            // 同步等待
            waitForConnected(name, client);
        }

        return client;
    }

    /**
     * Same lookup and listener registration as getZKClusterClient, but returns without waiting.
     * Listeners registered while the client is disconnected hear of the connection through the
     * state listener's notification.
     */
    @Override
    public void fetchZKClusterClientAsyn(String name, ZKClientConnectionListener... listeners) {
        if (ZKEnvUtils.isNotZKEnv()) {
            LOGGER.warn("the env has not zkServer");
            return;
        }
        ZKClusterClient client = this.cacheProxy.fetchZKClusterClient(name);
        if (null == client) {
            LOGGER.error("getZKClusterClient error name: {}", name);
            throw new ClusterClientOperationException("name may be not exist in config");
        }

        if (listeners.length > 0) {
            for (int i = 0; i < listeners.length; i++) {
                ZKClientConnectionListener listener = listeners[i];
                client.registerConnectionListener(listener);
                if (client.isConnected()) {
                    listener.stateChanged(client, ConnectionState.CONNECTED);
                }
            }
        }

    }


    /**
     * Builds a framework with the fixed 3 s base and 5-retry backoff, blocks until Curator reports
     * it connected, and on timeout closes it and throws. On success it marks the wrapper connected
     * itself. Neither the client nor the framework is put in the cache, so the state listener
     * attached here finds no cached framework equal to this one and leaves the client's flag
     * unchanged on later state changes.
     */
    public ZKClusterClient createZKClusterClient(String zkHost, int sessionTimeoutMs, int connectionTimeoutMs) {
        RetryPolicy retryPolicy =
                new ExponentialBackoffRetry(baseSleepTimeMs, maxRetries);
        // 设置连接超时时间
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder().connectString(zkHost)
                .retryPolicy(retryPolicy).connectionTimeoutMs(connectionTimeoutMs).sessionTimeoutMs(sessionTimeoutMs);
        if (CommonZkAuthInfo.getAuth() != null) {
            builder = builder.authorization(CommonZkAuthInfo.SCHEMA, CommonZkAuthInfo.getAuth().getBytes());
        }
        CuratorFramework cfw = builder.build();

        ZKClusterClient zkClient =
                new DefaultZKClusterClient(cfw);
        cfw.getConnectionStateListenable().addListener(new DefaultZKClinentConnectionStateListener());
        // Errors that Curator reports as unhandled are logged and rethrown from the listener as
        // ClusterClientOperationException.
        cfw.getUnhandledErrorListenable().addListener(new UnhandledErrorListener() {

            @Override
            public void unhandledError(String message, Throwable e) {
                LOGGER.error("CuratorFramework unhandledError: {}", message);
                throw new ClusterClientOperationException(e);
            }
        });
        cfw.start();
        if (!blockUntilConnectedOrTimedOut(cfw)) {
            // Zookeeper server is not started or zookeeper host is incorrect.
            cfw.close();
            LOGGER.error("Failed to connect ZooKeeper server, ZooKeeper host is:{}", zkHost);
            throw new ClusterClientOperationException("Failed to connect ZooKeeper server, ZooKeeper host is:" + zkHost);
        }
        zkClient.setZKConnected(true);
        return zkClient;
    }


    /**
     * Closes each cached client. The entries stay in the cache and IS_INITED stays true, so a new
     * factory will not rebuild them.
     */
    public void destroy() {
        Map<String, ZKClusterClient> clients = this.cacheProxy.fetchAllZKClusterClient();
        for (Map.Entry<String, ZKClusterClient> entry : clients.entrySet()) {
            entry.getValue().close();
        }
    }

    /**
     * Order matters: the rule is validated before anything is cached. Connectors are cached before
     * any framework starts, because waitForConnected reads the connector's timeout and the state
     * listener reads its init node paths by name.
     */
    private void createZKClusterClient() throws Exception {
        ClusterRule clusterRule = ClusterRuleHolder.getClusterRule();
        // 校验配置项
        validateClusterRule(clusterRule);
        // 缓存当前的配置项
        this.cacheClusterRule(clusterRule);
        // 构建zk连接客户端
        for (Connector connector : clusterRule.getConnectors()) {
            // Each connector supplies its own backoff; for example, an interval of 1000 and 3
            // times allow up to three retries starting from a 1 s base.
            RetryPolicy retryPolicy =
                    new ExponentialBackoffRetry(connector.getRetryIntervalMs(), connector.getRetryTimes());
            createWithOptions(connector.getUrl(), retryPolicy, connector.getConnectionTimeoutMs(),
                    connector.getSessionTimeoutMs(), connector.getName());
        }
    }

    private void cacheClusterRule(ClusterRule clusterRule) {
        for (Connector connector : clusterRule.getConnectors()) {
            this.cacheProxy.cacheZKConnector(connector.getName(), connector);
        }

    }

    /**
     * Rejects a null rule, an empty connector list and a repeated connector name. For example,
     * names a, b, a fail on the third entry, so no connector is cached.
     */
    private void validateClusterRule(ClusterRule clusterRule) {
        if (null == clusterRule) {
            throw new ClusterClientOperationException("clusterRule is empty,please check the config");
        }
        if (CollectionUtils.isEmpty(clusterRule.getConnectors())) {
            throw new ClusterClientOperationException("connectors is empty,please check the config");
        }

        Set<String> set = new HashSet<>(clusterRule.getConnectors().size());
        for (Connector connector : clusterRule.getConnectors()) {
            if (set.contains(connector.getName())) {
                throw new ClusterClientOperationException("connectorName is duplicated ,please check the config name:"
                        + connector.getName());
            } else {
                set.add(connector.getName());
            }
        }

    }


    /**
     * Builds and starts the framework without waiting for it to connect. The wrapper's connected
     * flag is set later by the state listener when Curator reports a connection.
     */
    private ZKClusterClient createWithOptions(String connectionString, RetryPolicy retryPolicy, int connectionTimeoutMs,
                                              int sessionTimeoutMs, String name) {
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder().connectString(connectionString)
                .retryPolicy(retryPolicy).connectionTimeoutMs(connectionTimeoutMs).sessionTimeoutMs(sessionTimeoutMs);
        if (CommonZkAuthInfo.getAuth() != null) {
            builder = builder.authorization(CommonZkAuthInfo.SCHEMA, CommonZkAuthInfo.getAuth().getBytes());
        }
        CuratorFramework cfw = builder.build();

        ZKClusterClient zkClient =
                new DefaultZKClusterClient(cfw, name);
        cfw.getConnectionStateListenable().addListener(new DefaultZKClinentConnectionStateListener());
        cfw.getUnhandledErrorListenable().addListener(new UnhandledErrorListener() {

            @Override
            public void unhandledError(String message, Throwable e) {
                LOGGER.error("CuratorFramework unhandledError: {}", message);
                throw new ClusterClientOperationException(e);
            }
        });
        // 缓存当前的zk连接对象, before the start, so the state listener finds the framework when it connects
        this.cacheProxy.cacheZKClusterClient(name, zkClient);
        this.cacheProxy.cacheZKCuratorClient(name, cfw);
        cfw.start();
        return zkClient;
    }

    /**
     * Uses a one-shot latch opened by the first CONNECTED or RECONNECTED event. The temporary
     * listener is removed in finally, whether the wait ends by connection, timeout or interrupt.
     */
    private void waitForConnected(String name, ZKClusterClient client) {
        final CountDownLatch blockConnectLatch = new CountDownLatch(1);
        ZKClientConnectionListener tmpListener = new ZKClientConnectionListener() {
            @Override
            public void stateChanged(ZKClusterClient client, ConnectionState newState) {
                if (newState.equals(ConnectionState.CONNECTED) || newState.equals(ConnectionState.RECONNECTED)) {
                    blockConnectLatch.countDown();
                }
            }
        };
        client.registerConnectionListener(tmpListener);
        // The timeout comes from the cached connector, so the name must have been cached by
        // cacheClusterRule.
        long connectTimeout = this.cacheProxy.fetchZKConnector(name).getConnectionTimeoutMs().intValue();
        try {
            // A connection made before the listener was registered is seen by this check.
            if (!client.isConnected()) {
                blockConnectLatch.await(connectTimeout, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            // An interrupt while awaiting becomes ClusterClientOperationException.
            LOGGER.error("Failed to getClusterClient:{}", name, e);
            throw new ClusterClientOperationException("Failed to getClusterClient", e);
        } finally {
            client.unRegisterConnectionListener(tmpListener);
        }

    }

    /**
     * Waits up to Curator's connection timeout. An interrupt is logged and counted as a failed
     * connection, which makes the caller close the framework and throw.
     */
    private boolean blockUntilConnectedOrTimedOut(CuratorFramework cfw) {
        try {
            return cfw.getZookeeperClient().blockUntilConnectedOrTimedOut();
        } catch (InterruptedException e) {
            LOGGER.error("Error occurs while waiting zookeeper client becomes connected.", e);
        }
        return false;
    }
}
