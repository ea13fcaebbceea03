/*
 * Describes one control item read from a license: its current state, feature name, description,
 * ID, licensed value, name, type, software deadline and extension data. It is a Serializable bean
 * with protostuff tags 1 to 9 in declaration order and no logic beyond accessors and toString.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.Map;

public class LicenseItemInfo implements Serializable
{
    private static final long serialVersionUID = -476464312824025897L;

    @Tag(1)
    private Long currentState;
    
    @Tag(2)
    private String featureName;
    
    @Tag(3)
    private String itemDesc;
    
    /**
     * A boxed Long. IDs such as the LicenseConstants.LicenseItemID value 100001 lie outside Long's
     * cached range, so compare with equals, not ==.
     */
    @Tag(4)
    private Long itemID;
    
    @Tag(5)
    private Long itemLKVal;
    
    @Tag(6)
    private String itemName;
    
    /**
     * A Long, the same type as LicenseConstants.LicenseItemType, whose RESOURCE is 0 and FUNCTION
     * is 1. Long.equals also checks the class, so comparing against an Integer 0 returns false.
     */
    @Tag(7)
    private Long itemType;
    
    @Tag(8)
    private String swDeadline;
    
    
    /**
     * The map is stored and returned by reference, so changes made through getExtensionInfo affect
     * this object.
     */
    @Tag(9)
    private Map<String, String> extensionInfo;

    public Long getCurrentState()
    {
        return currentState;
    }

    public void setCurrentState(Long currentState)
    {
        this.currentState = currentState;
    }

    public String getFeatureName()
    {
        return featureName;
    }

    public void setFeatureName(String featureName)
    {
        this.featureName = featureName;
    }

    public String getItemDesc()
    {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc)
    {
        this.itemDesc = itemDesc;
    }

    public Long getItemID()
    {
        return itemID;
    }

    public void setItemID(Long itemID)
    {
        this.itemID = itemID;
    }

    public Long getItemLKVal()
    {
        return itemLKVal;
    }

    public void setItemLKVal(Long itemLKVal)
    {
        this.itemLKVal = itemLKVal;
    }

    public String getItemName()
    {
        return itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public Long getItemType()
    {
        return itemType;
    }

    public void setItemType(Long itemType)
    {
        this.itemType = itemType;
    }

    public String getSwDeadline()
    {
        return swDeadline;
    }

    public void setSwDeadline(String swDeadline)
    {
        this.swDeadline = swDeadline;
    }

    public Map<String, String> getExtensionInfo()
    {
        return extensionInfo;
    }

    public void setExtensionInfo(Map<String, String> extensionInfo)
    {
        this.extensionInfo = extensionInfo;
    }

    /**
     * Lists all nine fields in declaration order; null fields print as the text null.
     */
    @Override
    public String toString()
    {
        return "LicenseItemInfo [currentState=" + currentState + ", featureName=" + featureName + ", itemDesc="
            + itemDesc + ", itemID=" + itemID + ", itemLKVal=" + itemLKVal + ", itemName=" + itemName + ", itemType="
            + itemType + ", swDeadline=" + swDeadline + ", extensionInfo=" + extensionInfo + ']';
    }


}
