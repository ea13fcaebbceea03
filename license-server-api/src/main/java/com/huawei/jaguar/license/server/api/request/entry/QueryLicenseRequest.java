/*
 * Request whose only content is the extension map inherited from LicenseRequest, which toString
 * prints; the subclass type itself tells the operation apart.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.huawei.jaguar.license.server.api.request.LicenseRequest;

public class QueryLicenseRequest extends LicenseRequest
{
	private static final long serialVersionUID = 8214962912780033519L;
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("QueryLicenseRequest [");
		sb.append("getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}

}
