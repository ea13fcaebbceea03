/*
 * Defines the authorization side of the license server: one call takes a usage report, the other
 * asks for authorization. Each wraps its input in a request entry, returns a matching response
 * entry, and may throw LicenseServerException instead of returning.
 */
package com.huawei.jaguar.license.server.api;

import com.huawei.jaguar.license.server.api.exception.LicenseServerException;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;
import com.huawei.jaguar.license.server.api.request.entry.ReportUsageRequest;
import com.huawei.jaguar.license.server.api.response.entry.AuthLicenseResponse;
import com.huawei.jaguar.license.server.api.response.entry.ReportUsageResponse;

public interface LicenseAuthService
{
    /**
     * 上报license使用情况
     * @param reportUsageRequest
     * @throws LicenseServerException
     */
    public ReportUsageResponse reportUsage(ReportUsageRequest reportUsageRequest) throws LicenseServerException;
    
    /**
     * 授权license
     * @param authLicenseRequest
     * @throws LicenseServerException
     */
    public AuthLicenseResponse authLicense(AuthLicenseRequest authLicenseRequest) throws LicenseServerException;
    
}
