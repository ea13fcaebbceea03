/*
 * Request that adds a list of Long item IDs under tag 201 to the LicenseRequest base; toString
 * prints the list and then the inherited extension map.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.request.LicenseRequest;

import java.util.List;

public class GetLicenseUsageRequest extends LicenseRequest
{
	private static final long serialVersionUID = -2180015171063453374L;
	
	/**
	 * The setter accepts a null or empty list and does no check here.
	 */
	@Tag(201)
	private List<Long> itemIDList;

	public List<Long> getItemIDList()
	{
		return itemIDList;
	}

	public void setItemIDList(List<Long> itemIDList)
	{
		this.itemIDList = itemIDList;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GetLicenseUsageRequest [");
		sb.append("itemIDList=").append(itemIDList);
		sb.append(", getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}

}
