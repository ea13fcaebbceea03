/*
 * Response to a usage report: a list of LicenseClientItemInfo objects with the item information
 * returned for the reported items, plus the extension map inherited from ExtendedObject.
 */
package com.huawei.jaguar.license.client.api.response;

import com.huawei.jaguar.license.client.api.domain.ExtendedObject;
import com.huawei.jaguar.license.client.api.domain.LicenseClientItemInfo;

import java.util.List;

/**
 * 上报费控点使用信息响应
 *
 */
public class LicenseClientReportUsageResponse extends ExtendedObject {

    /**
     * Null until set; the setter keeps the caller's list, not a copy.
     */
    private List<LicenseClientItemInfo> licenseClientItemInfoList;

    public List<LicenseClientItemInfo> getLicenseClientItemInfoList() {
        return licenseClientItemInfoList;
    }

    public void setLicenseClientItemInfoList(List<LicenseClientItemInfo> licenseClientItemInfoList) {
        this.licenseClientItemInfoList = licenseClientItemInfoList;
    }

    /**
     * Prints each item's own toString, then the base class's text with the extension map.
     */
    @Override
    public String toString() {
        return "LicenseClientReportUsageResponse [licenseClientItemInfoList=" + licenseClientItemInfoList
                + ", toString()=" + super.toString() + ']';
    }
}
