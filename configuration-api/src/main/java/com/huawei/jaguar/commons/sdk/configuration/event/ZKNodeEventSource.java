/*
 * Immutable, serializable pair of the event type and the ZKData that triggered the event, set once
 * in the constructor and read through the getters. Serializing succeeds only if the held ZKData
 * and type are themselves serializable, since neither field is transient.
 */
package com.huawei.jaguar.commons.sdk.configuration.event;

import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKData;

import java.io.Serializable;

/**
 * 数据结构事件数据源
 */
public class ZKNodeEventSource implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -3995601547095559860L;

    /**
     * 事件类型
     */
    private final ZKNodeEventType type;

    /**
     * 触发此事件的数据
     */
    private final ZKData data;

    /**
     * @param type 事件类型
     * @param data 数据
     */
    public ZKNodeEventSource(ZKNodeEventType type, ZKData data) {
        super();
        this.type = type;
        this.data = data;
    }

    /**
     * @return 返回 type
     */
    public ZKNodeEventType getType() {
        return this.type;
    }

    /**
     * @return 返回 data
     */
    public ZKData getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ZKNodeEventSource [type=");
        builder.append(type);
        builder.append(", data=");
        builder.append(data);
        // The bracket is appended as a char, giving output such as ZKNodeEventSource
        // [type=NODE_ADDED, data=...].
        builder.append(']');
        return builder.toString();
    }
}
