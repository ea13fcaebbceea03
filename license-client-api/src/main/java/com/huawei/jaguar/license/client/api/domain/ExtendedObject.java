/*
 * Serializable base class that gives requests, responses and domain objects of the licence client
 * API a free-form extension map, printed by toString.
 */
package com.huawei.jaguar.license.client.api.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * 带扩展信息的对象基类
 *
 */
public class ExtendedObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 扩展信息
     */
    private Map<String, Object> extensionInfo;

    public Map<String, Object> getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(Map<String, Object> extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    @Override
    public String toString() {
        return "ExtendedObject [extensionInfo=" + extensionInfo + ']';
    }
}
