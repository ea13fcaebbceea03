/*
 * Formats task events as pipe-separated lines: time, the level taken from the MDC key level,
 * moduleName, a fixed TASK INFORMATION tag, the host IP, then ten task fields.
 * processRenderedMessage parses those fields from the rendered message as comma-separated
 * key=value pairs. They are written in the fixed order of parameterNames, and absent keys leave an
 * empty column. The time zone is chosen once, from local.timezone or else the JVM default.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.net.InetAddress;
import java.net.UnknownHostException;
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
 * 任务日志layout
 *
 */
public class TaskLogLayout extends PatternLayout {
    private static final String MSG_SEP = "|";
    
    private static final String STATIC_INFO = "TASK INFORMATION";

    /**
     * All instances share this list, which the static block fills once. Its order fixes the column
     * order of the output. Names must be upper case to match the parsed keys.
     */
    private static List<String> parameterNames = new ArrayList<String>(0);
    
    private String moduleName;
    
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 时区
     */
    private DateTimeZone timeZone;

    static {
    	parameterNames.add("TRACEID");
    	parameterNames.add("TASKNAME");
    	parameterNames.add("TASKDESC"); 
    	parameterNames.add("TASKSTATUS");
    	parameterNames.add("PROCESSSTAUS");
    	parameterNames.add("TASKSTARTTIME");
    	parameterNames.add("TASKENDTIME");
    	parameterNames.add("RESULT");
    	parameterNames.add("RESULTDESC");
    	parameterNames.add("ADDITION");
    }
    public TaskLogLayout() {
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
        
        // The level comes from the MDC, not from the event's level. If nothing was put under
        // level, the text null is written.
        msg.append(event.getMDC("level")).append(MSG_SEP);
        
        msg.append(moduleName).append(MSG_SEP);
        
        msg.append(STATIC_INFO).append(MSG_SEP);
        String moduleIP = null;
        try {
            moduleIP = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            moduleIP = "UnknownHost";
        }
        msg.append(moduleIP).append(MSG_SEP);
        
        Map<String, String> infos = processRenderedMessage(event.getRenderedMessage());
        for(String parameter : parameterNames){
        	String value =(infos.get(parameter)== null ? "":infos.get(parameter));
        	msg.append(value).append(MSG_SEP);
        }
        // parameterNames is never empty, so the buffer always ends with a separator at this point;
        // this swaps that last separator for the line separator.
        msg.replace(msg.length()-1, msg.length(), LINE_SEP);
        // the trailing "|" has been replaced by the line separator
        return msg.toString();
    }

    /**
     * Example: traceId=t1, result=ok gives TRACEID=t1 and RESULT=ok. The message is split on every
     * comma, so a comma inside a value breaks that pair.
     */
    private Map<String,String> processRenderedMessage(String message){
    	Map<String, String> result = new HashMap<String, String>(0);
    	if(message != null){
    		String[] splits = message.split(",");
    		if(splits != null){
    			for(String split : splits){
    				String[] subSplits = split.trim().split("=");
    				// Pairs without exactly one = are dropped. For example, a=b=c gives three
    				// parts, and a= gives one part because split drops the trailing empty part.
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
