/*
 * Rolls a log file by renaming it to its base name plus a timestamp, and keeps at most
 * maxBackupIndex such backups in the same folder. rollOver counts the backups that checkFileName
 * accepts and has backUpLogFile delete the oldest, picked by the digits getTimeFlag extracts. It
 * then closes the active file, marks it read-only, renames it and reopens a fresh file under the
 * original name. activateOptions takes the header from a PerfLogLayout and clears its file head
 * before the parent opens an existing file, then sets the header back afterwards.
 */
package com.huawei.jaguar.commons.sdk.log.appender;

import com.huawei.bme.commons.util.BMERollingFileAppender;
import com.huawei.jaguar.commons.sdk.log.layout.PerfLogLayout;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;

public class InterFaceLogFileAppender extends BMERollingFileAppender {
    private static final String LOGFLAG = ".log";

    private long maxDuration;

    /**
     * Format of the timestamp in backup names; cleanup recognises backups only when this yields 14
     * digits, or 17 when it is exactly yyyyMMddHHmmssSSS.
     */
    private String pattern = "yyyyMMddHHmmss";

    @Override
    public void rollOver() {
        if (qw != null) {
            long size = ((CountingQuietWriter) qw).getCount();
            LogLog.debug("rolling over count=" + size);
        }
        
        LogLog.debug("maxBackupIndex=" + maxBackupIndex);

        boolean renameSucceeded = true;

        // Splits at the last dot, so /logs/api.log gives base /logs/api and extension .log; a name
        // with no dot makes substring throw.
        int index = fileName.lastIndexOf(".");
        String fileBaseName = fileName.substring(0, index);
        String fileExtension = fileName.substring(index);

        if (maxBackupIndex > 0) {
            // The folder of the active file; a bare relative name lies in the working directory.
            String fileDirName = new File(fileName).getAbsoluteFile().getParent();

            File fileDir = new File(fileDirName);

            File[] files = fileDir.listFiles();

            int tempFileNum = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    continue;
                }

                if (checkFileName(files[i].getName())) {
                    tempFileNum++;
                }
            }

            // Deletes oldest backups until one slot is free for the rename below; a failed delete
            // ends the loop, leaving the backups over the limit rather than retrying forever.
            if (tempFileNum >= maxBackupIndex) {
                while (tempFileNum >= maxBackupIndex) {
                    if (backUpLogFile(fileDirName, tempFileNum)) {
                        tempFileNum--;
                    } else {
                        break;
                    }
                }
            }

            Date systemTime = new Timestamp(System.currentTimeMillis());
            String current = DateFormatUtils.format(systemTime, pattern);

            // With the default pattern this gives /logs/api_ followed by 14 digits and .log, the
            // form checkFileName accepts on the next rollover.
            File target = new File(fileBaseName + '_' + current + fileExtension);
            boolean exist = target.exists();

            // If a backup with this second's name exists, it is deleted and the name is rebuilt
            // from a fresh clock reading, repeating until the name is free.
            while (exist) {
                renameSucceeded = target.delete();

                systemTime = new Timestamp(System
                        .currentTimeMillis());
                current = DateFormatUtils.format(systemTime, pattern);
                target = new File(fileBaseName + '_' + current + fileExtension);
                exist = target.exists();
            }

            // Closes the writer so nothing more is written to the file before it is renamed.
            super.closeFile();

            File file = new File(fileName);

            // Backups are left read-only, which is why backUpLogFile makes them writable before
            // deleting; a failure here is only logged and the rename still goes ahead.
            boolean setReadOnly = file.setReadOnly();

            if (!setReadOnly) {
                LogLog.error("Set file read only failed!");
            }

            renameSucceeded = file.renameTo(target);

            // On a failed rename the original file is made writable again and the writer reopens
            // it in append mode so logging continues in it.
            reopenFileIfRenameFailed(renameSucceeded);
        }

        // Also reached with maxBackupIndex of zero or less: nothing is renamed and renameSucceeded
        // stays true, so the active file is reopened below without append and starts empty.
        if (!renameSucceeded) {
            return;
        }
        
        try {
            // This will also close the file. This is OK since multiple
            // close operations are safe.
            this.setFile(fileName, false, bufferedIO, bufferSize);
        } catch (InterruptedIOException e) {
            // Restores the interrupt status consumed by the interrupted I/O before logging the
            // failure.
            Thread.currentThread().interrupt();
            LogLog.error("setFile(" + fileName + ", false) call failed.", e);
        } catch (IOException e) {
            LogLog.error("setFile(" + fileName + ", false) call failed.", e);
        }
    }

    private void reopenFileIfRenameFailed(boolean renameSucceeded) {
        if(!renameSucceeded) {
                // Must come before setFile, since rollOver made the file read-only and it could
                // not be opened for writing otherwise.
                new File(fileName).setWritable(true);
                try {
                    this.setFile(fileName, true, bufferedIO, bufferSize);
                } catch (InterruptedIOException e) {
                    Thread.currentThread().interrupt();
                    LogLog.error("setFile(" + fileName + ", true) call failed.", e);
                } catch (IOException e) {
                    LogLog.error("setFile(" + fileName + ", true) call failed.", e);
                }
        }
    }
    

    /**
     * Deletes the matching backup with the smallest timestamp digits and returns false only when
     * that delete fails; with no matching backup it returns true without deleting anything.
     */
    private boolean backUpLogFile(String fileDirName, int tempFileNum) {
        String oldestTimeFlag = "";
        String deleteFileName = "";

        File fileDir = new File(fileDirName);

        File[] files = fileDir.listFiles();

        for (int i = 0; i < files.length; i++) {

            if (files[i].isDirectory()) {
                continue;
            }

            if (!checkFileName(files[i].getName())) {
                continue;
            }

            String timeFlag = getTimeFlag(files[i].getName());

            // Text comparison orders the timestamps correctly because every accepted name has the
            // same digit count and the default pattern runs from year down to second.
            if ("".equals(oldestTimeFlag) || timeFlag.compareTo(oldestTimeFlag) < 0) {
                oldestTimeFlag = timeFlag;
                deleteFileName = files[i].getAbsolutePath();
            }
        }

        boolean flag = true;
        if (!"".equals(oldestTimeFlag)) {
            File deleteFile = new File(deleteFileName);

            if (deleteFile.exists()) {
                deleteFile.setWritable(true);
                flag = deleteFile.delete();

                if (!flag) {
                    LogLog.error("Delete file failed!");
                }

            }
        }

        return flag;

    }

    /**
     * Accepts only the active file's base name (text between the last separator and the first
     * ".log") followed by "_", 17 digits for pattern yyyyMMddHHmmssSSS or 14 digits for any other
     * pattern, and ".log".
     */
    private boolean checkFileName(String fileName) {
        // Takes the later of / and the platform separator so both path styles work (none found
        // gives 0), then cuts at the first .log: /logs/api.log gives api; a name without .log
        // makes substring throw.
        int startIndex = Math.max(this.fileName.lastIndexOf("/"), this.fileName.lastIndexOf(File.separator));

        int endIndex = this.fileName.indexOf(LOGFLAG);

        String orgfileName = this.fileName.substring(startIndex + 1, endIndex);

        Pattern p = null;

        if ("yyyyMMddHHmmssSSS".equals(pattern)) {
            p = Pattern.compile(orgfileName + "_[0-9]{17}\\" + LOGFLAG);
        } else {
            // 14为默认的时间pattern长度，如果不是yyyyMMddHHmmssSSS的时间格式，就按默认的pattern处理
            p = Pattern.compile(orgfileName + "_[0-9]{14}\\" + LOGFLAG);
        }

        Matcher m = p.matcher(fileName);

        return m.matches();
    }

    private String getTimeFlag(String filePath) {
        String timeFlag = "";

        if (checkFileName(filePath)) {
            // Counts back 14 or 17 characters from the first .log, mirroring the regex
            // checkFileName used; a name that does not match yields an empty string.
            int index = filePath.indexOf(LOGFLAG);

            if ("yyyyMMddHHmmssSSS".equals(pattern)) {
                timeFlag = filePath.substring(index - 17, index);
            } else {
                // 14为默认的时间pattern长度，如果不是yyyyMMddHHmmssSSS的时间格式，就按默认的pattern处理
                timeFlag = filePath.substring(index - 14, index);
            }

        }

        return timeFlag;
    }

    @Override
    public void activateOptions() {

        // Must run before super.activateOptions(), which opens the file, so the existence check
        // sees whether the file was there beforehand.
        String fileHead = initFileList();

        super.activateOptions();

        // fileHead is non-null only when the file already existed and the layout is a
        // PerfLogLayout.
        if (fileHead != null) {
            Layout layout = getLayout();
            if (layout instanceof PerfLogLayout) {
                PerfLogLayout perfLogLayout = (PerfLogLayout) layout;
                perfLogLayout.setFileHead(fileHead);
                this.setLayout(perfLogLayout);
            }
        }
    }

    private String initFileList() {
        String fileHead = null;

        LogLog.debug("fileName=" + fileName);

        File file = new File(fileName);
        
        if (file.exists()) {
            Layout layout = getLayout();
            if (layout instanceof PerfLogLayout) {
                PerfLogLayout perfLogLayout = (PerfLogLayout) layout;
                fileHead = perfLogLayout.getHeader();
                perfLogLayout.setFileHead(null);
                this.setLayout(perfLogLayout);
            }
        }
       
        return fileHead;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

}
