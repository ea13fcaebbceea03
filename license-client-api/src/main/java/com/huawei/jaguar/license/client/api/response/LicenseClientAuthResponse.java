/*
 * Response to an authentication request with one LicenseClientAuthResult per item. The tests show
 * the list can come back empty, for instance when the server call fails with code 405188404 for an
 * item of control type "4".
 */
package com.huawei.jaguar.license.client.api.response;

import com.huawei.jaguar.license.client.api.domain.ExtendedObject;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthResult;

import java.util.List;

/**
 * 认证响应，每个费控点一个结果
 *
 */
public class LicenseClientAuthResponse extends ExtendedObject {

    /**
     * Null until set; the setter keeps the caller's list.
     */
    private List<LicenseClientAuthResult> licenseClientAuthResultList;

    public List<LicenseClientAuthResult> getLicenseClientAuthResultList() {
        return licenseClientAuthResultList;
    }

    public void setLicenseClientAuthResultList(List<LicenseClientAuthResult> licenseClientAuthResultList) {
        this.licenseClientAuthResultList = licenseClientAuthResultList;
    }

    /**
     * Prints each result, then the base class's text with the extension map.
     */
    @Override
    public String toString() {
        return "LicenseClientAuthResponse [licenseClientAuthResultList=" + licenseClientAuthResultList
                + ", toString()=" + super.toString() + ']';
    }
}
