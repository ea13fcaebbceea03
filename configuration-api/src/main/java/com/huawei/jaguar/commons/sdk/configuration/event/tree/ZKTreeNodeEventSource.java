/*
 * Immutable pair of a tree event type and the ZKData that caused the change, handed to
 * ZKTreeNodeEvent as its source.
 */
package com.huawei.jaguar.commons.sdk.configuration.event.tree;

import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;

/**
 * 数据结构事件数据源
 */
public class ZKTreeNodeEventSource {

    /**
     * 事件类型
     */
    private final ZKTreeNodeEventType type;

    /**
     * 触发此事件的数据
     */
    private final ZKData data;

    public ZKTreeNodeEventSource(ZKTreeNodeEventType type, ZKData data) {
        super();
        this.type = type;
        this.data = data;
    }

    public ZKTreeNodeEventType getType() {
        return this.type;
    }

    public ZKData getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Prints data before type, as in ZKNodeEventSource [zkData=...,
        // ZKTreeNodeEventType=NODE_ADDED].
        return "ZKNodeEventSource [zkData=" + data + ", ZKTreeNodeEventType=" + type + "]";
    }
}
