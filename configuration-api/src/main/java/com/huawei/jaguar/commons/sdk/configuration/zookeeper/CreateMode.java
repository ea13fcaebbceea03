package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

/**
 * 节点创建模式
 */
public interface CreateMode {

    /**
     * 持久节点
     */
    int CREATE_MODE_PERSISTENT = 0;

    /**
     * 临时节点
     */
    int CREATE_MODE_EPHEMERAL = 1;

    /**
     * 持久顺序节点
     */
    int CREATE_MODE_PERSISTENT_SEQUENTIAL = 2;

    /**
     * 临时顺序节点
     */
    int CREATE_MODE_EPHEMERAL_SEQUENTIAL = 3;
}
