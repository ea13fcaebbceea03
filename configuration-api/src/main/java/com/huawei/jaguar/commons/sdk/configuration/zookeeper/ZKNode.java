/*
 * Mutable, serializable tree node holding one ZKData and a list of child ZKNode, so a whole
 * subtree can be held and passed as one object.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

import java.io.Serializable;
import java.util.List;

/**
 * 数据节点
 */
public class ZKNode implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -5614327906183170971L;

    /**
     * 当前节点的具体数据
     */
    private ZKData data;

    /**
     * 当前节点下的子节点
     */
    private List<ZKNode> childNodes;

    /**
     * Both data and childNodes stay null until set.
     */
    public ZKNode() {
    }

    /**
     * @param data 数据
     */
    public ZKNode(ZKData data) {
        // childNodes stays null here, so callers must check it before iterating.
        this.data = data;
    }

    /**
     * @return 返回 data
     */
    public ZKData getData() {
        return this.data;
    }

    /**
     * @param data 对data进行赋值
     */
    public void setData(ZKData data) {
        this.data = data;
    }

    /**
     * @return 返回 childNodes
     */
    public List<ZKNode> getChildNodes() {
        // Returns the stored list itself, so changes made through it alter this node.
        return this.childNodes;
    }

    /**
     * @param childNodes 对childNodes进行赋值
     */
    public void setChildNodes(List<ZKNode> childNodes) {
        this.childNodes = childNodes;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ZKNode [data=");
        builder.append(data);
        builder.append(", childNodes=");
        // An unset child list prints as null, for example ZKNode [data=..., childNodes=null].
        builder.append(childNodes);
        builder.append(']');
        return builder.toString();
    }
}
