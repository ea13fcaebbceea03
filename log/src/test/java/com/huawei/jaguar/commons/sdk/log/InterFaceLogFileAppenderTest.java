/*
 * InterFaceLogFileAppender is tested writing real files in a temporary folder. The logger helper
 * wires one appender per logger with a 200-byte size limit, two backups and a 17-digit timestamp
 * for backup names. The tests check an interface line built from MDC values, a perf header written
 * once per file across a restart and rollovers, and rollover for a file name with no folder.
 */
package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.commons.sdk.log.appender.InterFaceLogFileAppender;
import com.huawei.jaguar.commons.sdk.log.layout.InterfaceLogLayout;
import com.huawei.jaguar.commons.sdk.log.layout.PerfLogLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Interface and perf log files written by InterFaceLogFileAppender with the project's layouts.
 */
public class InterFaceLogFileAppenderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Any earlier appender is removed and additivity is off, so lines reach only this file.
     * activateOptions runs after the setters so their values take effect.
     */
    private Logger logger(String name, File file, Layout layout) {
        InterFaceLogFileAppender appender = new InterFaceLogFileAppender();
        appender.setFile(file.getPath());
        appender.setLayout(layout);
        appender.setMaximumFileSize(200);
        appender.setMaxBackupIndex(2);
        // Backup names carry this 17-digit timestamp, which the tests match with [0-9]{17}.
        appender.setPattern("yyyyMMddHHmmssSSS");
        appender.activateOptions();
        Logger logger = Logger.getLogger(name);
        logger.removeAllAppenders();
        logger.setAdditivity(false);
        logger.addAppender(appender);
        return logger;
    }

    @Test
    public void interfaceLineIsBuiltFromMdc() throws IOException {
        File file = new File(dir.getRoot(), "if.log");
        Logger log = logger("Interface@APPENDER_TEST", file, new InterfaceLogLayout());
        String[] keys = {"level", "interfaceType", "interfaceName", "source", "dest", "uniqueID", "transID", "returnCode"};
        for (String key : keys) {
            MDC.put(key, key + "V");
        }
        // The expected line takes only ok from appendInfo, followed by an empty {} field.
        MDC.put("appendInfo", "RETURNINFO=ok, FLAG=1");
        try {
            log.info("");
        } finally {
            // MDC is per thread and would leak into later tests on the same thread, so it is
            // cleared even if logging throws.
            MDC.clear();
        }
        // Removing the appender closes it before the file is read.
        log.removeAllAppenders();

        String line = FileUtils.readFileToString(file, "UTF-8");
        assertTrue(line, line.matches("[^|]+\\|levelV\\|1\\|interfaceTypeV\\|interfaceNameV\\|sourceV\\|destV"
                + "\\|uniqueIDV\\|transIDV\\|returnCodeV\\|ok\\|\\{\\}\\|\\R"));
    }

    @Test
    public void perfFileHasOneHeaderAndRollsToAtMostTwoDatedBackups() throws Exception {
        File file = new File(dir.getRoot(), "perf.log");
        logger("PERF_APPENDER_TEST", file, perfLayout()).info("first");
        // A restart appends to the existing file without writing the header again.
        Logger log = logger("PERF_APPENDER_TEST", file, perfLayout());
        log.info("second");
        List<String> lines = FileUtils.readLines(file, "UTF-8");
        // The header plus two lines: the second appender found the existing file and wrote no
        // header again.
        assertEquals("time,ip,module,value", lines.get(0));
        assertEquals(3, lines.size());
        assertTrue(lines.get(2), lines.get(2).endsWith(",perf,second"));

        // Forty lines pass the 200-byte limit many times. The 2 ms pause gives each backup a
        // distinct millisecond stamp, and only two backups may remain.
        for (int i = 0; i < 40; i++) {
            log.info("value" + i);
            Thread.sleep(2);
        }
        log.removeAllAppenders();

        File[] backups = dir.getRoot().listFiles((d, name) -> name.matches("perf_[0-9]{17}\\.log"));
        assertEquals(2, backups.length);
        for (File f : new File[] {backups[0], backups[1], file}) {
            String text = FileUtils.readFileToString(f, "UTF-8");
            // Every surviving file, backups included, starts with exactly one header, so a header
            // is written anew after each roll.
            assertTrue(text, text.startsWith("time,ip,module,value\n") && text.indexOf("time,", 1) < 0);
            // A bound of 300 bytes allows one line beyond the 200-byte limit.
            assertTrue(f.length() < 300);
        }
    }

    @Test
    public void rollsOverAFileNamedWithoutAFolder() throws Exception {
        // With no parent folder, the file and its backups go to the working directory, and the
        // finally block deletes them.
        File file = new File("appender-relative.log");
        try {
            Logger log = logger("RELATIVE_APPENDER_TEST", file, new PatternLayout("%m%n"));
            for (int i = 0; i < 20; i++) {
                // Twenty lines of about 30 bytes pass 200 bytes several times, yet only two dated
                // backups may remain.
                log.info("value of twenty-five bytes " + i);
                Thread.sleep(2);
            }
            log.removeAllAppenders();
            assertEquals(2, new File(".").listFiles((d, name) -> name.matches("appender-relative_[0-9]{17}\\.log")).length);
        } finally {
            for (File f : new File(".").listFiles((d, name) -> name.startsWith("appender-relative"))) {
                f.delete();
            }
        }
    }

    private static PerfLogLayout perfLayout() {
        // The pattern's fields are comma-separated like the header. %localIp and %moduleName are
        // PerfLogLayout conversions, and the latter gives perf.
        PerfLogLayout layout = new PerfLogLayout("%d{yyyy-MM-dd HH:mm:ss.SSS},%localIp,%moduleName,%m%n");
        layout.setModuleName("perf");
        layout.setFileHead("time,ip,module,value");
        return layout;
    }
}
