/*
 * Base for the alarm handlers that AuthAlarm picks from: accept decides whether a handler takes an
 * alarm, and sendAlarm delivers it.
 */
package com.huawei.jaguar.license.client.alarm.service;

import com.huawei.jaguar.license.client.api.domain.LicenseAlarmInfo;

/**
 * 向外部提供授权相关告警信息处理基类
 */
public abstract class AuthAlarmService {
    
    /**
     * 判断是否要处理本次告警
     * 
     * @param licenseAlarmInfo
     * @return
     */
    public boolean accept(LicenseAlarmInfo licenseAlarmInfo) {
        // A subclass that does not override accept never receives any alarm.
        return false;
    }

    /**
     * 实际发送告警
     * 
     * @param licenseAlarmInfo
     */
    public abstract void sendAlarm(LicenseAlarmInfo licenseAlarmInfo);
}
