/*
 * Response that reports the result of a license update as one LicenseVerifyResult under tag 201,
 * added to the LicenseResponse base. It has the same shape as UploadLicenseResponse but is a
 * separate type.
 */
package com.huawei.jaguar.license.server.api.response.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.LicenseVerifyResult;
import com.huawei.jaguar.license.server.api.response.LicenseResponse;

public class UpdateLicenseResponse extends LicenseResponse
{
    private static final long serialVersionUID = -9142945179881162686L;
    
    @Tag(201)
    private LicenseVerifyResult licenseVerifyResult;

    public LicenseVerifyResult getLicenseVerifyResult()
    {
        return licenseVerifyResult;
    }

    public void setLicenseVerifyResult(LicenseVerifyResult licenseVerifyResult)
    {
        this.licenseVerifyResult = licenseVerifyResult;
    }
    
    /**
     * Delegates to LicenseVerifyResult.toString for the nested fields, then prints the inherited
     * extension map.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("UpdateLicenseResponse [");
        sb.append("licenseVerifyResult=").append(licenseVerifyResult);
        sb.append(", getExtensionInfo()=").append(getExtensionInfo());
        sb.append("] ");
        return sb.toString();
    }

}
