/*
 * Response holding a list of LicenseUsageRsp entries under tag 201 on top of the LicenseResponse
 * base. The getter and setter pass the list reference through without copying.
 */
package com.huawei.jaguar.license.server.api.response.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.LicenseUsageRsp;
import com.huawei.jaguar.license.server.api.response.LicenseResponse;

import java.util.List;

public class GetLicenseUsageResponse extends LicenseResponse
{
	private static final long serialVersionUID = 5014043362374388520L;
	
	@Tag(201)
	private List<LicenseUsageRsp> licenseUsageRspList;

	public List<LicenseUsageRsp> getLicenseUsageRspList()
	{
		return licenseUsageRspList;
	}

	public void setLicenseUsageRspList(List<LicenseUsageRsp> licenseUsageRspList)
	{
		this.licenseUsageRspList = licenseUsageRspList;
	}
	
	/**
	 * The list prints through each element's toString, followed by the inherited extension map; a
	 * null list prints as null.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GetLicenseUsageResponse [");
		sb.append("licenseUsageRspList=").append(licenseUsageRspList);
		sb.append(", getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}
}
