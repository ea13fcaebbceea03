/*
 * Formats each log4j event as one pipe-separated line with these fields: the current time in the
 * chosen zone, the event level, moduleName, staticInfo, the host's IP address and the message,
 * followed by the log4j line separator. Both constructors pick the time zone once. They use the
 * local.timezone system property, or the JVM default when it is empty. moduleName and staticInfo
 * come only from the setters, so they must be set before events are logged.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 状态日志layout
 *
 */
public class StateLogLayout extends PatternLayout {
    private static final String FIELD_SEP = "|";

    private String staticInfo;

    private String moduleName;

    /**
     * Fixed pattern for the first field, from four-digit year down to milliseconds; no setter
     * changes it.
     */
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 时区
     */
    private DateTimeZone timeZone;


    public void setStaticInfo(String staticInfo) {
        this.staticInfo = staticInfo;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * 获取本地时区
     *
     */
    public StateLogLayout() {
        String localTimeZone = System.getProperty("local.timezone");
        TimeZone tz;
        if (StringUtils.isEmpty(localTimeZone)) {
            tz = TimeZone.getDefault();
        } else {
            // An unknown zone ID does not fail here: TimeZone.getTimeZone returns GMT for it.
            tz = TimeZone.getTimeZone(localTimeZone);
        }
        timeZone = DateTimeZone.forTimeZone(tz);
    }

    /**
     * Constructs a StateLogLayout using the supplied conversion pattern.
     *
     * @param pattern pattern
     */
    public StateLogLayout(String pattern) {
        super(pattern);
        String localTimeZone = System.getProperty("local.timezone");
        TimeZone tz;
        if (StringUtils.isEmpty(localTimeZone)) {
            tz = TimeZone.getDefault();
        } else {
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
        // get conversionPattern
        String convPattern = this.getConversionPattern();
        // split it
        String[] items = convPattern.split("\\" + FIELD_SEP);
        String pattern = items[0].trim();
        pattern = pattern.replaceAll("\\%d\\{", "");
        pattern = pattern.replaceAll("\\}", "");
        // The time is taken when format runs, not from the event's own timestamp.
        msg.append(DateTime.now(timeZone).toString(timePattern)).append(FIELD_SEP);
        msg.append(event.getLevel().toString()).append(FIELD_SEP);
        // If moduleName or staticInfo was never set, StringBuilder writes the text null in that
        // field.
        msg.append(moduleName).append(FIELD_SEP);
        msg.append(staticInfo).append(FIELD_SEP);
        String localip = "127.0.0.1";
        try {
            // The host address is looked up on every call. If the lookup fails, the loopback
            // default stays and a warning goes to log4j's internal log.
            localip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LogLog.warn("get localIP failed.");
        }
        msg.append(localip).append(FIELD_SEP);
        msg.append(event.getMessage()).append(LINE_SEP);
        return msg.toString();
    }
}
