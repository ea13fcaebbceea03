/*
 * Describes one charging point: its ID, reverse-control value, type, state, name, description,
 * bare feature name and latest service date. It is a plain holder in which every field can be
 * null, and no setter checks or converts its input. toString lists all eight fields in declaration
 * order and ends with the superclass text.
 */
package com.huawei.jaguar.license.client.api.domain;

/**
 * 单个费控点信息
 *
 *
 */

public class LicenseClientItemInfo extends ExtendedObject {
    /**
     * 业务生效后，用户所在业务组可以生效的费控点的ID
     */
    private Long itemID;
    /**
     * 用户申请的反向控制的费控点密码
     */
    private Long itemLKVal;

    /**
     * 费控点类别
     */
    private Long itemType;

    /**
     * 费控点状态
     */
    private Long currentState;

    /**
     * 费控点名称
     */
    private String itemName;

    /**
     * 费控点描述
     */
    private String itemDesc;

    /**
     * 功能项裸点名称
     */
    private String featureName;

    /**
     * 服务最晚可用时间，格式：yyyy-MM-dd
     */
    private String swDeadLine;

    /**
     * Long rather than long, so an unset ID reads as null; callers that unbox it must check for
     * null first.
     */
    public Long getItemID() {
        return itemID;
    }

    public void setItemID(Long itemID) {
        this.itemID = itemID;
    }

    public Long getItemLKVal() {
        return itemLKVal;
    }

    public void setItemLKVal(Long itemLKVal) {
        this.itemLKVal = itemLKVal;
    }

    public Long getItemType() {
        return itemType;
    }

    public void setItemType(Long itemType) {
        this.itemType = itemType;
    }

    public Long getCurrentState() {
        return currentState;
    }

    public void setCurrentState(Long currentState) {
        this.currentState = currentState;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getSwDeadLine() {
        return swDeadLine;
    }

    /**
     * The value is stored as given. The yyyy-MM-dd format matches
     * LicenseClientConstants.DateFormatPattern.YYYY_MM_DD, but nothing here parses or validates
     * it, so callers comparing dates must parse it themselves.
     */
    public void setSwDeadLine(String swDeadLine) {
        this.swDeadLine = swDeadLine;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("LicenseClientItemInfo [itemID=");
        result.append(this.itemID);
        result.append(", itemLKVal=");
        result.append(this.itemLKVal);
        result.append(", itemType=");
        result.append(this.itemType);
        result.append(", currentState=");
        result.append(this.currentState);
        result.append(", itemName=");
        result.append(this.itemName);
        result.append(", itemDesc=");
        result.append(this.itemDesc);

        result.append(", featureName=");
        result.append(this.featureName);

        result.append(", swDeadLine=");
        result.append(this.swDeadLine);

        // Superclass fields come last, labelled "toString()=", as in LicenseClientAuthResult and
        // LicenseClientUsageInfo.
        result.append(", toString()=");
        result.append(super.toString());
        result.append(']');

        return result.toString();

    }
}
