/*
 * Keeps one ZKClusterNodeCacheListener per znode path and routes listener registration and removal
 * to them by event type. Node-level events go to the listener for the path itself, which is
 * created on demand. NODE_ADDED and NODE_REMOVED are child events and go to the listener already
 * held for the parent path. ALL covers both sides and may only be given alone.
 */
package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.google.common.collect.Maps;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.curator.framework.CuratorFramework;

public class DefaultZKClusterNodeListenerMulticaster implements ZKClusterNodeListenerMulticaster {

    /**
     * Handed to each per-path listener when that listener is created.
     */
    private CuratorFramework client;

    /**
     * A concurrent map, so computeIfAbsent creates at most one per-path listener even under
     * concurrent registrations.
     */
    private ConcurrentMap<String, ZKClusterNodeCacheListener> listeners = Maps.newConcurrentMap();


    public DefaultZKClusterNodeListenerMulticaster(
            CuratorFramework client) {
        this.client = client;
    }

    @Override
    public ZKClusterNodeCacheListener getListenerByPath(String path) {
        return this.listeners.get(path);
    }

    /**
     * No types means ALL. More than one type that includes ALL is rejected: (NODE_ADDED, ALL)
     * throws, while ALL alone adds both a child and a node listener. A child event type does
     * nothing unless the parent path already has an entry, so the parent path must be registered
     * first.
     */
    @Override
    public void registerListener(String path, ZKNodeListener listener, ZKNodeEventType... type) {
        if (ArrayUtils.isEmpty(type)) {
            ZKNodeEventType eventType = ZKNodeEventType.ALL;
            addChildListener(path, eventType, listener);
            addListener(path, eventType, listener);
            return;
        } else {
            if (type.length > 1) {
                if (ArrayUtils.contains(type, ZKNodeEventType.ALL)) {
                    throw new ClusterClientOperationException("The event type is Illegal");
                }
            }
            for (ZKNodeEventType zkNodeEventType : type) {
                if (zkNodeEventType.equals(ZKNodeEventType.NODE_ADDED)
                        || zkNodeEventType.equals(ZKNodeEventType.NODE_REMOVED)) {
                    addChildListener(path, zkNodeEventType, listener);
                } else {
                    if (zkNodeEventType.equals(ZKNodeEventType.ALL)) {
                        addChildListener(path, zkNodeEventType, listener);
                        addListener(path, zkNodeEventType, listener);
                        break;
                    }
                    addListener(path, zkNodeEventType, listener);
                }
            }
        }

    }


    /**
     * Empties the listeners inside each per-path entry but leaves the entries in the map, so
     * getListenerByPath still finds them.
     */
    @Override
    public void removeAllListenerWhenLost() {
        for (Map.Entry<String, ZKClusterNodeCacheListener> entry : this.listeners.entrySet()) {
            ZKClusterNodeCacheListener nodeListener = entry.getValue();
            nodeListener.removeAllListener();
        }
    }

    /**
     * Drops the per-path entry without clearing the listeners it holds.
     */
    @Override
    public void removeNodePathAllListener(String path) {
        this.listeners.remove(path);
    }

    /**
     * Follows the same type rules as registerListener. Removing from a path with no entry does
     * nothing.
     */
    @Override
    public void unregisterListener(String path, ZKNodeListener listener, ZKNodeEventType... type) {
        if (ArrayUtils.isEmpty(type)) {
            ZKNodeEventType eventType = ZKNodeEventType.ALL;
            removeChildListener(path, eventType, listener);
            removeListener(path, eventType, listener);
            return;
        } else {
            if (type.length > 1) {
                if (ArrayUtils.contains(type, ZKNodeEventType.ALL)) {
                    throw new ClusterClientOperationException("The event type is Illage");
                }
            }
            for (ZKNodeEventType eventType : type) {
                if (eventType.equals(ZKNodeEventType.NODE_ADDED) || eventType.equals(ZKNodeEventType.NODE_REMOVED)) {
                    removeChildListener(path, eventType, listener);
                } else {
                    if (eventType.equals(ZKNodeEventType.ALL)) {
                        removeChildListener(path, eventType, listener);
                        removeListener(path, eventType, listener);
                        break;
                    }
                    removeListener(path, eventType, listener);
                }
            }
        }
    }

    /**
     * Keys by the parent path and passes it on as well. A null parent path or a missing parent
     * entry makes this a no-op.
     */
    private void addChildListener(String path, ZKNodeEventType eventType,
                                  ZKNodeListener listener) {
        path = ZKNodePathUtils.getParentPath(path);
        if (null != path) {
            ZKClusterNodeCacheListener nodeListener = this.listeners.get(path);
            if (null != nodeListener) {
                nodeListener.addChildListener(path, eventType, listener);
            }
        }

    }

    /**
     * Creates the path's listener on first use, with the client held at that moment.
     */
    private void addListener(String path, ZKNodeEventType eventType,
                             ZKNodeListener listener) {
        ZKClusterNodeCacheListener nodeListener = this.listeners.computeIfAbsent(path,
                key -> new ZKClusterNodeCacheListener(client, key));
        nodeListener.addListener(eventType, listener);
    }

    private void removeListener(String path, ZKNodeEventType eventType,
                                ZKNodeListener listener) {
        ZKClusterNodeCacheListener nodeListener = listeners.get(path);
        if (null != nodeListener) {
            nodeListener.removeListener(eventType, listener);
        }
    }

    private void removeChildListener(String path, ZKNodeEventType eventType,
                                     ZKNodeListener listener) {
        path = ZKNodePathUtils.getParentPath(path);
        if (null == path) {
            return;
        }
        ZKClusterNodeCacheListener nodeListener = this.listeners.get(path);
        if (null != nodeListener) {
            nodeListener.removeChildListener(path, eventType, listener);
        }
    }

    /**
     * Affects only per-path listeners created afterwards; existing ones keep the framework they
     * were built with.
     */
    public void setClient(CuratorFramework client) {
        this.client = client;
    }
}
