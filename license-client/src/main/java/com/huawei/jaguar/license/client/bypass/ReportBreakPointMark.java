/*
 * Keeps the last reported line number for each record file name, both in memory and in a file of
 * "name|value" lines under the backup directory. The single instance loads that file when the
 * class is initialised. writeCurrentProcess updates the map at once and queues a rewrite of the
 * whole file on a one-thread executor, so disk writes happen in call order, off the caller's
 * thread. getFileProcess answers from the map alone. deleteProcessFile removes only the disk file
 * and leaves the map entries in place.
 */
package com.huawei.jaguar.license.client.bypass;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportBreakPointMark {
    
    /**
     * Insertion order is kept, so the disk file lists names in the order they were first written.
     * Each access goes through this instance's synchronized methods, except loading in the
     * constructor.
     */
    private Map<String, String> sendingProcess = null;
    private static final Logger logger = LoggerFactory.getLogger(ReportBreakPointMark.class);
    private static ReportBreakPointMark instance = new ReportBreakPointMark();
    /**
     * One thread with an unbounded queue runs the writes one at a time, in the order they were
     * submitted, and does not reject any of them.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, 
             new LinkedBlockingQueue<Runnable>());
    private String NEWLINETAG = "\n";
    
    private ReportBreakPointMark() {
        sendingProcess = new LinkedHashMap<String, String>();
        loadProcessFile();
    }
    
    public static ReportBreakPointMark getInstance() {
        return instance;
    }
    
    @SuppressWarnings("unchecked")
	private void loadProcessFile() {
        String filePath = OfflineRecordConstant.BAK_FILE_DIR + File.separator + OfflineRecordConstant.BP_RECORD_CONF_NAME;
        File processFile = FileUtils.getFile(filePath);
        if (!processFile.exists()) {
            return;
        }
        try {
            List<String> keyValueList = FileUtils.readLines(processFile);
            int len = keyValueList.size();
            if (len > 0) {
                String keyValueStr = null;
                String key = null;
                String value = null;
                for (int i = 0; i < len; i++) {
                    keyValueStr = keyValueList.get(i);
                    if (null != keyValueStr && keyValueStr.contains("|")) {
                        String[] key_value = keyValueStr.split("\\|");
                        key = key_value[0];
                        value = key_value[1];
                        sendingProcess.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("read process file error:" + filePath);
        }
    }
    
    public synchronized void writeCurrentProcess(final String key, final int value) {
        sendingProcess.put(key, "" + value);
        // The task builds its text through getDiskWriteResult when it runs. Because it does not
        // copy the map now, a write may already include updates made after this call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileName = OfflineRecordConstant.BAK_FILE_DIR + File.separator + OfflineRecordConstant.BP_RECORD_CONF_NAME;
                    File currentProcessFile = FileUtils.getFile(fileName);
                    if (!currentProcessFile.exists()) {
                        if (!currentProcessFile.createNewFile()) {
                            logger.error("create process file failed.");
                        }
                    }
                    // The whole file is replaced with the current map, one "name|value" line per
                    // entry.
                    FileUtils.writeStringToFile(currentProcessFile, getDiskWriteResult());
                } catch (IOException ioe) {
                    logger.error("write process file error");
                } catch (Exception e) {
                    logger.error("write process file error");
                }
            }
         });
    }
    
    private synchronized String getDiskWriteResult() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : sendingProcess.entrySet()) {
            sb.append(entry.getKey()).append("|").append(entry.getValue()).append(NEWLINETAG);
        }
        return sb.toString();
    }
    
    /**
     * A missing or non-numeric value gives 0, which the worker treats as "start from the first
     * line". A stored -1 is returned as it is.
     */
    public synchronized int getFileProcess(String fileName) {
        String record = sendingProcess.get(fileName);
        if (null != record) {
            try {
                return Integer.parseInt(record);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * The map keeps its entries, so the next writeCurrentProcess recreates the file with every
     * name written so far.
     */
    public void deleteProcessFile() {
        String fileName = OfflineRecordConstant.BAK_FILE_DIR + File.separator + OfflineRecordConstant.BP_RECORD_CONF_NAME;
        File currentProcessFile = FileUtils.getFile(fileName);
        if (currentProcessFile.exists()) {
            if (!currentProcessFile.delete()) {
                logger.error("delete process file failed, filename :" + currentProcessFile.getName());
            }
        }
    }
}
