/*
 * Serializable usage record for one item: its ID, the amount used and string extension data,
 * numbered 1 to 3 for protostuff. Only setters and toString are declared.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.Map;

public class LicenseUsageInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Tag(1)
    private Long itemId;

    @Tag(2)
    private Long itemUsage;

    /**
     * Unlike ExtendedObject's map, values here are strings.
     */
    @Tag(3)
    private Map<String, String> extensionInfo;

    public void setItemId(Long itemId)
    {
        this.itemId = itemId;
    }

    public void setItemUsage(Long itemUsage)
    {
        this.itemUsage = itemUsage;
    }

    public void setExtensionInfo(Map<String, String> extensionInfo)
    {
        this.extensionInfo = extensionInfo;
    }

    @Override
    public String toString()
    {
        return "LicenseUsageInfo [itemId=" + itemId + ", itemUsage=" + itemUsage + ", extensionInfo="
            + extensionInfo + ']';
    }
}
