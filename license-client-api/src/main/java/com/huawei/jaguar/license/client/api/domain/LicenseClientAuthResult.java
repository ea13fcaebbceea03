/*
 * Holds the outcome of one authorization: a success flag plus the ID and value of the
 * reverse-control charging point granted to the user. authorized is a primitive and defaults to
 * false, so a result that was never filled in reads as not authorized. itemID and itemLKVal are
 * Long and stay null until set.
 */
package com.huawei.jaguar.license.client.api.domain;

/**
 * 授权结果类
 *
 *
 */
public class LicenseClientAuthResult extends ExtendedObject {
    /**
     * 是否成功
     */
    private boolean authorized;
    /**
     * 用户申请的反向控制的费控点ID
     */
    private Long itemID;
    /**
     * 用户申请的反向控制的费控点密码
     */
    private Long itemLKVal;

    /**
     * 是否成功
     */
    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * 是否成功
     */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * 用户申请的反向控制的费控点ID
     */
    public Long getItemID() {
        return itemID;
    }

    /**
     * 用户申请的反向控制的费控点ID
     */
    public void setItemID(Long itemID) {
        this.itemID = itemID;
    }

    /**
     * 用户申请的反向控制的费控点密码
     */
    public Long getItemLKVal() {
        return itemLKVal;
    }

    /**
     * 用户申请的反向控制的费控点密码
     */
    public void setItemLKVal(Long itemLKVal) {
        this.itemLKVal = itemLKVal;
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("LicenseClientAuthResult [authorized=");
        result.append(this.authorized);
        result.append(", itemID=");
        result.append(this.itemID);
        result.append(", itemLKVal=");
        result.append(this.itemLKVal);
        // Here the superclass text is labelled and set off by a comma, unlike in LicenseAlarmInfo.
        result.append(", toString()=");
        result.append(super.toString());
        result.append(']');

        return result.toString();

    }
}
