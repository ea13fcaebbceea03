/*
 * The log-based perf strategy is tested. A map of values is written as one comma-joined line to
 * the category tied to the unit. The jar test reuses AlarmTest's loader helper, so
 * PerfomanceByLogImpl is defined anew and reads its units from the packaged csv.
 */
package com.huawei.jaguar.commons.sdk.log;

import static org.junit.Assert.assertEquals;

import com.huawei.jaguar.commons.sdk.log.perf.PerfStrategyFactory;
import com.huawei.jaguar.commons.sdk.log.perf.PerfomanceService;
import com.huawei.jaguar.commons.sdk.log.perf.StrategyType;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A perf record for a unit in *perfStaticInfo.csv goes to the unit's category, objects first.
 */
public class PerfomanceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void writesValuesOfKnownUnitToItsCategory() {
        StringWriter out = new StringWriter();
        Logger.getLogger("PERF_TEST_LOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        PerfomanceService perf = PerfStrategyFactory.getInstance().getPerfomanceStrategy(StrategyType.LOG);
        Map<String, String> values = new HashMap<String, String>();
        values.put("avg", "5");
        values.put("cnt", "3");
        values.put("site", "A");

        // Of the two calls, only TEST_UNIT writes a line. A,3,5 is site, cnt and avg, whatever
        // order the HashMap iterates in, and OTHER_UNIT adds nothing.
        perf.sendPerfomance("TEST_UNIT", values);
        perf.sendPerfomance("OTHER_UNIT", values);

        assertEquals("A,3,5" + System.lineSeparator(), out.toString());
    }

    @Test
    public void loadsUnitsFromACsvInsideAJar() throws Exception {
        StringWriter out = new StringWriter();
        Logger.getLogger("PERF_JAR_LOG").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
        // The csv row gives the unit, its value keys in output order and then the category, so the
        // expected line is site followed by cnt.
        PerfomanceService perf = (PerfomanceService) AlarmTest.classBesideAJar(dir, "conf/jar-perfStaticInfo.csv",
                "JAR_UNIT,site,cnt,PERF_JAR_LOG\n", "com.huawei.jaguar.commons.sdk.log.perf.impl.PerfomanceByLogImpl")
                .getConstructor().newInstance();
        Map<String, String> values = new HashMap<String, String>();
        values.put("cnt", "3");
        values.put("site", "A");

        perf.sendPerfomance("JAR_UNIT", values);

        assertEquals("A,3" + System.lineSeparator(), out.toString());
    }
}
