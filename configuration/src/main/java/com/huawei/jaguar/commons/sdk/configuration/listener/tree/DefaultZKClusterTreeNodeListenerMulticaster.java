package com.huawei.jaguar.commons.sdk.configuration.listener.tree;

import com.google.common.collect.Maps;
import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.curator.framework.CuratorFramework;

/**
 * 缺省的树形节点监听者实现
 *
 */
public class DefaultZKClusterTreeNodeListenerMulticaster implements ZKClusterTreeNodeListenerMulticaster {
    
    private CuratorFramework client;
    
    private ConcurrentMap<String, ZKClusterTreeNodeCacheListener> listeners = Maps.newConcurrentMap();
    
    /**
     * 构造函数，
     * 
     * @param client Zookeeper的客户端
     */
    public DefaultZKClusterTreeNodeListenerMulticaster(CuratorFramework client) {
        this.client = client;
    }
    
    @Override
    public void registerListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type) {
        // A null or empty type array is treated as "all": the listener is registered for added,
        // updated and removed events.
        if (ArrayUtils.isEmpty(type)) {
            addListener(path,
                    listener,
                    ZKTreeNodeEventType.NODE_ADDED,
                    ZKTreeNodeEventType.NODE_UPDATED,
                    ZKTreeNodeEventType.NODE_REMOVED);
            
            return;
        }
        
        //如果有多个事件类型进行注册监听，则事件中不能包含ALL
        if (type.length > 1 && ArrayUtils.contains(type, ZKTreeNodeEventType.ALL)) {
            throw new ClusterClientOperationException("The event type is Illegal");
        }
        
        // ALL is never stored as a key. It is expanded into the three concrete types, and the
        // break ends the loop because ALL can only be the sole element here.
        for (ZKTreeNodeEventType zkTreeNodeEventType : type) {
            if (zkTreeNodeEventType.equals(ZKTreeNodeEventType.ALL)) {
                addListener(path,
                        listener,
                        ZKTreeNodeEventType.NODE_ADDED,
                        ZKTreeNodeEventType.NODE_UPDATED,
                        ZKTreeNodeEventType.NODE_REMOVED);
                break;
            }
            addListener(path, listener, zkTreeNodeEventType);
        }
    }

    /**
     * 注册节点路径的监听
     * @param path 指定的节点路径
     * @param listener 节点监听器
     * @param type 指定的事件类型数组
     */
    private void addListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type) {
        // The first registration on a path builds a cache listener, which starts a TreeCache
        // at once. Later registrations on the same path, concurrent ones too, reuse that instance.
        ZKClusterTreeNodeCacheListener nodeListener = listeners.computeIfAbsent(path,
                key -> new ZKClusterTreeNodeCacheListener(client, key));
        
        for (ZKTreeNodeEventType zkTreeNodeEventType : type) {
            nodeListener.addListener(zkTreeNodeEventType, listener);
        }
    }
    
    @Override
    public ZKClusterTreeNodeCacheListener getListenerByPath(String path) {
        return listeners.get(path);
    }
    
    /**
     * 当连接断开时，移除所有节点上的所有监听者
     *
     */
    @Override
    public void removeAllListenerWhenLost() {
        // Only the per-type listener lists are cleared. The cache listeners stay in the map, so
        // registering on the same path again reuses the running TreeCache.
        for (Map.Entry<String, ZKClusterTreeNodeCacheListener> entry : listeners.entrySet()) {
            ZKClusterTreeNodeCacheListener nodeListener = entry.getValue();
            nodeListener.removeAllListener();
        }
    }
    
    @Override
    public void removeNodePathAllListener(String path) {
        // The entry is dropped and its TreeCache closed. A later registration on this path builds
        // a new cache listener and TreeCache.
        ZKClusterTreeNodeCacheListener nodeListener = listeners.remove(path);
        if (null != nodeListener) {
            nodeListener.close();
        }
    }
    
    @Override
    public void unregisterListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type) {
        // Unlike registerListener, an empty array removes nothing and ALL is not expanded.
        // Listeners are stored only under the three concrete types.
        for (ZKTreeNodeEventType eventType : type) {
            removeListener(path, eventType, listener);
        }
    }

    /**
     * 移除指定节点路径下的监听器
     * @param path 指定的节点路径
     * @param eventType 指定的移除事件类型
     * @param listener 节点监听器
     */
    private void removeListener(String path, ZKTreeNodeEventType eventType, ZKTreeNodeListener listener) {
        ZKClusterTreeNodeCacheListener nodeListener = listeners.get(path);
        // An unknown path is silently ignored.
        if (null != nodeListener) {
            nodeListener.removeListener(eventType, listener);
        }
    }
    
    /**
     * 设置zookeeper client
     * 
     * @param client the client to set
     */
    public void setClient(CuratorFramework client) {
        // Only cache listeners created after this call see the new client, since each one keeps
        // the client it was built with.
        this.client = client;
    }
}
