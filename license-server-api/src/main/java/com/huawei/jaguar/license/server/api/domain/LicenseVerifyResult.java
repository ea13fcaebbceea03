/*
 * Carries the outcome of verifying a license: an error code, grace days, product name and version,
 * two identifiers and per-item results, tagged 1 to 7 for protostuff. The getters and setters
 * store and return the references as given, and toString lists every field for logging.
 */
package com.huawei.jaguar.license.server.api.domain;

import com.dyuproject.protostuff.Tag;

import java.io.Serializable;
import java.util.List;

public class LicenseVerifyResult implements Serializable
{
	/**
	 * Changing this value makes Java serialization reject instances written with the old one.
	 */
	private static final long serialVersionUID = 4115549661619385233L;

	/**
	 * This is a boxed Long, so it is null when unset, and callers need a null check before
	 * unboxing it to avoid a NullPointerException.
	 */
	@Tag(1)
	private Long lkErrorCode;
	
	@Tag(2)
	private Long graceDays;
	
	@Tag(3)
	private String productName;
	
	@Tag(4)
	private String productVersion;
	
	@Tag(5)
	private String licenseEsn;
	
	@Tag(6)
	private String licenseLsn;
	
	@Tag(7)
	private List<LicenseItemResult> itemResultList;

	public Long getLkErrorCode()
	{
		return lkErrorCode;
	}

	public void setLkErrorCode(Long lkErrorCode)
	{
		this.lkErrorCode = lkErrorCode;
	}

	public Long getGraceDays()
	{
		return graceDays;
	}

	public void setGraceDays(Long graceDays)
	{
		this.graceDays = graceDays;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public void setProductVersion(String productVersion)
	{
		this.productVersion = productVersion;
	}

	public String getLicenseEsn()
	{
		return licenseEsn;
	}

	public void setLicenseEsn(String licenseEsn)
	{
		this.licenseEsn = licenseEsn;
	}

	public String getLicenseLsn()
	{
		return licenseLsn;
	}

	public void setLicenseLsn(String licenseLsn)
	{
		this.licenseLsn = licenseLsn;
	}

	public List<LicenseItemResult> getItemResultList()
	{
		return itemResultList;
	}

	public void setItemResultList(List<LicenseItemResult> itemResultList)
	{
		this.itemResultList = itemResultList;
	}
	
	/**
	 * Fields appear alphabetically by name, and nulls print as the text null. itemResultList
	 * prints through each LicenseItemResult's own toString.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("LicenseVerifyResult [");
		sb.append("graceDays=").append(graceDays);
		sb.append(", itemResultList=").append(itemResultList);
		sb.append(", licenseEsn=").append(licenseEsn);
		sb.append(", licenseLsn=").append(licenseLsn);
		sb.append(", lkErrorCode=").append(lkErrorCode);
		sb.append(", productName=").append(productName);
		sb.append(", productVersion=").append(productVersion);
		sb.append("] ");
		return sb.toString();
	}
}
