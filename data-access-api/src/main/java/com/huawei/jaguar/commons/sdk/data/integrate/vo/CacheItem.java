package com.huawei.jaguar.commons.sdk.data.integrate.vo;

/**
 * One entry of a batch write: the key, the object to cache and its coded bytes.
 */
public class CacheItem<T> {

    private String key;

    private T object;

    private byte[] data;

    public CacheItem(String key, T object) {
        this.key = key;
        this.object = object;
    }

    public String getKey() {
        return key;
    }

    public T getObject() {
        return object;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
