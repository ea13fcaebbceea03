/*
 * Node data for a single item, with labelling on top of NodeInfo's value and descriptions.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

/**
 * 单个配置项节点（type为item）.
 */
public class ItemNodeInfo extends NodeInfo {
    private String name;

    private String nameCN;

    private String validator;

    private String isHidden;

    public ItemNodeInfo() {
        // The constructor sets type to "item", so each new instance, and the JSON written from it,
        // is marked as an item without a setter call.
        setType("item");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameCN() {
        return nameCN;
    }

    public void setNameCN(String nameCN) {
        this.nameCN = nameCN;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public String getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }
}
