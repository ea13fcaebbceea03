/*
 * Alarm output is tested through log4j. Each test attaches a StringWriter appender to
 * Runtime@ALARMLOG and checks the text an Alarm sends. The jar test loads the alarm implementation
 * through a separate class loader, so it is defined apart from the copy the other tests use and
 * sees only the csv packed in a temporary jar. The concurrency test checks that AlarmFactory hands
 * back one stable instance per module name across threads.
 */
package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.alarm.Alarm;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmFactory;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmKind;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Alarms for ids in *alarmStaticInfo.csv are written to Runtime@ALARMLOG; others are not.
 */
public class AlarmTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesOnlyAlarmsDefinedInTheCsv() {
        StringWriter out = new StringWriter();
        Logger.getLogger("Runtime@ALARMLOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        Alarm alarm = AlarmFactory.getAlarm("test");

        // 12345 is expected to be in the csv and 54321 not. Only the first call should yield a
        // line, and the regex accepts exactly one line.
        alarm.sendAlarm(12345, AlarmKind.RESUME, "ServiceName=s1");
        alarm.sendAlarm(54321, AlarmKind.FAULT, "ServiceName=s1");

        // Fields are pipe-separated. The second field may hold anything without a pipe, and 2 is
        // the value the test expects for RESUME.
        assertTrue(out.toString(), out.toString()
                .matches("common\\|[^|]*\\|12345\\|flow control\\|2\\|\\|ServiceName=s1\\|\\R"));
    }

    @Test
    public void loadsAlarmIdsFromACsvInsideAJar() throws Exception {
        StringWriter out = new StringWriter();
        Logger.getLogger("Runtime@ALARMLOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        // The loader defines AlarmImpl itself, but Alarm comes from the parent loader, so the cast
        // of the new instance succeeds.
        Alarm alarm = (Alarm) classBesideAJar(dir, "conf/jar-alarmStaticInfo.csv", "777,jar alarm,jar,packaged\n",
                "com.huawei.jaguar.commons.sdk.log.alarm.impl.AlarmImpl").getConstructor(String.class).newInstance("test");

        alarm.sendAlarm(777, AlarmKind.EVENT, "ServiceName=s1");

        // Only the leading field is checked, and it comes from the packaged csv row for id 777.
        assertTrue(out.toString(), out.toString().startsWith("jar|"));
    }

    /** The class impl alone, from a loader that also serves the conf/ folder of a jar holding one file. */
    static Class<?> classBesideAJar(TemporaryFolder dir, String file, String text, final String impl) throws Exception {
        File jar = dir.newFile("conf.jar");
        try (JarOutputStream zip = new JarOutputStream(new FileOutputStream(jar))) {
            // The jar holds a conf/ directory entry and the one file. Try-with-resources closes
            // the jar before any loader reads it.
            zip.putNextEntry(new JarEntry("conf/"));
            zip.putNextEntry(new JarEntry(file));
            zip.write(text.getBytes("UTF-8"));
        }
        // The location that served Alarm also serves the compiled classes, so findClass can define
        // impl from there.
        URL classes = Alarm.class.getProtectionDomain().getCodeSource().getLocation();
        URL conf = new URL("jar:" + jar.toURI() + "!/conf/");
        ClassLoader loader = new URLClassLoader(new URL[] {classes, conf}, AlarmTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only impl is defined by this loader. Every other name goes parent-first to the
                // test's loader, so shared types such as Alarm and PerfomanceService stay the same
                // Class.
                return impl.equals(name) ? findClass(name) : super.loadClass(name, resolve);
            }
        };
        return loader.loadClass(impl);
    }

    @Test
    public void concurrentCallersAlwaysGetTheAlarmOfTheirModule() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
        // Each of 8 threads asks for 200000 distinct module names twice. found stays true only if
        // every first call is non-null and the second call returns the very same instance.
        for (int t = 0; t < 8; t++) {
            final int thread = t;
            results.add(pool.submit(() -> {
                boolean found = true;
                for (int i = 0; i < 200000; i++) {
                    Alarm alarm = AlarmFactory.getAlarm("m" + thread + "-" + i);
                    found &= alarm != null && alarm == AlarmFactory.getAlarm("m" + thread + "-" + i);
                }
                return found;
            }));
        }
        for (Future<Boolean> result : results) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }
}
