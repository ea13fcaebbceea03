/*
 * Serializable holder of one ZooKeeper node's path, raw data bytes and version, filled through the
 * two-argument constructor or the setters; version stays 0 unless set.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The path, data and version of a ZooKeeper node.
 */
public class ZKData implements Serializable {

    private static final long serialVersionUID = -6404165946416745383L;

    private String path;

    private byte[] data;

    private int version;

    public ZKData() {
    }

    public ZKData(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Data is decoded as UTF-8 only for display, and a null array prints as null, so for
        // example path "/a", bytes of "x" and version 0 give ZKData [path=/a, data=x, version=0].
        return "ZKData [path=" + path + ", data=" + (data == null ? null : new String(data, StandardCharsets.UTF_8))
                + ", version=" + version + ']';
    }
}
