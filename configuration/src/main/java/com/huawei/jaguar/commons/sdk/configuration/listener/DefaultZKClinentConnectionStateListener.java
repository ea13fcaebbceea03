/*
 * Reacts to Curator connection-state changes for frameworks cached by connector name. Each event
 * is mapped to connected or not, and the cached framework equal to the event source is found. On a
 * disconnected-to-connected transition the connector's init node paths are created, the client
 * flag is set and child-node cache listeners are registered. On a connected-to-disconnected
 * transition all node listeners of the client's multicaster are cleared. The client's own
 * connection listeners are then run on a thread pool.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.google.common.collect.Lists;
import com.huawei.jaguar.commons.sdk.configuration.cache.impl.DefaultCacheProxy;
import com.huawei.jaguar.commons.sdk.configuration.factory.vo.Connector;
import com.huawei.jaguar.commons.sdk.configuration.utils.CommonZkAuthInfo;
import com.huawei.jaguar.commons.sdk.configuration.utils.NamedThreadFactory;
import com.huawei.jaguar.commons.sdk.configuration.utils.StopWatch;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.impl.DefaultZKClusterClient;
import com.huawei.jaguar.commons.sdk.utils.concurrent.CommonsExecutors;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.CreateBuilder;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultZKClinentConnectionStateListener implements ConnectionStateListener {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Each listener instance owns its own fixed pool sized to the processor count. The factory
     * creates one instance per framework, so each framework gets its own pool.
     */
    private ExecutorService service = CommonsExecutors.newFixedThreadPool("Common_ZKClinentConnection_ThreadPool", Runtime
            .getRuntime().availableProcessors(),
            new NamedThreadFactory("ZKClientConnectionExecutorService", false));

    /**
     * Any state other than CONNECTED, RECONNECTED, LOST and SUSPENDED also counts as not
     * connected, since isConnected starts false.
     */
    @Override
    public void stateChanged(CuratorFramework curatorframework,
                             ConnectionState connectionstate) {
        StopWatch watch = new StopWatch("zkConnection-Refresh");
        watch.start("zkConnection-Refresh");
        boolean isConnected = false;
        if (connectionstate.equals(ConnectionState.CONNECTED) || connectionstate.equals(ConnectionState.RECONNECTED)) {
            isConnected = true;
        } else if (connectionstate.equals(ConnectionState.LOST) || connectionstate.equals(ConnectionState.SUSPENDED)) {
            isConnected = false;
        }
        onRefreshZKClientStatus(curatorframework, isConnected, connectionstate);

        watch.stop();
        if (logger.isDebugEnabled()) {
            logger.debug("onRefreshZKClientStatus cost:{}", watch.shortSummary());
        }
    }

    /**
     * Synchronized per listener instance, so events of one framework are handled one at a time.
     * Only transitions trigger work: a repeated CONNECTED while the flag is already true just
     * re-notifies. By contrast, LOST followed by RECONNECTED takes the false-to-true branch, which
     * recreates paths, clears the cache and re-registers listeners.
     */
    private synchronized void onRefreshZKClientStatus(CuratorFramework curatorframework, boolean isConnected,
                                                      ConnectionState connectionstate) {

        Map<String, CuratorFramework> curators = DefaultCacheProxy.getCacheProxy().fetchAllZKCuratorClient();
        for (Map.Entry<String, CuratorFramework> entry : curators.entrySet()) {
            CuratorFramework cfw = entry.getValue();
            // Equality with the event source yields the connector name. A framework that is not in
            // the cache matches nothing, and the event is dropped.
            if (cfw.equals(curatorframework)) {
                String connectionName = entry.getKey();
                ZKClusterClient client = DefaultCacheProxy.getCacheProxy().fetchZKClusterClient(connectionName);
                boolean hasConnected = client.isConnected();
                logger.debug("client status is:{},isConnected status:{}", hasConnected, isConnected);
                // Before setZKConnected, so a caller that sees the client connected finds the paths.
                if (!hasConnected && isConnected) {
                    // 初始化节点路径并添加指定znode监听
                    initNodePaths(connectionName, cfw, client);
                }
                client.setZKConnected(isConnected);
                if (!hasConnected && isConnected) {
                    this.initCacheListenerFactory(connectionName, connectionstate, client);
                } else if (hasConnected && !isConnected) {
                    this.removeCacheListener(client);
                }

                // 通知相应监听器
                notifyRegisterConnectionListeners(client, connectionstate);

                if (!isConnected) {
                    logger.error("Zookeeper connection:{} state changed to:{}", connectionName, connectionstate);
                }
            }
        }
    }

    /**
     * Listeners run asynchronously on the pool, so their order is not fixed and the Curator event
     * thread does not block on them. A throwing listener is logged without affecting the others.
     */
    private void notifyRegisterConnectionListeners(ZKClusterClient client, ConnectionState connectionstate) {
        List<ZKClientConnectionListener> listeners = client.getAllRegisterConnectionListener();
        if (CollectionUtils.isEmpty(listeners)) {
            return;
        }

        for (ZKClientConnectionListener clientConnectionListener : listeners) {
            this.service.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                clientConnectionListener.stateChanged(client, connectionstate);
                            } catch (Throwable e) {
                                logger.error("invoke clientConnectionListener failed connectionstate:{}",
                                        connectionstate, e);
                            }
                        }
                    });
        }
    }


    /**
     * On a first CONNECTED the cache is kept; on any other connecting state it is cleared first,
     * since registerNodeCacheListener skips any path for which the cache returns a node.
     */
    private void initCacheListenerFactory(final String connectionName, final ConnectionState connectionstate,
                                          final ZKClusterClient client) {
        DefaultZKClusterClient defaultClient = (DefaultZKClusterClient) client;
        if (!connectionstate.equals(ConnectionState.CONNECTED)) {
            defaultClient.getCache().removeCache();
        }
        List<String> initNodePaths = getConnectionInitNodePath(connectionName);
        if (CollectionUtils.isEmpty(initNodePaths)) {
            return;
        }
        for (String path : initNodePaths) {
            registerNodeCacheListener(path, initNodePaths, client);
        }

    }

    /**
     * Registers a child-node cache listener on path, then walks its children depth first. Children
     * that are themselves init paths are skipped because the outer loop in
     * initCacheListenerFactory handles them.
     */
    private void registerNodeCacheListener(String path, List<String> initNodePaths, ZKClusterClient client) {
        DefaultZKClusterClient defaultClient = (DefaultZKClusterClient) client;
        if (null == defaultClient.getCache().fetchZkNode(path)) {
            ZKChildNodeCacheListener listener = new ZKChildNodeCacheListener(client);
            client.registerListener(path, listener);
            List<String> childList = client.getChildPath(path);
            for (String child : childList) {
                if (!initNodePaths.contains(child)) {
                    registerNodeCacheListener(child, initNodePaths, client);
                }
            }
        }
    }

    /**
     * Only the whole setting is trimmed before splitting on commas. So "/a,/b" gives two clean
     * paths, while "/a, /b" keeps the leading space in the second. An empty or null setting gives
     * an empty list.
     */
    private List<String> getConnectionInitNodePath(String connectionName) {
        Connector connector = DefaultCacheProxy.getCacheProxy().fetchZKConnector(connectionName);
        String nodeRootPath = connector.getInitNodePath();
        if (StringUtils.isEmpty(nodeRootPath)) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(nodeRootPath.trim().split(","));
    }

    /**
     * Each path is created if missing, and the full list is then stored on the client's cache.
     */
    private void initNodePaths(String connectionName, CuratorFramework cfw, ZKClusterClient client) {
        List<String> paths = getConnectionInitNodePath(connectionName);
        if (CollectionUtils.isEmpty(paths)) {
            return;
        }
        for (String path : paths) {
            this.initPath(path, cfw);
        }
        DefaultZKClusterClient defaultClient = (DefaultZKClusterClient) client;
        defaultClient.getCache().setNodePaths(paths);
    }

    /**
     * Existing nodes are left alone. Missing nodes are created persistent, with empty data and any
     * missing parents, using the configured ACL if there is one. That ACL is also applied to the
     * path from getParentZkPath when it is non-empty. Failures, including a node created between
     * the check and the create, are only logged.
     */
    private void initPath(String initPath, CuratorFramework cfw) {
        try {
            boolean isExist = false;
            Stat stat = cfw.checkExists().forPath(initPath);
            if (null != stat) {
                isExist = true;
            }
            if (!isExist) {
                CreateBuilder cb = cfw.create();
                if (CommonZkAuthInfo.getAclList() != null) {
                    cb.withACL(CommonZkAuthInfo.getAclList());
                }
                cb.creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).forPath(initPath, "".getBytes());
                if (CommonZkAuthInfo.getAclList() != null) {
                    if (!CommonZkAuthInfo.getParentZkPath(initPath).isEmpty()) {
                        cfw.setACL().withACL(CommonZkAuthInfo.getAclList())
                                .forPath(CommonZkAuthInfo.getParentZkPath(initPath));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Failed to initPath:{}", initPath, e);
        }
    }


    /**
     * Clears the listeners inside each per-path node listener on disconnect; the per-path entries
     * stay in the multicaster.
     */
    private void removeCacheListener(ZKClusterClient client) {
        DefaultZKClusterClient defaultClient = (DefaultZKClusterClient) client;

        defaultClient.getMulticaster().removeAllListenerWhenLost();

    }

}
