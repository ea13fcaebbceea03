/*
 * Plain holder for one configuration item read from an update file: the node path, value,
 * description and operation, which is ADD, MODIFY or DELETE.
 */
package com.huawei.jaguar.commons.sdk.configuration.update.domain;

/**
 * 更新文件中的一个配置项：key为节点路径，operation为 ADD、MODIFY 或 DELETE.
 */
public class UpdateConfigItem {
    private String key;

    private String value;

    private String desc;

    /**
     * Kept as a String, so the value is not checked here against the three operations.
     */
    private String operation;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
