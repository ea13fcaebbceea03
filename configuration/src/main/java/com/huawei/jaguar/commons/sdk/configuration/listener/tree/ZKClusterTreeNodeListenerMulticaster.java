package com.huawei.jaguar.commons.sdk.configuration.listener.tree;

import com.huawei.jaguar.commons.sdk.configuration.event.tree.ZKTreeNodeEventType;

/**
 * 树形结构节点的监听功能行为定义
 *
 */
public interface ZKClusterTreeNodeListenerMulticaster {
    
    /**
     * 注册节点监听功能
     * @param path 节点路径
     * @param listener 节点监听器
     * @param type 指定的注册事件类型
     */
    void registerListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type);
    
    /**
     * 移除节点指定类型的监听
     * @param path 节点路径
     * @param listener 节点监听器
     * @param type 指定的移除事件类型
     */
    void unregisterListener(String path, ZKTreeNodeListener listener, ZKTreeNodeEventType... type);
    
    /**
     * 移除指定节点路径上的所有监听器
     * 
     * @param path
     *            节点路径
     */
    void removeNodePathAllListener(String path);
    
    /**
     * 根据指定的节点路径获取相应的ZKClusterTreeNodeCacheListener监听器
     * @param path 节点路径
     * @return ZKClusterTreeNodeCacheListener 树形结构节点监听器
     */
    ZKClusterTreeNodeCacheListener getListenerByPath(String path);
    
    /**
     * 当连接断开时，移除所有节点上的所有监听者
     */
    void removeAllListenerWhenLost();
}
