/*
 * Sends pending offline record files to the license service line by line and removes each file
 * once all its lines are sent. run() lists the files through OfflineRecordFileUtil, calls
 * sendOfflineRecord on each one and acts on the result code it returns. sendOfflineRecord skips
 * lines up to the break point saved in ReportBreakPointMark and turns each remaining line into a
 * request through parseRecord and getTimeScope. After each request it stores the line number, so a
 * later run resumes after the last line the service accepted. When a pass leaves no files, run
 * waits, then deletes the break-point file and the report directory. setLicenseAuthService has to
 * be called before run, because every send goes through that service and fails without it.
 */
package com.huawei.jaguar.license.client.bypass;

import com.huawei.jaguar.license.server.api.LicenseAuthService;
import com.huawei.jaguar.license.server.api.domain.AuthLicenseInfo;
import com.huawei.jaguar.license.server.api.domain.TimeScope;
import com.huawei.jaguar.license.server.api.request.entry.AuthLicenseRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports offline record files to the license server, resuming each file from its saved break point.
 */
public class OfflineRecordReportWorker implements Runnable {
    
    private static final Logger logger = LoggerFactory.getLogger(OfflineRecordReportWorker.class);
    /**
     * Shared by all instances: a run that finds this set returns at once, so two runs never report
     * the same files together. The run that set it clears it in the finally block, so its early
     * returns and errors also release it.
     */
    private static boolean isWorking = false;
    private LicenseAuthService licenseAuthService;
    /**
     * Ten seconds, in milliseconds, that run sleeps before deleting the break-point file and the
     * report directory.
     */
    private final long DELETE_FILE_DELAY = 10000;
    
    public OfflineRecordReportWorker() {
    }
    
    public void setLicenseAuthService(LicenseAuthService licenseAuthService) {
        this.licenseAuthService = licenseAuthService;
    }
    
    @Override
    public void run() {
        if (isWorking) {
            return;
        }
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("OfflineRecordReportWorker is working");
            }
            isWorking = true;
            // A null or empty listing ends the run here; the finally block still clears isWorking.
            File[] toSendFileList = OfflineRecordFileUtil.getRecordFiles();
            if (null == toSendFileList || toSendFileList.length == 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("OfflineRecordReportWorker is finish...");
                }
                return;
            }
            String sendRsp = null;
            for (File recordFile : toSendFileList) {
                sendRsp = sendOfflineRecord(recordFile);
                // A read error ("0001") matches neither branch, so the loop moves on to the next
                // file. That file stays on disk with its break point and is tried again on the
                // next run.
                if (OfflineRecordConstant.REPORT_SUCCESS.equals(sendRsp)) {
                    if (!recordFile.delete()) {
                        logger.error("delete record file failed,filename:" + recordFile.getName());
                    } else {
                        // a file of this name written later starts from its first line
                        ReportBreakPointMark.getInstance().writeCurrentProcess(recordFile.getName(), 0);
                    }
                } else if (OfflineRecordConstant.REPORT_OTHER_ERROR.equals(sendRsp)) {
                    // sending failed, stop and retry on the next run
                    if (logger.isDebugEnabled()) {
                        logger.debug("OfflineRecordReportWorker is finish...");
                    }
                    return;
                }
            }
            
            // The directory is listed again so that cleanup happens only when nothing remains,
            // including files that hit a read error or could not be deleted.
            File[] remainFileList = OfflineRecordFileUtil.getRecordFiles();
            if (remainFileList.length == 0) {
                // If this sleep is interrupted, the exception is caught below and both deletions
                // are skipped for this run.
                Thread.sleep(DELETE_FILE_DELAY); 
                ReportBreakPointMark.getInstance().deleteProcessFile();
                OfflineRecordFileUtil.deleteReportDir();
            }
        } catch (Throwable t) {
            logger.error("OfflineRecordReportWorker excute error");
        } finally {
            isWorking = false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("OfflineRecordReportWorker is finish...");
        }
    }
    
    /**
     * Parses the text before the first underscore, or before the first dot when there is no
     * underscore. For example, "1001_2.rec" and "1001.rec" both give 1001, and "abc.rec" gives
     * null, which parseRecord then stores as the item ID.
     */
    private static Long getItemId(String fileName) {
        Long itemId = null;
        String spiltStr = null;
        if (fileName.contains("_")) {
            spiltStr = fileName.split("_")[0];
        } else {
            spiltStr = fileName.split("\\.")[0];
        }
        try {
            itemId = Long.parseLong(spiltStr);
        } catch (NumberFormatException ne) {
            return null;
        }
        return itemId;
    }
    
    /**
     * Returns "0000" on success, "0001" if the file could not be read, "0002" if sending failed.
     */
    private String sendOfflineRecord(File file) {
        String rtn = null;
        // An unknown file gives 0 and starts from its first line.
        int breakPoint = ReportBreakPointMark.getInstance().getFileProcess(file.getName());
        Long itemId = getItemId(file.getName());
        LineNumberReader lnr = null;
        String line = null;
        int lineNum = 0;
        try {
            lnr = new LineNumberReader(new FileReader(file));
            line = lnr.readLine();
            // LineNumberReader counts the line just read, so the first line is numbered 1.
            lineNum = lnr.getLineNumber();
            while (line != null) {
                if (breakPoint == 0 || (breakPoint > 0 && lineNum > breakPoint)) {
                    AuthLicenseRequest record = parseRecord(line, itemId);  
                    // An unparseable line is skipped without moving the break point. A later line
                    // that is sent moves the break point past it.
                    if (null == record) {
                        line = lnr.readLine();
                        lineNum = lnr.getLineNumber();
                        continue;
                    }
                    licenseAuthService.authLicense(record);
                    // The break point is stored only after authLicense returns. A line whose send
                    // threw is therefore sent again on the next run.
                    ReportBreakPointMark.getInstance().writeCurrentProcess(file.getName(), lineNum);
                }
                line = lnr.readLine();
                lineNum = lnr.getLineNumber();
            }
            // -1 marks the whole file as sent: a file whose delete failed is not sent again.
            ReportBreakPointMark.getInstance().writeCurrentProcess(file.getName(), -1);
            rtn = OfflineRecordConstant.REPORT_SUCCESS;
        } catch (FileNotFoundException e) {
            rtn = OfflineRecordConstant.REPORT_IO_ERROR;
            logger.error("read offline file error.[file:" + file.getName() + "]");
        } catch (IOException e) {
            rtn = OfflineRecordConstant.REPORT_IO_ERROR;
            logger.error("read offline file error.[file:" + file.getName() + "]");
        } catch (Exception e) {
            rtn = OfflineRecordConstant.REPORT_OTHER_ERROR;
            logger.error("send offline file error.[file:" + file.getName() + "]");
        } finally {
            closeStream(lnr);
        }
        return rtn;
    }
    
    /**
     * Expects "startTime|count", where startTime has 14 digits in yyyyMMddHHmmss form. Splitting
     * with -1 keeps trailing empty fields, so both "t|" and "a|b|c" fail the two-field check. A
     * positive count gives auth type "1"; zero or a negative count gives "2", and the absolute
     * value is stored, so "-5" becomes type "2" with count 5. An invalid time or number is logged
     * and gives null.
     */
    private AuthLicenseRequest parseRecord(String record, Long itemId) {
        AuthLicenseRequest authLicenseRequest = new AuthLicenseRequest();
        try {
            AuthLicenseInfo authLicenseInfo = new AuthLicenseInfo();
            authLicenseInfo.setItemID(itemId);
            String[] fields = record.split("\\|", -1);
            if (fields.length != 2) {
                logger.error("record file format error, itemId:" + itemId + "record:" + record);
                return null;
            }
            TimeScope timeScope = getTimeScope(fields[0]);
            authLicenseInfo.setTimeScope(timeScope);
            Long value = Long.parseLong(fields[1]);
            if (value > 0) {
                authLicenseInfo.setAuthType("1");
            } else {
                authLicenseInfo.setAuthType("2");
            }
            authLicenseInfo.setCount(Math.abs(value));

            List<AuthLicenseInfo> authLicenseInfos = new ArrayList<AuthLicenseInfo>(1);
            authLicenseInfos.add(authLicenseInfo);
            authLicenseRequest.setAuthLicenseInfoList(authLicenseInfos);

            return authLicenseRequest;
        } catch (Exception e) {
            logger.error("Parse record failed.", e);
        }
        return null;
    }
    
    /**
     * The from date is the raw string, and the to date is one hour later in the same format. A
     * start of 23:59:00 gives an end of 00:59:00 on the following day.
     */
    private TimeScope getTimeScope(String startDate) throws ParseException {
        TimeScope timeScope = new TimeScope();
        timeScope.setFromDate(startDate);
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date sourceDate = format.parse(startDate);
        Calendar ca = Calendar.getInstance();
        ca.setTime(sourceDate);
        ca.add(Calendar.HOUR_OF_DAY, 1);
        String endDate = format.format(ca.getTime());
        timeScope.setToDate(endDate);
        return timeScope;
    }
    
    /**
     * A failure to close is logged and not thrown, so the result code already chosen by
     * sendOfflineRecord stands.
     */
    private void closeStream(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
                reader = null;
            } catch (Exception e) {
                logger.error("Close stream failed.", e);
            }
        }
    }
}
