/*
 * Data of one configuration node, stored on the node as JSON and read back with fastjson.
 * ItemNodeInfo and TableNodeInfo extend it; DefaultZKNodeFileDumper parses any node into this base
 * class and keeps only value.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

/**
 * 配置节点的数据，以JSON形式存于zk节点上（格式见DefaultZKPathLoader#writeToZK）.
 */
public class NodeInfo {
    /**
     * 节点类型：item 或 table
     */
    private String type;

    /**
     * 数据类型：env 或 service
     */
    private String kind;

    /**
     * The node's path.
     */
    private String path;

    /**
     * Holds the configuration value; for a table node this is the whole row text, columns joined
     * by the separator.
     */
    private String value;

    private String desc;

    private String descCN;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getDescCN() {
        return descCN;
    }

    public void setDescCN(String descCN) {
        this.descCN = descCN;
    }
}
