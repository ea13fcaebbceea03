/*
 * Pairs a ZooKeeper node path with a ZKNodeListener and the event types it wants. ZKClientUtil
 * keeps a list of these and registers every entry on the current cluster client each time the
 * connection becomes CONNECTED or RECONNECTED. Entries can therefore be re-applied to a fresh
 * client after a reconnect.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import java.util.Arrays;

public class CallBackListener {
    private String path;
    private com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener listener;
    private com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType[] type;

    /**
     * The type array is stored as given, so later changes to the caller's array show up when
     * ZKClientUtil next registers this entry.
     */
    public CallBackListener(String path, com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener listener, com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType[] type) {
        this.path = path;
        this.listener = listener;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener getListener() {
        return listener;
    }

    public void setListener(com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener listener) {
        this.listener = listener;
    }

    public com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType[] getType() {
        return type;
    }

    public void setType(com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType[] type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the event type names, where plain concatenation would print only
        // the array's identity.
        return "CallBackListener [path=" + this.path + ", listener=" + this.listener + ", type=" + Arrays.toString(this.type) + "]";
    }
}
