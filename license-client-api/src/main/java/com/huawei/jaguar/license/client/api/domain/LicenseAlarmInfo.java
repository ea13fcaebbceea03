/*
 * Carries one connection alarm, made up of a type and a fault-or-resume kind, as passed to
 * LicenseAlarmNotifyCallback.alarm. Both fields are Integer and stay null until set.
 */
package com.huawei.jaguar.license.client.api.domain;

/**
 * License告警信息类<br>
 *
 *
 */
public class LicenseAlarmInfo extends ExtendedObject {

    /**
     * 告警类型
     */
    private Integer alarmType;

    /**
     * 故障和恢复
     */
    private Integer alarmKind;

    public Integer getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(Integer alarmType) {
        this.alarmType = alarmType;
    }

    public Integer getAlarmKind() {
        return alarmKind;
    }

    public void setAlarmKind(Integer alarmKind) {
        this.alarmKind = alarmKind;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("LicenseAlarmInfo [alarmType=");
        result.append(this.alarmType);
        result.append(", alarmKind=");
        result.append(this.alarmKind);
        // The superclass text comes right after alarmKind with no separator, unlike in the other
        // domain classes.
        result.append(super.toString());
        result.append("] ");

        return result.toString();
    }
}
