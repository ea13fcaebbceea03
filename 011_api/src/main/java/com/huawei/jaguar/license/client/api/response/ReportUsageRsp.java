package com.huawei.jaguar.license.client.api.response;

import com.huawei.jaguar.license.client.api.domain.ExtendedObject;

/**
 * 单个费控点上报结果
 *
 */
public class ReportUsageRsp extends ExtendedObject {

    private Long itemLKVal;

    private Long itemType;

    private Long currentState;

    private String itemName;

    private String itemDesc;

    private String featureName;

    /**
     * 格式：yyyy-MM-dd
     */
    private String swDeadLine;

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

    public void setSwDeadLine(String swDeadLine) {
        this.swDeadLine = swDeadLine;
    }

    @Override
    public String toString() {
        return "ReportUsageRsp [itemLKVal=" + itemLKVal + ", itemType=" + itemType + ", currentState="
                + currentState + ", itemName=" + itemName + ", itemDesc=" + itemDesc + ", featureName="
                + featureName + ", swDeadLine=" + swDeadLine + ", toString()=" + super.toString() + ']';
    }
}
