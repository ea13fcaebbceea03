/*
 * Carries the answer for one authorized item: a Result, the item ID, its licensed value, the
 * remaining count, a software deadline, the valid time scope and extension data. Fields are tagged
 * 1 to 7 for protostuff, and the class is Serializable. Every field is a nullable reference, so
 * null-check itemLKVal or leftCount before unboxing.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.Map;

public class AuthLicenseRsp implements Serializable
{
    private static final long serialVersionUID = -8790550195339137445L;

    @Tag(1)
    private Result result;

    @Tag(2)
    private Long itemID;
    
    /**
     * 授权值
     */
    @Tag(3)
    private Long itemLKVal;

    /**
     * 剩余可用的授权值
     */
    @Tag(4)
    private Long leftCount;

    /**
     * Kept as an unparsed String with no format enforced here, so the reader does any date
     * parsing.
     */
    @Tag(5)
    private String swDeadline;

    @Tag(6)
    private TimeScope validTimeScope;
    
    /**
     * 拓展字段
     */
    @Tag(7)
    private Map<String, String> extensionInfo;

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result result)
    {
        this.result = result;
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

    public Long getLeftCount()
    {
        return leftCount;
    }

    public void setLeftCount(Long leftCount)
    {
        this.leftCount = leftCount;
    }

    public String getSwDeadline()
    {
        return swDeadline;
    }

    public void setSwDeadline(String swDeadline)
    {
        this.swDeadline = swDeadline;
    }

    public TimeScope getValidTimeScope()
    {
        return validTimeScope;
    }

    public void setValidTimeScope(TimeScope validTimeScope)
    {
        this.validTimeScope = validTimeScope;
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
     * Prints all seven fields in declaration order; a null field appears as the text null.
     */
    @Override
    public String toString()
    {
        return "AuthLicenseRsp [result=" + result + ", itemID=" + itemID + ", itemLKVal=" + itemLKVal + ", leftCount="
            + leftCount + ", swDeadline=" + swDeadline + ", validTimeScope=" + validTimeScope + ", extensionInfo="
            + extensionInfo + ']';
    }


}
