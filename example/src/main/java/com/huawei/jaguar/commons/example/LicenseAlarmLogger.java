package com.huawei.jaguar.commons.example;

import com.huawei.jaguar.license.client.api.callback.LicenseAlarmNotifyCallback;
import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application's licence alarm callback: it logs each fault or resume the licence client reports.
 */
public class LicenseAlarmLogger implements LicenseAlarmNotifyCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseAlarmLogger.class);

    @Override
    public void alarm(LicenseAlarmInfo alarmInfo) {
        LOGGER.warn("Licence alarm: " + alarmInfo);
    }
}
