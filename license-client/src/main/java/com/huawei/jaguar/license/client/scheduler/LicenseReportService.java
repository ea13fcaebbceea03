/*
 * Runnable that triggers one usage report through the injected LicenseServerService each time it
 * runs.
 */
package com.huawei.jaguar.license.client.scheduler;

import com.huawei.jaguar.license.client.service.LicenseServerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseReportService implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseReportService.class);

    private LicenseServerService licenseServerService;

    public void setLicenseServerService(LicenseServerService licenseServerService) {
        this.licenseServerService = licenseServerService;
    }

    @Override
    public void run() {
        // Every Throwable is caught and logged, because an exception escaping a periodic scheduled
        // task stops its later runs.
        try {
            licenseServerService.report();
        } catch (Throwable e) {
            LOGGER.warn("report failed", e);
        }
    }

}
