/*
 * Request that carries a batch of item entries, one LicenseClientAuthInfo per item, plus the
 * inherited extension map; the tests build it with a single entry and pass it to
 * LicenseServerServiceImpl.auth.
 */
package com.huawei.jaguar.license.client.api.request;

import com.huawei.jaguar.license.client.api.domain.ExtendedObject;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;

import java.util.List;

/**
 * 认证请求
 *
 */
public class LicenseClientAuthRequest extends ExtendedObject {

    /**
     * Null until set; the setter stores the caller's list, not a copy.
     */
    private List<LicenseClientAuthInfo> licenseClientAuthInfoList;

    public List<LicenseClientAuthInfo> getLicenseClientAuthInfoList() {
        return licenseClientAuthInfoList;
    }

    public void setLicenseClientAuthInfoList(List<LicenseClientAuthInfo> licenseClientAuthInfoList) {
        this.licenseClientAuthInfoList = licenseClientAuthInfoList;
    }

    /**
     * Prints each entry through its own toString, then the request's extension map last.
     */
    @Override
    public String toString() {
        return "LicenseClientAuthRequest [licenseClientAuthInfoList=" + licenseClientAuthInfoList + ", toString()="
                + super.toString() + ']';
    }
}
