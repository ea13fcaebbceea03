package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.alarm.Alarm;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmFactory;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmKind;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * L2: alarms for ids in *alarmStaticInfo.csv are written to Runtime@ALARMLOG; others are not.
 */
public class AlarmTest {
    @Test
    public void writesOnlyAlarmsDefinedInTheCsv() {
        StringWriter out = new StringWriter();
        Logger.getLogger("Runtime@ALARMLOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        Alarm alarm = AlarmFactory.getAlarm("test");

        alarm.sendAlarm(12345, AlarmKind.RESUME, "ServiceName=s1");
        alarm.sendAlarm(54321, AlarmKind.FAULT, "ServiceName=s1");

        assertTrue(out.toString(), out.toString()
                .matches("common\\|[^|]*\\|12345\\|flow control\\|2\\|\\|ServiceName=s1\\|\\R"));
    }
}
