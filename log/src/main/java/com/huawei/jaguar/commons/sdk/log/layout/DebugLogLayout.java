/*
 * Extends the log4j pattern layout so that debug lines carry a trace ID, the module name and an
 * optional fullInfo value, and start with a timestamp in a configurable zone. Before delegating to
 * PatternLayout it places these values in the thread's MDC, so the conversion pattern can print
 * them with %X keys; afterwards it overwrites the leading timestamp of the output. The trace ID
 * comes from the trace context when one is active. Otherwise a per-thread ID is generated once and
 * reused.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import com.huawei.bme.commons.trace.context.TraceContextHolder;

import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DebugLogLayout extends PatternLayout
{
    private static final String MSG_SEP = "|";
    
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    
    private static final Integer MAX_RANDOM_NUMER = 1000;
    
    private static final Integer RANDOM_NUMER_LENGTH = 3;
    
    /**
     * Holds the fallback trace ID for each thread within this layout instance; once set, the value
     * is kept, so every later event on that thread without a trace context shares one ID.
     */
    private final ThreadLocal<String> localTraceID = new ThreadLocal<String>();
    
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    
    /**
     * 日志时间所用时区，取自local.timezone系统属性，未配置时为系统默认时区
     */
    private DateTimeZone timeZone;
    
    
    private String moduleName;
    
    
    public DebugLogLayout()
    {
        super();
        
        String localTimeZone = System.getProperty("local.timezone");
        
        
        TimeZone tz = StringUtils.isEmpty(localTimeZone) ?
                TimeZone.getDefault()
                : TimeZone.getTimeZone(localTimeZone);
        
        timeZone = DateTimeZone.forTimeZone(tz);
        
    }
    

    

    
    @Override
    public String format(LoggingEvent event)
    {
        MDC.put("traceID", getTraceID());
        // MDC rejects null values, so an unset module name is written as empty text.
        MDC.put("moduleName", StringUtils.defaultString(this.moduleName));
        
        // fullInfo可能不存在，先判断以免为null
        Object fullInfo = "";
        if (null != event.getMDC("fullInfo"))
        {
        	fullInfo = event.getMDC("fullInfo");
        }
        MDC.put("fullInfo", fullInfo);
        
        
      

        String msg = super.format(event);
        
        // 用指定时区的当前时间替换前23个字符的时间戳
        if (msg.length() > 23)
        {
            // The 23 characters replaced match the length of a yyyy-MM-dd HH:mm:ss.SSS stamp, so
            // the conversion pattern is expected to start with one; output of 23 characters or
            // fewer gets the stamp prepended instead.
            msg = DateTime.now(timeZone).toString(timePattern) + msg.substring(23);
        }
        else
        {
            msg = DateTime.now(timeZone).toString(timePattern) + msg;
        }
        
        return msg;
    }
    
    
    private String getTraceID()
    {
        if (null != TraceContextHolder.getDataContext() && null != TraceContextHolder.getDataContext().getTraceID())
        {
            return TraceContextHolder.getDataContext().getTraceID();
        }
        else
        {
            String traceID = localTraceID.get();
            if (traceID == null)
            {
                // The ID is the millisecond clock plus a three-digit random suffix: a clock of
                // 1234 and a draw of 7 give 1234007.
                traceID = System.currentTimeMillis() + getRandomNumer();
                localTraceID.set(traceID);
            }
            return traceID;
        }
    }
    
    private String getRandomNumer()
    {
        Random random = new Random();
        // nextInt(1000) yields 0 to 999, and the loop left-pads with zeros to three characters, so
        // 7 becomes 007.
        String randomNumer = String.valueOf(random.nextInt(MAX_RANDOM_NUMER));
        while (true)
        {
            if (randomNumer.length() < RANDOM_NUMER_LENGTH)
            {
                randomNumer = '0' + randomNumer;
            }
            else
            {
                break;
            }
        }
        return randomNumer;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public static Integer getMaxRandomNumer()
    {
        return MAX_RANDOM_NUMER;
    }
    
    
}
