/*
 * Tests of offline usage records. OfflineRecordPrinter writes one file per item under ~/license,
 * and OfflineRecordReportWorker sends those files to a licence service and deletes them.
 * ReportBreakPointMark keeps in reportBP.txt how much of each file has been sent. Items of control
 * type "1" get a file named item_yyyy-MM-dd.log, using the UTC date, and items of type "2" get
 * item.log. Each test starts from an empty folder.
 */
package com.huawei.jaguar.license.client;

import static com.huawei.jaguar.license.client.LicenseClientJobsTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.jaguar.license.client.bypass.OfflineRecordConstant;
import com.huawei.jaguar.license.client.bypass.OfflineRecordPrinter;
import com.huawei.jaguar.license.client.bypass.OfflineRecordReportWorker;
import com.huawei.jaguar.license.client.bypass.ReportBreakPointMark;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;
import com.huawei.jaguar.license.server.api.response.entry.AuthLicenseResponse;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/**
 * The offline usage records under ~/license, with user.home set to target/home.
 */
public class OfflineRecordTest {

    static {
        // the records' folder is read from user.home once, when the code under test first uses it
        System.setProperty("user.home", new File("target/home").getAbsolutePath());
    }

    /**
     * Resolved after the static block has changed user.home, because static initializers run in
     * textual order.
     */
    private static final File DIR = new File(System.getProperty("user.home"), "license");

    @Before
    public void clean() {
        // Fails before anything is deleted if OfflineRecordConstant fixed its folder from another
        // user.home, so a real home folder is never touched.
        assertEquals(DIR.getPath(), OfflineRecordConstant.BAK_FILE_DIR);
        FileUtils.deleteQuietly(DIR);
        // Recreates only target/home; the license folder itself is created by the code under test.
        DIR.getParentFile().mkdirs();
    }

    @AfterClass
    public static void cleanUp() {
        // Deletes only under target, so a misread user.home never removes a real folder.
        if (DIR.getPath().contains("target")) {
            FileUtils.deleteQuietly(DIR);
        }
    }

    @Test
    public void usageIsRecordedThenSentResumedAndRemoved() throws Exception {
        Long daily = 950001L;
        Long total = 950002L;
        // A grant of 5 and a release of 2 for the type "1" item leave a last line ending in 3 (5 -
        // 2); the single release of 4 for the type "2" item is written as -4.
        OfflineRecordPrinter.recordMessage(info(daily, "1", "1", 5L));
        OfflineRecordPrinter.recordMessage(info(daily, "2", "1", 2L));
        OfflineRecordPrinter.recordMessage(info(total, "2", "2", 4L));
        // Named with the UTC date, the same way the printer names type "1" files.
        File dailyFile = new File(DIR, daily + "_" + DateFormatUtils.formatUTC(new Date(), "yyyy-MM-dd") + ".log");
        File totalFile = new File(DIR, total + ".log");
        assertTrue(FileUtils.readFileToString(dailyFile).trim().endsWith("|3"));
        assertTrue(FileUtils.readFileToString(totalFile).trim().endsWith("|-4"));
        // the daily file's one line counts as sent already
        FileUtils.writeStringToFile(new File(DIR, "reportBP.txt"), dailyFile.getName() + "|1\n");

        // The worker is built without Spring and given the recorder directly; run() executes on
        // this thread.
        RecordingAuthService server = new RecordingAuthService();
        OfflineRecordReportWorker worker = new OfflineRecordReportWorker();
        worker.setLicenseAuthService(server);
        worker.run();

        // The type "1" file is deleted but not sent, because its only line is marked as sent. The
        // -4 line of the other file reaches the server as a release ("2") with a positive count of
        // 4.
        assertTrue(server.askedAbout(daily).isEmpty());
        List<AuthLicenseInfo> sent = server.askedAbout(total);
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).getAuthType());
        assertEquals(Long.valueOf(4), sent.get(0).getCount());
        assertFalse(dailyFile.exists());
        assertFalse(totalFile.exists());

        // a file sent in full whose delete failed is not sent again; one written anew after its delete is
        FileUtils.writeStringToFile(dailyFile, "20200101000000|6\n");
        // A mark of -1 means the file was sent in full, so the worker deletes it without sending
        // its line of 6. The new record for the total item is sent, which makes two requests for
        // that item.
        ReportBreakPointMark.getInstance().writeCurrentProcess(dailyFile.getName(), -1);
        OfflineRecordPrinter.recordMessage(info(total, "1", "2", 1L));
        worker.run();
        assertTrue(server.askedAbout(daily).isEmpty());
        assertEquals(2, server.askedAbout(total).size());
        assertFalse(dailyFile.exists());
    }

    /** A run that starts while another is sending leaves the files to it, and so does the run after. */
    @Test
    public void aRunWhileAnotherSendsSendsNothing() throws Exception {
        // Seeds one record of 1 for item 950005.
        FileUtils.writeStringToFile(new File(DIR, "950005.log"), "20200101000000|1\n");
        // sending opens once the first run is inside authLicense, and release lets that run
        // finish. Only the first call blocks, since sending is already at 0 after it.
        final CountDownLatch sending = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        RecordingAuthService server = new RecordingAuthService() {
            @Override
            public AuthLicenseResponse authLicense(AuthLicenseRequest request) {
                if (sending.getCount() > 0) {
                    sending.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return super.authLicense(request);
            }
        };
        OfflineRecordReportWorker worker = new OfflineRecordReportWorker();
        worker.setLicenseAuthService(server);
        Thread first = new Thread(worker);
        first.start();
        // Waits until the first thread is in the middle of sending before starting the overlapping
        // runs.
        sending.await();
        worker.run();
        worker.run();
        release.countDown();
        // Joins before the assertion so the first run's request has been recorded; one request in
        // total shows that both overlapping runs sent nothing.
        first.join();
        assertEquals(1, server.askedAbout(950005L).size());
    }

    /** A release in a new hour's record counts negative, as in the first record. */
    @Test
    public void releaseInANewHourCountsNegative() throws Exception {
        // The next UTC hour, with 23 wrapping to 0, so the seed line is never in the current hour.
        // Example: at hour 14 UTC the seed line carries hour 15.
        int otherHour = (Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 1) % 24;
        String earlier = String.format("20200101%02d0000|7", otherHour);
        File file = new File(DIR, "950003.log");
        FileUtils.writeStringToFile(file, earlier + "\n");

        // The release does not merge with the 7 of the seed line; it is added as a new line ending
        // in -2, and the seed line is left unchanged.
        OfflineRecordPrinter.recordMessage(info(950003L, "2", "2", 2L));

        List<String> lines = FileUtils.readLines(file);
        assertEquals(earlier, lines.get(0));
        assertTrue(lines.get(1).endsWith("|-2"));

        // the same hour of an earlier day is another hour's record too
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Same hour but an earlier day, so the printer again adds a new line, showing that a
        // line's hour is compared with its full date; the grant of 2 is written as 2.
        String earlierDay = String.format("20200101%02d0000|7", hour);
        FileUtils.writeStringToFile(file, earlierDay + "\n");
        OfflineRecordPrinter.recordMessage(info(950003L, "1", "2", 2L));
        lines = FileUtils.readLines(file);
        assertEquals(earlierDay, lines.get(0));
        assertTrue(lines.get(1).endsWith("|2"));
    }

    /** A record that cannot be written fails to the caller. */
    @Test(expected = Exception.class)
    public void aRecordThatCannotBeWrittenFails() throws Exception {
        // A folder at the record file's path makes the write fail, and expected = Exception checks
        // that the failure reaches the caller.
        new File(DIR, "950006.log").mkdirs();
        OfflineRecordPrinter.recordMessage(info(950006L, "1", "2", 1L));
    }
}
