/*
 * Handles alarms for failed connections to the license server by passing them to the callback
 * registered in LicenseClientConfig, using a static flag to avoid repeats. A FAULT is passed on
 * only when no fault is outstanding. Any other alarm kind is passed on only while a fault is
 * outstanding. When no callback is registered, the alarm is dropped and the flag is left
 * unchanged.
 */
package com.huawei.jaguar.license.client.alarm.entry;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;
import com.huawei.jaguar.license.client.alarm.service.AuthAlarmService;
import com.huawei.jaguar.license.client.api.callback.LicenseAlarmNotifyCallback;
import com.huawei.jaguar.license.client.api.constants.LicenseClientConstants;
import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;
import com.huawei.jaguar.license.client.api.service.LicenseClientConfig;

/**
 * 连接授权服务器失败告警处理类
 * 
 */
public class LicServerConFailImpl extends AuthAlarmService {
    private final static DebugLog DEBUG_LOG = LoggerFactory.getDebugLog(LicServerConFailImpl.class);

    /**
     * Shared across instances; true from a forwarded fault until the next forwarded non-fault
     * alarm.
     */
    private static boolean alarmFaultFlag = false;

    @Override
    public boolean accept(LicenseAlarmInfo licenseAlarmInfo) {
        return null != licenseAlarmInfo
                && LicenseClientConstants.AlarmType.CONNECT_LICENSE_SERVER_FAILED.equals(licenseAlarmInfo.getAlarmType());
    }

    @Override
    public void sendAlarm(LicenseAlarmInfo licenseAlarmInfo) {
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("Start sendAlarm, request: " + licenseAlarmInfo);
        }
        LicenseAlarmNotifyCallback licenseAlarmNotifyCallback = LicenseClientConfig.getAlarmNotifyCallBack();
        if (null == licenseAlarmNotifyCallback) {
            if (DEBUG_LOG.isDebugEnable()) {
                DEBUG_LOG.debug("licenseAlarmNotifyCallback is null,do not alarm ");
            }
            return;
        }

        Integer alarmkind = licenseAlarmInfo.getAlarmKind();
        // Example: the sequence FAULT, FAULT, clear, clear reaches the callback as just the first
        // FAULT and the first clear.
        if (LicenseClientConstants.AlarmKind.FAULT.equals(alarmkind)) {
            if (!alarmFaultFlag) {
                licenseAlarmNotifyCallback.alarm(licenseAlarmInfo);
                alarmFaultFlag = true;
            }
        } else {
            if (alarmFaultFlag) {
                licenseAlarmNotifyCallback.alarm(licenseAlarmInfo);
                alarmFaultFlag = false;
            }
        }
        if (DEBUG_LOG.isDebugEnable()) {
            DEBUG_LOG.debug("End sendAlarm");
        }
    }
}
