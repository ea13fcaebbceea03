/*
 * Request with no fields of its own; only its type and the base class's extension map set it
 * apart, and toString prints just that map.
 */
package com.huawei.jaguar.license.server.api.request.entry;

import com.huawei.jaguar.license.server.api.request.LicenseRequest;

public class GenRevokeTicketRequest extends LicenseRequest
{
    private static final long serialVersionUID = -1165940541115364500L;
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("GenRevokeTicketRequest [");
        sb.append("getExtensionInfo()=").append(getExtensionInfo());
        sb.append("] ");
        return sb.toString();
    }

}
