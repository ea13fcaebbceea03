// Stand-in for the vendor log level class, written from the project's calls; not vendor code.
// Adds CRITICAL (between ERROR and FATAL) to log4j's levels.
package com.huawei.bme.commons.om.log.cbb;

import java.util.Locale;

import org.apache.log4j.Level;

public class BMELevel extends Level
{
    private static final long serialVersionUID = 1L;

    public static final Level CRITICAL = new BMELevel(49998, "CRITICAL", 2);

    protected BMELevel(int level, String levelStr, int syslogEquivalent)
    {
        super(level, levelStr, syslogEquivalent);
    }

    public static Level toLevel(String sArg, Level defaultLevel)
    {
        if (null != sArg && "CRITICAL".equals(sArg.toUpperCase(Locale.ROOT)))
        {
            return CRITICAL;
        }
        return Level.toLevel(sArg, defaultLevel);
    }
}
