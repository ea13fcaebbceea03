/*
 * Request to update a license. It adds no fields of its own, so toString prints only the extension
 * map inherited from LicenseRequest.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.huawei.jaguar.license.server.api.request.LicenseRequest;

public class UpdateLicenseRequest extends LicenseRequest
{
	private static final long serialVersionUID = 1L;

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UpdateLicenseRequest [");
		sb.append("getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}
}
