/*
 * Formats each event as a pipe-separated line with these fields: the current time in the chosen
 * zone, the fixed level text warning, moduleName, a fixed SYSTEM INFORMATION tag, the host IP and
 * the rendered message. The constructor picks the zone once, from the local.timezone property or
 * else the JVM default. moduleName must be set through its setter before logging, or the text null
 * is written.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 系统日志layout
 *
 */
public class SystemLogLayout extends PatternLayout {
    private static final String MSG_SEP = "|";

    private String moduleName;

    private static final String STATIC_INFO = "SYSTEM INFORMATION";

    /**
     * This text is written instead of the event's real level, so every line shows it whatever
     * level was logged.
     */
    private static final String LEVEL = "warning";

    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 时区
     */
    private DateTimeZone timeZone;

    /**
     * 获取本地时区
     *
     */
    public SystemLogLayout() {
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

        msg.append(DateTime.now(timeZone).toString(timePattern) + MSG_SEP);

        msg.append(LEVEL).append(MSG_SEP);

        msg.append(moduleName).append(MSG_SEP);

        msg.append(STATIC_INFO).append(MSG_SEP);
        String moduleIP = null;
        try {
            // The address is resolved on every call. On failure the field reads UnknownHost
            // instead of an address.
            moduleIP = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            moduleIP = "UnknownHost";
        }
        msg.append(moduleIP).append(MSG_SEP);

        // The rendered message is used, so message objects that are not strings pass through
        // log4j's renderers.
        msg.append(event.getRenderedMessage()).append(LINE_SEP);

        return msg.toString();
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
