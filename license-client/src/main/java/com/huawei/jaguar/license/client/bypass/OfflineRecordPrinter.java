/*
 * Keeps a running count of license changes for each item in the files from OfflineRecordFileUtil,
 * one line per hour in the form yyyyMMddHHmmss|count. recordMessage is synchronized on the class.
 * It reads the file into an insertion-ordered map and adds the request's signed count to the last
 * entry if that entry belongs to the current UTC hour; otherwise it adds a new entry. It then
 * rewrites the whole file. The hour check parses and reads timestamps in one time zone, so it
 * matches their HH digits.
 */
package com.huawei.jaguar.license.client.bypass;

import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录日志
 * 
 */
public class OfflineRecordPrinter {
    private static final Logger logger = LoggerFactory.getLogger(OfflineRecordPrinter.class);
    
    /**
     * 写入离线记录对象文件中
     * 写入规则：每变更一次、写文件一次
     * @param request
     * @throws IOException
     * @throws ParseException
     */
    public synchronized static void recordMessage(LicenseClientAuthInfo request) throws IOException, ParseException {
        if (logger.isDebugEnabled()) {
            logger.debug("enter LicenceReportLog.recordMessage, request:"+request);
        }
        
        try {
            Long itemId = request.getItemID();
            String controlType = request.getControlType();
            
            File file = OfflineRecordFileUtil.getFile(itemId, controlType);
            Map<String, Long> records = null;
            // getFile returns null for an unknown control type or when the directory cannot be
            // created; the change is then not recorded.
            if(null == file){
            	logger.error("LicenceReportLog.recordMessage file is null, request:"+request);
            	return;
            }
            records = getOfflineRecords(file);
            // Null means the file is empty or could not be parsed, and in both cases the file is
            // replaced by a single line. The request's count is overwritten with its signed value,
            // so subtracting 3 is stored as -3.
            if (records==null) {
                request.setCount(addCount(0L,request));
                FileUtils.writeStringToFile(file, parseRecord(request));
            } else {
                // The last key in file order is the latest hour, because new entries are only ever
                // appended.
                Object[] keys = records.keySet().toArray();
                String timeStamp = (String) keys[keys.length - 1];
                int lastHour = getHour(timeStamp);
                int curHour = getCurHour();
                //每小时记录一次
                if (lastHour == curHour && timeStamp.startsWith(getCurDateStr().substring(0, 8))) {
                    long oldV = records.get(timeStamp);
                    records.put(timeStamp, addCount(oldV,request));
                } else {
                    records.put(getCurDateStr(), addCount(0L,request));
                }
                FileUtils.writeStringToFile(file, getToFileStr(records));
            }
        } catch (Exception e) {
            // Logged only at debug level and then rethrown, so the caller must handle the failure.
            logger.debug("record offline message failed", e);
            throw e;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("exit LicenceReportLog.recordMessage, record success.");
        }
    }
    
    /**
     *  执行数值运算
     * @param request
     * @return
     */
    private static long addCount(long oldV ,LicenseClientAuthInfo request) {
    	long newV = 0L;
    	// Auth type 1 adds the count and any other type subtracts it. Example: old value 5 and
    	// count 3 give 8 for type 1 and 2 otherwise.
    	if("1".equals(request.getAuthType())){
    		newV = oldV + request.getCount();
    	}else{
    		newV = oldV - request.getCount();
    	}
		return newV;
	}
    
    private static String parseRecord(LicenseClientAuthInfo request){
    	String dateStr = getCurDateStr();
    	String record = dateStr + OfflineRecordConstant.FIELD_SEP + request.getCount()
    			+ System.getProperty("line.separator");
    	return record;
    }
    
    /**
     * 获取系统当前时间小时数
     * @return
     * @throws ParseException 
     */
    private static int getCurHour() throws ParseException {
        String source = getCurDateStr();
        return getHour(source);
    }
    
    /**
     * 获取字符创的日期的小时
     * @param source
     * @return
     * @throws ParseException
     */
    private static int getHour(String source) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date sourceDate = format.parse(source);
        Calendar ca = Calendar.getInstance();
        ca.setTime(sourceDate);
        return ca.get(Calendar.HOUR_OF_DAY);
    }
    
    /**
     * 获取当前系统时间
     * @return
     */
    private static String getCurDateStr() {
        return DateFormatUtils.formatUTC(new Date(), "yyyyMMddHHmmss");
    }
    
    /**
     * 读取记录文件中内容
     * @param file
     * @return
     */
    private static Map<String, Long> getOfflineRecords(File file) {
        if((file.length()==0L)){
        	return null;
        }
       try {
    	   Map<String, Long> rMap = new LinkedHashMap<String, Long>(24);
           List<String> keyValueList = FileUtils.readLines(file);
           int len = keyValueList.size();
           String key = null;
           Long value = null;
           String keyValueStr = null;
           
           for (int i = 0; i < len; i++) {
             keyValueStr = keyValueList.get(i);
             // Lines without the separator are skipped, and a later line with the same timestamp
             // replaces an earlier one.
             if ((keyValueStr != null) && (keyValueStr.contains(OfflineRecordConstant.FIELD_SEP))){
               String[] key_value = keyValueStr.split(OfflineRecordConstant.FIELD_SPLIT_SEP);
               key = key_value[0];
               // A missing or non-numeric value falls into the catch below, and the whole read
               // returns null.
               value = Long.parseLong(key_value[1]);
               rMap.put(key, value);
             }
           }
           return rMap;
       }catch (IOException e) {
    	   logger.error("read record file IO Exception, file name:" + file.getName(), e);
       } catch (Exception e) {
    	   logger.error("read record file other error, file name:" + file.getName(), e);
       }
       return null;
    }
    
    private static String getToFileStr(Map<String,Long> records){
    	StringBuffer sb = new StringBuffer();
    	for(Map.Entry<String,Long> entry : records.entrySet()){
    		// Writes the same key|value layout that getOfflineRecords parses back.
    		sb.append(entry.getKey()).append("|").append(entry.getValue()).
    		append(System.getProperty("line.separator"));
    	}
    	return sb.toString();
    }
}
