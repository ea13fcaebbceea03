/*
 * Carries a usage report for one charging point, pairing its item ID with the amount used. It is
 * passed to LicenseClientService.reportUsage and sent on to the license server.
 */
package com.huawei.jaguar.license.client.api.domain;

/**
 * 功能项使用信息
 * <p/>
 * 客户端发送请求给LICENSE Server
 *
 *
 */
public class LicenseClientUsageInfo extends ExtendedObject {

    /**
     * 功能项的ID
     */
    private Long itemID;

    /**
     * 客户端上报的费控点使用量
     */
    private Long itemUsage;

    public Long getItemID() {
        return itemID;
    }

    public void setItemID(Long itemID) {
        this.itemID = itemID;
    }

    public Long getItemUsage() {
        return itemUsage;
    }

    /**
     * No range check is applied, so null, zero or negative amounts are kept as given.
     */
    public void setItemUsage(Long itemUsage) {
        this.itemUsage = itemUsage;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("LicenseClientUsageInfo [itemID=");
        result.append(this.itemID);
        result.append(", itemUsage=");
        result.append(this.itemUsage);
        result.append(", toString()=");
        result.append(super.toString());
        result.append(']');

        return result.toString();

    }

}
