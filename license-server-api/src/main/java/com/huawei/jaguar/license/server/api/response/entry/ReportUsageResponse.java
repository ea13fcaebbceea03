/*
 * Response that returns a list of LicenseItemInfoRsp entries under tag 201 along with the
 * LicenseResponse base fields.
 */
package com.huawei.jaguar.license.server.api.response.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.LicenseItemInfoRsp;
import com.huawei.jaguar.license.server.api.response.LicenseResponse;

import java.util.List;

public class ReportUsageResponse extends LicenseResponse
{
    /**
     * Changing this value makes Java deserialization reject instances written with the previous
     * one.
     */
    private static final long      serialVersionUID = -9012011104368386751L;
    
    @Tag(201)
    private List<LicenseItemInfoRsp> licenseItemInfoRspList;

    public List<LicenseItemInfoRsp> getLicenseItemInfoRspList()
    {
        return licenseItemInfoRspList;
    }

    public void setLicenseItemInfoRspList(
            List<LicenseItemInfoRsp> licenseItemInfoRspList)
    {
        this.licenseItemInfoRspList = licenseItemInfoRspList;
    }

    /**
     * Prints the item list through each element's toString, then the inherited extension map.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CheckLicenseResponse [");
        sb.append("licenseItemInfoRspList=").append(licenseItemInfoRspList);
        sb.append(", getExtensionInfo()=").append(getExtensionInfo());
        sb.append("] ");
        return sb.toString();
    }
}
