/*
 * Description of one column of a table node, kept in TableNodeInfo.fields. It carries the same
 * labelling fields as ItemNodeInfo (name, nameCN, validator, isHidden) plus a key and a
 * description, so a column is described as an item would be.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

/**
 * table类型节点中一列的描述.
 */
public class Field {
    private String key;

    private String name;

    private String nameCN;

    private String desc;

    private String descCN;

    private String validator;

    /**
     * A String, not a boolean, so the text is stored and serialized exactly as written.
     */
    private String isHidden;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescCN() {
        return descCN;
    }

    public void setDescCN(String descCN) {
        this.descCN = descCN;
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
