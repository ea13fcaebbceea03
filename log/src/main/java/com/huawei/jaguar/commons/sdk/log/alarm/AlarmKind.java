/*
 * Alarm kinds with a description text; AlarmImpl logs each kind as its ordinal plus one, so
 * constant order sets the logged code.
 */
package com.huawei.jaguar.commons.sdk.log.alarm;

public enum AlarmKind {
    FAULT("故障告警"),
    RESUME("恢复告警"),
    EVENT("事件告警");
    
    private String description;
    
    AlarmKind(String desc) {
        this.description = desc;
    }
    
    public String description() {
        return this.description;
    }
}
