/*
 * Change kinds for a node and its whole subtree, with NONE and ALL alongside the three concrete
 * kinds.
 */
package com.huawei.jaguar.commons.sdk.configuration.event.tree;

/**
 * zookeeper数据结构事件枚举
 */
public enum ZKTreeNodeEventType {

    NONE,

    /**
     * 监视当前节点及当前节点的所有子树节点数据结构的创建事件
     */
    NODE_ADDED,

    /**
     * 监视当前节点及当前节点的所有子树节点数据结构的更新事件
     */
    NODE_UPDATED,

    /**
     * 监视当前节点及当前节点的所有子树节点数据结构的删除事件
     */
    NODE_REMOVED,
    
    ALL;
    
}
