/*
 * Request that adds a list of LicenseUsageInfo records under protostuff tag 201 to the
 * LicenseRequest base. Its getter and setter pass the list reference through unchanged.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.LicenseUsageInfo;
import com.huawei.jaguar.license.server.api.request.LicenseRequest;

import java.util.List;

public class ReportUsageRequest extends LicenseRequest
{
	private static final long serialVersionUID = 8203155956363199594L;
	
	@Tag(201)
	private List<LicenseUsageInfo>         licenseUsageInfoList;

	public List<LicenseUsageInfo> getLicenseUsageInfoList()
	{
		return licenseUsageInfoList;
	}

	public void setLicenseUsageInfoList(List<LicenseUsageInfo> licenseUsageInfoList)
	{
		this.licenseUsageInfoList = licenseUsageInfoList;
	}
	
	/**
	 * Prints the usage list and then the inherited extension map, with no trailing space after the
	 * closing bracket.
	 */
	public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CheckLicenseRequest [");
        sb.append("licenseUsageInfoList=").append(licenseUsageInfoList);
        sb.append(", getExtensionInfo()=").append(getExtensionInfo());
        sb.append("]");
        return sb.toString();
    }
	
}
