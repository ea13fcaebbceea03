/*
 * Holds a license key's general info, its item list and a string-to-string extension map as a
 * serializable bean. Protostuff tags 1 to 3 fix each field's wire position, and toString prints
 * all three fields for logging.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LicenseKeyInfo implements Serializable
{
	private static final long serialVersionUID = -6407159585390344852L;
	/**
	 * Protostuff identifies fields by these tag numbers, not by name or order, so renumbering
	 * breaks exchange with peers built against the old tags.
	 */
	@Tag(1)
    private LicenseGeneralInfo licenseGeneralInfo;
    
    @Tag(2)
    private List<LicenseItemInfo> licenseItemInfoList;
    
    @Tag(3)
    private Map<String, String> extensionInfo;

	public LicenseGeneralInfo getLicenseGeneralInfo()
	{
		return licenseGeneralInfo;
	}

	public void setLicenseGeneralInfo(LicenseGeneralInfo licenseGeneralInfo)
	{
		this.licenseGeneralInfo = licenseGeneralInfo;
	}

	public List<LicenseItemInfo> getLicenseItemInfoList()
	{
		return licenseItemInfoList;
	}

	public void setLicenseItemInfoList(List<LicenseItemInfo> licenseItemInfoList)
	{
		this.licenseItemInfoList = licenseItemInfoList;
	}

	public Map<String, String> getExtensionInfo()
	{
		return extensionInfo;
	}

	public void setExtensionInfo(Map<String, String> extensionInfo)
	{
		this.extensionInfo = extensionInfo;
	}
	
	/**
	 * Prints the fields in alphabetical order by name rather than declaration order, and a null
	 * field appears as the text null.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("LicenseKeyInfo [");
		sb.append("extensionInfo=").append(extensionInfo);
		sb.append(", licenseGeneralInfo=").append(licenseGeneralInfo);
		sb.append(", licenseItemInfoList=").append(licenseItemInfoList);
		sb.append("] ");
		return sb.toString();
	}
}
