/*
 * Holds one item's usage-report result: licence value, item type, state, name, description,
 * feature and software deadline. Only setters are declared and toString is not overridden, so
 * printing shows only ExtendedObject's extension map and none of these fields.
 */
package com.huawei.jaguar.license.client.api.response;

import com.huawei.jaguar.license.client.api.domain.ExtendedObject;

/**
 * 单个费控点上报结果
 *
 */
public class ReportUsageRsp extends ExtendedObject {

    /**
     * All numeric fields are boxed, so any field never set stays null.
     */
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

    public void setItemLKVal(Long itemLKVal) {
        this.itemLKVal = itemLKVal;
    }

    public void setItemType(Long itemType) {
        this.itemType = itemType;
    }

    public void setCurrentState(Long currentState) {
        this.currentState = currentState;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setSwDeadLine(String swDeadLine) {
        this.swDeadLine = swDeadLine;
    }
}
