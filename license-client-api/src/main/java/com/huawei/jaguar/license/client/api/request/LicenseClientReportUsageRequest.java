/*
 * Request that carries usage records for several charge-control items, one LicenseClientUsageInfo
 * per item, together with the extension map inherited from ExtendedObject.
 */
package com.huawei.jaguar.license.client.api.request;

import com.huawei.jaguar.license.client.api.domain.ExtendedObject;
import com.huawei.jaguar.license.client.api.domain.LicenseClientUsageInfo;

import java.util.List;

/**
 * 上报费控点使用信息请求
 *
 */
public class LicenseClientReportUsageRequest extends ExtendedObject {

    /**
     * Null until set; the setter stores the caller's list itself, so later changes to that list
     * show in the request.
     */
    private List<LicenseClientUsageInfo> licenseClientUsageInfoList;

    public List<LicenseClientUsageInfo> getLicenseClientUsageInfoList() {
        return licenseClientUsageInfoList;
    }

    public void setLicenseClientUsageInfoList(List<LicenseClientUsageInfo> licenseClientUsageInfoList) {
        this.licenseClientUsageInfoList = licenseClientUsageInfoList;
    }

    /**
     * Lists each usage record through its own toString, then appends the base class's text with
     * the extension map.
     */
    @Override
    public String toString() {
        return "LicenseClientReportUsageRequest [licenseClientUsageInfoList=" + licenseClientUsageInfoList
                + ", toString()=" + super.toString() + ']';
    }
}
