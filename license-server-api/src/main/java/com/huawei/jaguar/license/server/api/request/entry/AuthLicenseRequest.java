/*
 * Request that extends LicenseRequest with a list of AuthLicenseInfo entries. The list travels
 * under protostuff tag 201, and the extension map comes from the base class.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.request.LicenseRequest;

import java.util.List;

public class AuthLicenseRequest extends LicenseRequest
{
    private static final long serialVersionUID = 207773282851606172L;
    
    /**
     * The setter stores the caller's list by reference, so later changes to that list show through
     * the getter; null is accepted.
     */
    @Tag(201)
    private List<AuthLicenseInfo>        authLicenseInfoList;

    public List<AuthLicenseInfo> getAuthLicenseInfoList()
    {
        return authLicenseInfoList;
    }

    public void setAuthLicenseInfoList(
            List<AuthLicenseInfo> authLicenseInfoList)
    {
        this.authLicenseInfoList = authLicenseInfoList;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AuthLicenseRequest [");
        sb.append("authLicenseInfoList=").append(authLicenseInfoList);
        sb.append(", getExtensionInfo()=").append(getExtensionInfo());
        sb.append("] ");
        return sb.toString();
    }
    

}
