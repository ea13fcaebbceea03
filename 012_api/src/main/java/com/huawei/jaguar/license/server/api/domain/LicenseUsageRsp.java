package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;

/**
 * Usage of one item, as GetLicenseUsageResponse lists it.
 */
public class LicenseUsageRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Tag(1)
    private Long itemID;

    @Tag(2)
    private Long itemUsage;

    public Long getItemID()
    {
        return itemID;
    }

    public void setItemID(Long itemID)
    {
        this.itemID = itemID;
    }

    public Long getItemUsage()
    {
        return itemUsage;
    }

    public void setItemUsage(Long itemUsage)
    {
        this.itemUsage = itemUsage;
    }

    @Override
    public String toString()
    {
        return "LicenseUsageRsp [itemID=" + itemID + ", itemUsage=" + itemUsage + ']';
    }
}
