/*
 * Reports the outcome for one license item: a numeric error code, the item's name, control value,
 * type, software deadline and ID. It is a Serializable bean with protostuff tags 1 to 6.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;

public class LicenseItemResult implements Serializable
{
    private static final long serialVersionUID = 8662201530249815346L;

    // 结果错误码
    @Tag(1)
    private Long itemErrorCode;
    
    // 授权项名称
    @Tag(2)
    private String itemName;
    
    // 控制值
    @Tag(3)
    private Long itemValue;
    
    // 控制项类型
    @Tag(4)
    private Long itemType;

    /**
     * Tags run 1 to 6 in declaration order, with itemID last at 6. Protostuff reads fields by tag
     * number, so keep each number fixed.
     */
    @Tag(5)
    private String swDeadline;

    // 授权项ID
    @Tag(6)
    private Long itemID;
    

    /**
     * A Long, unlike the ten-digit String codes in ErrorCode, so a value here cannot be compared
     * to one of those with equals.
     */
    public Long getItemErrorCode()
    {
        return itemErrorCode;
    }

    public void setItemErrorCode(Long itemErrorCode)
    {
        this.itemErrorCode = itemErrorCode;
    }

    public Long getItemValue()
    {
        return itemValue;
    }

    public void setItemValue(Long itemValue)
    {
        this.itemValue = itemValue;
    }

    public Long getItemType()
    {
        return itemType;
    }

    public void setItemType(Long itemType)
    {
        this.itemType = itemType;
    }

    public Long getItemID()
    {
        return itemID;
    }

    public void setItemID(Long itemID)
    {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
   
    public String getSwDeadline()
    {
        return swDeadline;
    }

    public void setSwDeadline(String swDeadline)
    {
        this.swDeadline = swDeadline;
    }
    /**
     * Output order differs from declaration order, putting itemID second. The text ends with "] ",
     * including a trailing space that any exact-match comparison must include.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("LicenseItemResult [itemErrorCode=");
        builder.append(itemErrorCode);
        builder.append(", itemID=");
        builder.append(itemID);
        builder.append(", itemName=");
        builder.append(itemName);
        builder.append(", itemType=");
        builder.append(itemType);
        builder.append(", itemValue=");
        builder.append(itemValue);
        builder.append(", swDeadline=");
        builder.append(swDeadline);
        builder.append("] ");
        return builder.toString();
    }
    
   
}
