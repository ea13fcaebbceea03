package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.alarm.Alarm;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmFactory;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmKind;

import org.junit.Test;

/**
 * L2: alarms for ids in *alarmStaticInfo.csv are written to Runtime@ALARMLOG; others are not.
 */
public class AlarmTest {
    @Test
    public void writesOnlyAlarmsDefinedInTheCsv() {
        Captured out = Captured.on("Runtime@ALARMLOG");
        Alarm alarm = AlarmFactory.getAlarm("test");

        alarm.sendAlarm(12345, AlarmKind.RESUME, "ServiceName=s1");
        alarm.sendAlarm(54321, AlarmKind.FAULT, "ServiceName=s1");

        assertEquals(1, out.messages.size());
        assertTrue(out.messages.get(0), out.messages.get(0)
                .matches("common\\|[^|]*\\|12345\\|flow control\\|2\\|\\|ServiceName=s1\\|"));
    }
}
