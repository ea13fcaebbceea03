/*
 * Contract for raising an alarm by ID, kind and location, optionally naming the module, adding
 * key-value details, or passing a prepared AlarmParam.
 */
package com.huawei.jaguar.commons.sdk.log.alarm;

import java.util.Map;

public interface Alarm {

    public void sendAlarm(long alarmID, AlarmKind alarmKind, String locationInfo);

    public void sendAlarm(String moduleName, long alarmID, AlarmKind alarmKind, String locationInfo);

    public void sendAlarm(String moduleName, long alarmID, AlarmKind alarmKind, String locationInfo,
            Map<String, String> addtionalInfo);
    
    public void sendAlarm(AlarmParam alarmParam);

}
