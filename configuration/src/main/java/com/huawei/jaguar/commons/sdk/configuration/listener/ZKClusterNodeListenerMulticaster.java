package com.huawei.jaguar.commons.sdk.configuration.listener;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;

/**
 * Registry of per-path ZooKeeper listeners. Each watched path is backed by a
 * ZKClusterNodeCacheListener, which getListenerByPath returns. eventTypes selects which events a
 * registration receives.
 */
public interface ZKClusterNodeListenerMulticaster {

    /**
     * Register a ZkNode listener, Supports the ability to listen for node
     * changes, and listening for node type changes
     *
     * @param path     指定的监听node
     * @param listener 注册的事件处理类
     */
    public void registerListener(String path, ZKNodeListener listener, ZKNodeEventType... eventTypes);

    /**
     *  取消一个事件的注册
     *
     * @param path     指定的监听node
     * @param listener 注册的事件处理类
     */
    public void unregisterListener(String path, ZKNodeListener listener, ZKNodeEventType... eventTypes);
    
    
    public void removeNodePathAllListener(String path);

    ZKClusterNodeCacheListener getListenerByPath(String path);

    void removeAllListenerWhenLost();
}
