package com.huawei.jaguar.commons.sdk.configuration.event;

/**
 * zookeeper数据结构事件枚举
 */
public enum ZKNodeEventType {

    /**
     * 全部事件类型
     */
    ALL,

    /**
     * 监视当前节点数据结构的创建事件
     */
    NODE_ADDED,

    /**
     * 监视当前节点数据结构的更新事件
     */
    NODE_UPDATED,

    /**
     * 监视当前节点数据结构的删除事件
     */
    NODE_REMOVED,

    /**
     * 监视当前节点子节点数据结构的创建事件
     */
    CHILD_ADDED,

    /**
     * 监视当前节点子节点数据结构的变更事件
     */
    CHILD_UPDATED,

    /**
     * 监视当前节点子节点数据结构的删除事件
     */
    CHILD_REMOVED;
}
