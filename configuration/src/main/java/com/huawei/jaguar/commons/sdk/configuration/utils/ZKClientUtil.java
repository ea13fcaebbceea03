/*
 * Wraps a ZooKeeper cluster client obtained from ZKClientFactory under a connection name, together
 * with a list of CallBackListener registrations. setZkClientFactory and setConnectionName must be
 * called before initClient. initClient passes a connection listener that, on CONNECTED or
 * RECONNECTED, swaps in the new client and registers every listener in the list on it.
 * getCuratorFramework looks up a Curator client for the same name through DefaultCacheProxy.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import com.huawei.jaguar.commons.sdk.configuration.cache.impl.DefaultCacheProxy;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;

import java.util.ArrayList;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;

public class ZKClientUtil {
    private com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory zkClientFactory;

    private String connectionName;

    private com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient client;

    private java.util.List<CallBackListener> list = new ArrayList<CallBackListener>();

    private CuratorFramework curatorFramework;

    public void setZkClientFactory(com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory zkClientFactory) {
        this.zkClientFactory = zkClientFactory;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public void initClient() {
        client = zkClientFactory.getZKClusterClient(connectionName, new ZKClientConnectionListener[]{new ZKClientConnectionListener() {
            public void stateChanged(com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient newClient, ConnectionState newState) {
                // This locks the anonymous listener object, not the ZKClientUtil, so it only
                // serialises state callbacks against each other.
                synchronized (this) {
                    if ((ConnectionState.RECONNECTED == newState) || (ConnectionState.CONNECTED == newState)) {
                        client = newClient;
                        // Entries are registered only when a connect or reconnect event arrives;
                        // adding to the list alone registers nothing.
                        for (CallBackListener listener : list) {
                            client.registerListener(listener.getPath(), listener.getListener(), listener.getType());
                        }
                    }
                }
            }
        }});
    }

    public com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient getClient() {
        return client;
    }

    public java.util.List<CallBackListener> getList() {
        return list;
    }

    /**
     * The callback reads this field at each event, so a replaced list is the one used at the next
     * connect or reconnect.
     */
    public void setList(java.util.List<CallBackListener> list) {
        this.list = list;
    }

    public CuratorFramework getCuratorFramework() {
        // Looks the client up again on every call and overwrites the stored field, so the returned
        // client follows whatever the cache proxy currently holds.
        curatorFramework = DefaultCacheProxy.getCacheProxy().fetchZKCuratorClient(this.connectionName);
        return this.curatorFramework;
    }
}
