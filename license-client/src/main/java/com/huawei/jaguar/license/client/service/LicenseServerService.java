package com.huawei.jaguar.license.client.service;

import com.huawei.jaguar.license.client.api.request.LicenseClientAuthRequest;
import com.huawei.jaguar.license.client.api.request.LicenseClientReportUsageRequest;
import com.huawei.jaguar.license.client.api.response.LicenseClientAuthResponse;
import com.huawei.jaguar.license.client.api.response.LicenseClientReportUsageResponse;

/**
 * Access to the license server used by the license client.
 */
public interface LicenseServerService {
    /**
     * Sends an authorization request to the license server.
     *
     * @param authRequest  authorization request encapsulation object
     * @return Returns authorization the response encapsulation object
     */
    LicenseClientAuthResponse auth(LicenseClientAuthRequest authRequest);

    /**
     * Reports usage to the license server.
     *
     * @param reportUsageRequest Usage reporting request encapsulation object
     * @return Returns the response encapsulation object 
     */
    LicenseClientReportUsageResponse reportUsage(LicenseClientReportUsageRequest reportUsageRequest);

    /**
     * Reports usage to the license server.
     */
    void report();
}
