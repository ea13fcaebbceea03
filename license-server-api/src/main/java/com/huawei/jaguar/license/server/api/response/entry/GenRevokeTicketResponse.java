/*
 * Response carrying a single revoke code string under protostuff tag 201, plus the extension map
 * from LicenseResponse, which toString prints after the code.
 */
package com.huawei.jaguar.license.server.api.response.entry;

import com.dyuproject.protostuff.Tag;
import com.huawei.jaguar.license.server.api.response.LicenseResponse;

public class GenRevokeTicketResponse extends LicenseResponse
{
	private static final long serialVersionUID = -2130040135039118480L;
	
	/**
	 * Null until set, and the setter does no validation.
	 */
	@Tag(201)
	private String revokeCode;

	public String getRevokeCode()
	{
		return revokeCode;
	}

	public void setRevokeCode(String revokeCode)
	{
		this.revokeCode = revokeCode;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("GenRevokeTicketResponse [");
		sb.append("revokeCode=").append(revokeCode);
		sb.append(", getExtensionInfo()=").append(getExtensionInfo());
		sb.append("] ");
		return sb.toString();
	}
}
