/*
 * Manages per-item record files in the license directory under the user's home. getFile builds a
 * file name from the item ID and control type and creates the directory and file when needed. For
 * daily files it also deletes the file from two days earlier. The other helpers list the .log
 * files, read a file's last line, append a line, replace the tail of a file, and remove the empty
 * directory.
 */
package com.huawei.jaguar.license.client.bypass;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录文件工具类
 * 
 */
public class OfflineRecordFileUtil {
    private static final Logger logger = LoggerFactory.getLogger(OfflineRecordFileUtil.class);

    private static String POSTFIX = ".log";
    /**
     * 去前两天的文件
     */
    private static int FILE_KEEP_DAYS = 2;
    
    /**
     * 按类型取全量日志文件
     * 
     * @return
     */
    public static File[] getRecordFiles() {
        File path = getOffliceRecordDir();
        if (null == path) {
            return null;
        }
        
        File[] recordFiles = null;
        // Returns null rather than an empty array when the directory is absent or is not a
        // directory.
        if (path.exists() && path.isDirectory()) {
            recordFiles = path.listFiles(new RecordFileFilter());
        }
        
        return recordFiles;
    }
    
    /**
     * 取全量日志文件的过滤器
     * 
     */
    private static class RecordFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            boolean isOK = false;
            
            // 匹配.log结尾的文件、并且文件名长度要大于后缀，即文件名不能为.log
            if (name != null && name.endsWith(POSTFIX) && name.length() > POSTFIX.length()) {
                isOK = true;
            }
            
            return isOK;
        }
    }
    
    /**
     * 获取文件的最后一行内容
     * @throws IOException 
     */
    public static String readLastLine(File file) throws IOException{
    	RandomAccessFile raf = null;
    	String lastLine = null;
    	try {
    		raf = new RandomAccessFile(file, "r");
    	    long len = raf.length();
    	    if (len == 0L) {
    	        return "";
    	    }
    	    // The scan starts one byte before the end, so a trailing newline is skipped. It breaks
    	    // on the newline that comes before the last line, and readByte leaves the pointer just
    	    // past that newline.
    	    long pos = len - 1;
    	    while (pos > 0) {
    	        pos--;
    	        raf.seek(pos);
    	        if (raf.readByte() == '\n') {
    	            break;
    	        }
    	    }
    	    // Reached when the scan hits byte 0, whether or not byte 0 is a newline. Reading
    	    // restarts at the first byte, so the whole file is returned.
    	    if (pos == 0) {
    	        raf.seek(0);
    	    }
    	    // The array is one byte longer than the bytes left after the found newline, so read
    	    // fills only part of it. Example: for a\nbc\n (5 bytes), the scan stops at pos 1, 4
    	    // bytes are allocated and 3 are read, giving bc\n with its trailing newline.
    	    byte[] bytes = new byte[(int) (len - pos)];
    	    int readLength = raf.read(bytes);
    	    if(readLength>0){
    	    	lastLine = new String(bytes, 0, readLength, "utf-8");
    	    }
    	} catch (FileNotFoundException e){
    		// A missing file gives null; any other I/O error propagates to the caller.
    		logger.error("file not found,fileName:"+file.getName());
    	} 
    	finally {
    		if (raf!=null){
    			try {
    				raf.close();
    			} catch (Exception e) {
    				logger.error("close RandomAccessFile error.filename:"+file.getName());
    			}
    		}
    	}
    	return lastLine;
    }
     
    /**
     * 按规则向文件尾追加一行
     * @throws IOException 
     */
    public static void writeEndLine(File file, String string) throws IOException{
    	RandomAccessFile raf = null;
    	byte[] buf = new byte[1];
    	try {
    		raf = new RandomAccessFile(file, "rw");
    	    long len = raf.length();
    		long start = raf.getFilePointer(); 
    		// The file was just opened, so the pointer is 0 and nextend is the index of the last
    		// byte; it is -1 only for an empty file.
    		long nextend = start + len - 1; 
    		if( nextend < 0){// 第一次写，直接写第一行
    			raf.writeBytes(string);
    		}else{//非第一次写，在写前对最后一个字符进行判断，看是否要换行
    			raf.seek(nextend);
    			// Reading the last byte moves the pointer to the end, so the next write appends.
    			// CRLF is added first only when the file does not already end in a newline.
    			// writeBytes keeps only the low eight bits of each char.
    			if(raf.read(buf, 0, 1)>0){
    				if( buf[0] == '\n'){
    					raf.writeBytes(string);
    				}else {
    					raf.writeBytes("\r\n"+string);
    					
    				}
    			}
    		}
    	} catch (Throwable t) { 
    		// Every error is logged and swallowed, so callers get no exception from here despite
    		// the throws clause.
    		logger.error("RandomAccessFile writeEndLine error.fileName:"+file.getName());
    	} finally {
    		if(raf != null){
    			try {
    				raf.close();
				} catch (Exception e2) {
					logger.error("close RandomAccessFile error.filename:"+file.getName());
				}
    		}
    	}
    }
    
    /**
     * 重写尾行数据
     * @param file
     * @param string
     * @throws IOException
     */
    public static void reWriteEndLine(File file, String string, int lastLength) throws IOException{
    	RandomAccessFile raf = null;
    	try{
    		raf = new RandomAccessFile(file, "rw");
    		long len = raf.length();
    		// Cuts off the last lastLength bytes before the new line is appended. Example: a
    		// 20-byte file with lastLength 6 is cut to 14 bytes. If lastLength is larger than the
    		// file, the failure is logged and the string is still appended.
    		raf.setLength(len-lastLength);
    	}catch (Throwable t) {
    		logger.error("RandomAccessFile reWriteEndLine error.filename:"+file.getName());
		}finally{
			try {
				if(null != raf){
					raf.close();
				}
			} catch (Exception e2) {
    			logger.error("close RandomAccessFile error.filename:"+file.getName());
			}
			
		}
    	writeEndLine(file, string);
    }
    
    /**
     * 获取文件存放目录
     * 
     * @return 文件对象
     */
    public static File getOffliceRecordDir(){
        return FileUtils.getFile(OfflineRecordConstant.BAK_FILE_DIR);
    }
    
    /**
     * 删除离线记录目录，目录中有文件时删除失败
     */
    public static void deleteReportDir() {
    	try {
			File path = FileUtils.getFile(OfflineRecordConstant.BAK_FILE_DIR);
	    	if (path != null && path.exists()) {
	    		boolean isDirHasFile = !path.delete();
	    		if(isDirHasFile){
	    			logger.error("delete the offline dir failed ,maybe some file is open. dir path:" + path);
	    		}
	    	}
		} catch (Exception e) {
			logger.error("delete dir exception,path:"+OfflineRecordConstant.BAK_FILE_DIR, e);
		}
    }
    
    /**
     * 以控制项ID作为文件名
     * 若存在文件返回，若不存在则创建文件
     * @param controlType 
     * @return
     */
    public static File getFile(Long itemId, String controlType) {
        String dirStr = OfflineRecordConstant.BAK_FILE_DIR;
        
        File dir = FileUtils.getFile(dirStr);
        if (null == dir) {
            logger.error("file dirStr failed dirStr is :{}", dirStr);
            return null;
        }
        
        // 目录不存在，则创建
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so the home directory must already
            // exist.
            if (!dir.mkdir()) {
                logger.error("mkdir failed dir is :{}", dir.getAbsolutePath());
                return null;
            }
        }
        
        String path = null;
        // Type 1 gives a daily file named itemId_yyyy-MM-dd.log using the UTC date; type 2 gives
        // one itemId.log; any other type gives null. Example: item 42 gives 42_yyyy-MM-dd.log or
        // 42.log.
        if ("1".equals(controlType)){
        	String dateFormat = DateFormatUtils.formatUTC(new Date(), "yyyy-MM-dd");
        	path = dirStr + File.separator + itemId + "_" + dateFormat + POSTFIX;
        } else if("2".equals(controlType)){
        	path = dirStr + File.separator + itemId + POSTFIX;
        } else {
        	return null;
        }
        
        return createFile(path, itemId, controlType);
    }

    /**
     * 根据文件名称创建文件,并删除前几天的文件
     * 
     * @param path 文件名
     * @param itemId 控制项ID
     * @param controlType 
     * @return 创建后的文件对象
     */
	private static File createFile(String path, Long itemId, String controlType) {
		// 创建文件
		File ioFile = FileUtils.getFile(path);
		if (null == ioFile) {
		    return ioFile;
		}
		
		// An existing file is returned unchanged, so cleanup runs only when the day's file is
		// first created.
		if (!ioFile.exists()) {
		    try {
		    	boolean result = ioFile.createNewFile();
		        if (!result) {
		            // createNewFile returns false if the file already exists by then. That case,
		            // like an I/O error, reaches getFile's caller as a RuntimeException.
		            throw new RuntimeException("Create file failed");
		        }
		        
		        // 只有每日累计的需要自动清理前几天的文件
		        if("1".equals(controlType)){
		        	deletePreviousFile(itemId);
		        }
		    } catch (IOException e) {
		    	logger.error("create file io exception file:" + ioFile.getName());
		        throw new RuntimeException(e);
		    }
		}
		
		return ioFile;
	}
    
	/**
     * itemId_yyyy-MM-dd.log删除前两天的文件
     * 
     * @param itemId 
     */
	public static void deletePreviousFile(Long itemId) {
        String dateFormat = DateFormatUtils.formatUTC(new Date(), "yyyy-MM-dd");
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date sourceDate = null;
        try {
			// Today's UTC date is parsed in the default time zone and moved back FILE_KEEP_DAYS
			// days. Formatting it again in that same zone gives the UTC date two days earlier.
			// Only the file for that exact day is deleted.
			sourceDate = format.parse(dateFormat);
			Calendar ca = Calendar.getInstance();
			ca.setTime(sourceDate);
			ca.add(Calendar.DATE, -1 * FILE_KEEP_DAYS);
			String beforeYesterday = format.format(ca.getTime());
			
			String dirStr = OfflineRecordConstant.BAK_FILE_DIR;
	        String path = dirStr + File.separator + itemId + "_" + beforeYesterday + POSTFIX;
			File oldFile = FileUtils.getFile(path);
			if (null == oldFile) {
			    logger.error("mkFile file failed,path:"+path);
			    return;
			}
			if (oldFile.exists()) {
			    boolean result = oldFile.delete();
			    if (!result) {
			        logger.error("delete Previous file failed, maybe the file is open,filename:"+oldFile.getName());
			    }
			}
		} catch (ParseException e) {
			logger.error("parse date exception");
		} catch (Exception e){
			logger.error("delete file exception",e);
		}
    }
}
