/*
 * Formats user events as pipe-separated lines: the time in the chosen zone, the level from the MDC
 * key level, moduleName, then the USERID, STATICINFO and APPENDINFO values. Those values are
 * parsed from the rendered message, where pairs are separated by semicolons and each key is
 * separated from its value by a colon. Missing keys leave an empty column. The zone is chosen once
 * in the constructor.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 用户日志layout
 *
 */
public class UserLogLayout extends PatternLayout {
    private static final String MSG_SEP = "|";
    
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 时区
     */
    private DateTimeZone timeZone;
    
    /**
     * Static and filled once; it sets the order of the three trailing columns. Keys are compared
     * after upper-casing, so userId in a message matches USERID.
     */
    private static List<String> parameterNames = new ArrayList<String>(0);
    
    private String moduleName;
    
    static {
    	parameterNames.add("USERID");
    	parameterNames.add("STATICINFO");
    	parameterNames.add("APPENDINFO");
    }
    public UserLogLayout() {
        String localTimeZone = System.getProperty("local.timezone");
        TimeZone tz;
        if(StringUtils.isEmpty(localTimeZone)){
            tz = TimeZone.getDefault();
        }else{
            tz = TimeZone.getTimeZone(localTimeZone);
        }
        timeZone = DateTimeZone.forTimeZone(tz);
    }

    /**
     * Returns the layout's format style.
     */
    @Override
    public String format(LoggingEvent event) {
        // Create working string builder
        StringBuilder msg = new StringBuilder();
        
        msg.append(DateTime.now(timeZone).toString(timePattern) + MSG_SEP);
        
        msg.append(event.getMDC("level")).append(MSG_SEP);
        
        msg.append(moduleName).append(MSG_SEP);
        
        Map<String, String> infos = processRenderedMessage(event.getRenderedMessage());
        for(String parameter : parameterNames){
        	String value =(infos.get(parameter)== null ? "":infos.get(parameter));
        	msg.append(value).append(MSG_SEP);
        }
        // Example: userId:42; staticInfo:login gives ...|42|login| plus the line separator. The
        // separator replaced here is the one after the empty APPENDINFO column.
        msg.replace(msg.length()-1, msg.length(), LINE_SEP);
        // the trailing "|" has been replaced by the line separator
        return msg.toString();
    }

    
    private Map<String,String> processRenderedMessage(String message){
    	Map<String, String> result = new HashMap<String, String>(0);
    	if(message != null){
    		String[] splits = message.split(";");
    		if(splits != null){
    			for(String split : splits){
    				String[] subSplits = split.trim().split(":");
    				// A value that contains a colon, such as the clock time 10:30, splits into
    				// three parts, and the whole pair is dropped.
    				if(subSplits.length == 2)
    					result.put(subSplits[0].trim().toUpperCase(Locale.US), subSplits[1].trim());
    			}
    		}
    	}
    	return result;
    }
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
