/*
 * Carries one item of an authorization request: the license item ID, a count, an authType string,
 * a time scope and free-form extension data. The class is Serializable and each field has a
 * protostuff @Tag, so instances can travel over either encoding.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.Map;

public class AuthLicenseInfo implements Serializable
{
    private static final long serialVersionUID = 3431743992884159960L;

    /**
     * Tag numbers identify fields in protostuff's encoding. Renumbering or reusing one breaks
     * reading data written with the old numbers.
     */
    @Tag(1)
    private Long itemID;
    
    @Tag(2)
    private Long count;
    
    /**
     * A string code of the same kind as the values in LicenseConstants.AuthType.
     */
    @Tag(3)
    private String authType;
    
    @Tag(4)
    private TimeScope timeScope;

    @Tag(5)
    private Map<String, String> extensionInfo;

    public Long getItemID()
    {
        return itemID;
    }

    public void setItemID(Long itemID)
    {
        this.itemID = itemID;
    }

    public Long getCount()
    {
        return count;
    }

    public void setCount(Long count)
    {
        this.count = count;
    }

    public String getAuthType()
    {
        return authType;
    }

    public void setAuthType(String authType)
    {
        this.authType = authType;
    }

    public TimeScope getTimeScope()
    {
        return timeScope;
    }

    public void setTimeScope(TimeScope timeScope)
    {
        this.timeScope = timeScope;
    }

    public Map<String, String> getExtensionInfo()
    {
        return extensionInfo;
    }

    public void setExtensionInfo(Map<String, String> extensionInfo)
    {
        this.extensionInfo = extensionInfo;
    }

    @Override
    public String toString()
    {
        return "AuthLicenseInfo [itemID=" + itemID + ", count=" + count + ", authType=" + authType + ", timeScope="
            + timeScope + ", extensionInfo=" + extensionInfo + ']';
    }


}
