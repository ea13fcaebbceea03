/*
 * Response that wraps one LicenseKeyInfo under protostuff tag 201 together with the
 * LicenseResponse base fields.
 */
package com.huawei.jaguar.license.server.api.response.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.domain.LicenseKeyInfo;
import com.huawei.jaguar.license.server.api.response.LicenseResponse;

public class QueryLicenseResponse extends LicenseResponse
{
	private static final long serialVersionUID = -3414686529122982203L;
	
	@Tag(201)
	private LicenseKeyInfo licenseKeyInfo;

	public LicenseKeyInfo getLicenseKeyInfo()
	{
		return licenseKeyInfo;
	}

	public void setLicenseKeyInfo(LicenseKeyInfo licenseKeyInfo)
	{
		this.licenseKeyInfo = licenseKeyInfo;
	}
	
	/**
	 * Nests LicenseKeyInfo's own toString, so the output shows that object's extension map,
	 * general info and item list before this response's extension map.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("QueryLicenseResponse [");
		sb.append("licenseKeyInfo=").append(licenseKeyInfo);
		sb.append(", getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}
}
