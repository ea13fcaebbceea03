/*
 * Carries one charge-control item's request to the licence client: the item, the amount, whether
 * it is a grant or a release, the control type and the local threshold. It inherits the extension
 * map from ExtendedObject and is the element type of LicenseClientAuthRequest's list.
 */
package com.huawei.jaguar.license.client.api.domain;

/**
 * 费控点认证基本信息
 *
 */
public class LicenseClientAuthInfo extends ExtendedObject {
    /**
     * 费控点ID
     */
    private Long itemID;

    /**
     * 申请或释放的数量
     */
    private Long count;

    /**
     * 授权、释放，见LicenseClientConstants.AuthType
     */
    private String authType;

    /**
     * 控制类型，见LicenseClientConstants.ControlType
     */
    private String controlType;

    /**
     * 本地累计到此值后才向LICENSE Server认证
     */
    private Long threshold;

    public Long getItemID() {
        return itemID;
    }

    public void setItemID(Long itemID) {
        this.itemID = itemID;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public Long getThreshold() {
        return threshold;
    }

    public void setThreshold(Long threshold) {
        this.threshold = threshold;
    }

    /**
     * The base class's text is nested at the end, for example "LicenseClientAuthInfo
     * [itemID=920001, count=1, authType=1, controlType=1, threshold=10, toString()=ExtendedObject
     * [extensionInfo=null]]".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("LicenseClientAuthInfo [itemID=");
        result.append(this.itemID);
        result.append(", count=");
        result.append(this.count);
        result.append(", authType=");
        result.append(this.authType);
        result.append(", controlType=");
        result.append(this.controlType);
        result.append(", threshold=");
        result.append(this.threshold);
        result.append(", toString()=");
        result.append(super.toString());
        result.append(']');

        return result.toString();
    }
}
