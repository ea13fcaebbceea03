/*
 * Formats alarm log lines as timestamp|level|module|message followed by a line separator, ignoring
 * the rest of the log4j conversion pattern. The timestamp is the current time when formatting
 * runs, not the event's own time. It is rendered in the zone named by the local.timezone system
 * property, or in the JVM default zone when that property is unset or empty.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AlarmLogLayout extends PatternLayout
{
    private static final String FIELD_SEP = "|";
    
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    
    /**
     * Set through the setter from configuration; if it is never set, the module column reads null.
     */
    private String moduleName;
    
    private DateTimeZone timeZone;

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public AlarmLogLayout()
    {
        super();
        
        String localTimeZone = System.getProperty("local.timezone");
        
        TimeZone tz = StringUtils.isEmpty(localTimeZone) ? TimeZone.getDefault()
                : TimeZone.getTimeZone(localTimeZone);
        
        timeZone = DateTimeZone.forTimeZone(tz);
        
        
    }
    
    public AlarmLogLayout(String pattern)
    {
        super(pattern);
        
        String localTimeZone = System.getProperty("local.timezone");
        
        TimeZone tz = StringUtils.isEmpty(localTimeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(localTimeZone);
        
        timeZone = DateTimeZone.forTimeZone(tz);
        
        
    }
    
    @Override
    public String format(LoggingEvent event)
    {
        StringBuilder msg = new StringBuilder();
        
        String convPattern = getConversionPattern();
        String[] items = convPattern.split("\\" + FIELD_SEP);
        
        String pattern = items[0].trim();
        pattern = pattern.replaceAll("\\%d\\{", "");
        pattern = pattern.replaceAll("\\}", "");
        
        
        // For example, a WARN event with the message disk full and the module set to core yields
        // TIME|WARN|core|disk full followed by the line separator.
        msg.append(DateTime.now(timeZone).toString(timePattern)).append(FIELD_SEP);
        msg.append(event.getLevel().toString()).append(FIELD_SEP);
        
        msg.append(moduleName).append(FIELD_SEP);
        msg.append(event.getMessage()).append(LINE_SEP);
        
        return msg.toString();
    }
}
