/*
 * Response that returns a list of AuthLicenseRsp entries under tag 201, alongside the extension
 * map held by LicenseResponse.
 */
package com.huawei.jaguar.license.server.api.response.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseRsp;
import com.huawei.jaguar.license.server.api.response.LicenseResponse;

import java.util.List;

public class AuthLicenseResponse extends LicenseResponse
{
    private static final long serialVersionUID = -4847069153140129238L;
    
    /**
     * Protostuff keys this field by the number 201, so keeping that number stable lets older and
     * newer peers still decode the list.
     */
    @Tag(201)
    private List<AuthLicenseRsp> authLicenseRspList;

    public List<AuthLicenseRsp> getAuthLicenseRspList()
    {
        return authLicenseRspList;
    }

    public void setAuthLicenseRspList(List<AuthLicenseRsp> authLicenseRspList)
    {
        this.authLicenseRspList = authLicenseRspList;
    }
    
    /**
     * Relies on each AuthLicenseRsp's own toString for the list contents, then prints the
     * inherited map.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AuthLicenseResponse [");
        sb.append("authLicenseRspList=").append(authLicenseRspList);
        sb.append(", getExtensionInfo()=").append(getExtensionInfo());
        sb.append("] ");
        return sb.toString();
    }
}
