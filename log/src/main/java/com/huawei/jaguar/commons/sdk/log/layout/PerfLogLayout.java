/*
 * Produces comma-separated performance lines by expanding the log4j conversion pattern itself,
 * with text replacements for %localIp, %moduleName, %m and %n. It then replaces the first
 * comma-separated field with the current time in the local.timezone zone. It also holds an
 * optional file header, returned through getHeader for appenders to write at the top of their
 * output.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class PerfLogLayout extends PatternLayout
{
    private static final String FIELD_SEP = ",";
    
    private String fileHead;
    
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    
    private String moduleName;
    
    private String timezone;
    
    private DateTimeZone timeZone;
    
    public PerfLogLayout()
    {
        super();
        
        String localTimeZone = System.getProperty("local.timezone");
        TimeZone tz = StringUtils.isEmpty(localTimeZone) ? TimeZone.getDefault()
                : TimeZone.getTimeZone(localTimeZone);
        timeZone = DateTimeZone.forTimeZone(tz);
    }
    
    
    public PerfLogLayout(String pattern)
    {
        super(pattern);
        
        String localTimeZone = System.getProperty("local.timezone");
        TimeZone tz = StringUtils.isEmpty(localTimeZone) ? TimeZone.getDefault()
                : TimeZone.getTimeZone(localTimeZone);
        timeZone = DateTimeZone.forTimeZone(tz);

    }
    
    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    @Override
    public String format(LoggingEvent event)
    {
        StringBuilder msg = new StringBuilder();
        
        try
        {
            String convPattern = getConversionPattern();
            String expandedPattern = convPattern.replaceAll("%localIp", InetAddress.getLocalHost().getHostAddress());
            // %moduleName must be replaced before %m; otherwise %m would match its start and leave
            // the message followed by oduleName.
            expandedPattern = expandedPattern.replaceAll("%moduleName", moduleName);
            // quoteReplacement keeps $ and backslashes in the message literal; a null message
            // becomes the text null.
            expandedPattern = expandedPattern.replaceAll("%m", Matcher.quoteReplacement(event.getMessage() + ""));
            expandedPattern = expandedPattern.replaceAll("%n", LINE_SEP);
            
            String[] items = expandedPattern.split("\\" + FIELD_SEP);
            String pattern = items[0];
            pattern = pattern.replaceAll("\\%d\\{", "");
            pattern = pattern.replaceAll("\\}", "");
            
            // The first field, normally the %d{...} date pattern, is dropped and the current time
            // is written in its place. The rest is rejoined with commas, so commas inside the
            // message survive. For example, %d{x},%localIp,%moduleName,%m%n gives TIME,IP,perf,msg
            // followed by a line separator.
            msg.append(DateTime.now(timeZone).toString(timePattern) + FIELD_SEP);
            
            for (int i = 1; i < items.length - 1; i++)
            {
                msg.append(items[i] + FIELD_SEP);
            }
            msg.append(items[items.length - 1]);
        }
        catch (UnknownHostException e)
        {
            // The lookup fails before anything is appended, so in that case the event yields an
            // empty string.
            LogLog.warn("get localIP failed.");
        }
        
        return msg.toString();
    }
    
    /**
     *设置文件头
     * @param fileHead 文件头
     */
    public void setFileHead(String fileHead)
    {
        if (fileHead != null)
        {
            String head = fileHead.trim();
            StringBuffer buffer = new StringBuffer(head);
            // The head was trimmed, so it cannot end in a line break, and a single \n is therefore
            // always added.
            if (!head.endsWith("\n") || !head.endsWith("\r\n"))
            {
                buffer = buffer.append("\n");
            }
            head = buffer.toString();
            this.fileHead = head;
        }
        else
        {
            this.fileHead = null;
        }
    }
    
    /**
     *获取文件头 
     * @return 文件头
     */
    public String getHeader()
    {
        return fileHead;
    }
    
}
