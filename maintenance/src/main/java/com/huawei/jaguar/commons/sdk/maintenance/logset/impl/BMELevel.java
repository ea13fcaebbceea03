package com.huawei.jaguar.commons.sdk.maintenance.logset.impl;

import java.util.Locale;

import org.apache.log4j.Level;

/**
 * <Description>Log level<br> 
 * <br> 
 *  
 * @see org.apache.log4j.Level
 */
public class BMELevel extends Level {

    /* Serial version UID */
    private static final long serialVersionUID = 6314974830951819862L;
    
    /**
     * @param level    log level's int value
     * @param levelStr log level's string value
     * @param syslogEquivalent log level's syslog value
     */
    protected BMELevel(int level, String levelStr, int syslogEquivalent) {
        // The int decides ordering against other levels. The last argument is the syslog severity,
        // from 0 for emergency to 7 for debug.
        super(level, levelStr, syslogEquivalent);
    }
    /*Add new log levels*/

    /**
     * 10000.
     */
    public static final int DEBUG_INT = 10000;
    /**
     * 20000.
     */
    public static final int INFO_INT = 20000;
    /**
     * 40000.
     */
    public static final int ERROR_INT = 40000;

    /**
     * 20001.
     */
    public static final int NOTICE_INT = 20001;
    /**
     * 30000.
     */
    public static final int WARNING_INT = 30000;
    /**
     * 49998.
     */
    public static final int CRITICAL_INT = 49998;
    /**
     * 49999.
     */
    public static final int ALERT_INT = 49999;
    /**
     * 50000.
     */
    public static final int EMERGENCY_INT = 50000;
    
    /**
     * debug.
     */
    public static final String DEBUG_STR = "DEBUG";
    /**
     * info.
     */
    public static final String INFO_STR = "INFO";
    /**
     * error.
     */
    public static final String ERROR_STR = "ERROR";

    /**
     * notice.
     */
    public static final String NOTICE_STR = "NOTICE";
    /**
     * warning.
     */
    public static final String WARNING_STR = "WARN";
    /**
     * critical.
     */
    public static final String CRITICAL_STR = "CRITICAL";
    /**
     * alert.
     */
    public static final String ALERT_STR = "ALERT";
    /**
     * emergency.
     */
    public static final String EMERGENCY_STR = "FATAL";
    
    /**
     * debug
     */
    public static final BMELevel DEBUG = new BMELevel(DEBUG_INT, DEBUG_STR, 7);

    /**
     * info
     */
    public static final BMELevel INFO = new BMELevel(INFO_INT, INFO_STR, 6);

    /**
     * error
     */
    public static final BMELevel ERROR = new BMELevel(ERROR_INT, ERROR_STR, 3);

    /**
     * notice
     */
    public static final BMELevel NOTICE = new BMELevel(NOTICE_INT, NOTICE_STR, 5);
    /**
     * warning
     */
    public static final BMELevel WARNING = new BMELevel(WARNING_INT, WARNING_STR, 4);
    /**
     * critical
     */
    public static final BMELevel CRITICAL = new BMELevel(CRITICAL_INT, CRITICAL_STR, 2);

    /**
     * alert
     */
    public static final BMELevel ALERT = new BMELevel(ALERT_INT, ALERT_STR, 1);
    /**
     * emergency
     */
    public static final BMELevel EMERGENCY = new BMELevel(EMERGENCY_INT, EMERGENCY_STR, 0);

    /**
     * string converted to level. 
     * if goted no value then return default value
     * @return log level 
     */
    // CHECKSTYLE:OFF
    public static Level toLevel(String sArg, Level defaultLevel) {

        // A null name gives the default, as does any unknown name.
        if (null == sArg) {
            return defaultLevel;
        }
        // Matching is case-insensitive, done by upper-casing with the root locale.
        String s = sArg.toUpperCase(Locale.ROOT);
        if (NOTICE_STR.equals(s)) {
            return BMELevel.NOTICE;
        }
        // "WARNING" gives this class's WARNING, while "WARN" below gives the inherited log4j WARN.
        // Both have int value 30000.
        if ("WARNING".equals(s)) {
            return BMELevel.WARNING;
        }
        if (ERROR_STR.equals(s)) {
            return BMELevel.ERROR;
        }
        if (CRITICAL_STR.equals(s)) {
            return BMELevel.CRITICAL;
        }
        if (ALERT_STR.equals(s)) {
            return BMELevel.ALERT;
        }
        // "EMERGENCY" gives EMERGENCY, whose display string is "FATAL". The name "FATAL" below
        // gives log4j's own FATAL instead.
        if ("EMERGENCY".equals(s)) {
            return BMELevel.EMERGENCY;
        }

        // 下面这些是log4j基础level
        if ("ALL".equals(s)) {
            // ALL, WARN, FATAL and OFF are log4j's inherited levels. DEBUG and INFO here are this
            // class's fields, which hide log4j's.
            return BMELevel.ALL;
        } else if ("DEBUG".equals(s)) {
            return BMELevel.DEBUG;
        } else if ("INFO".equals(s)) {
            return BMELevel.INFO;
        } else if ("WARN".equals(s)) {
            return BMELevel.WARN;
        } else if ("FATAL".equals(s)) {
            return BMELevel.FATAL;
        } else if ("OFF".equals(s)) {
            return BMELevel.OFF;
        } else {
            return defaultLevel;
        }
    }  
    // CHECKSTYLE:ON


    /**
     * integral converted to level.
     * if has no value, then return default value.
     * @param val log level's int
     * @param defaultValue  log default level
     * @return level log level
     */
    public static Level toLevel(int val, Level defaultValue) {
        // The cases are this class's levels. 30000 therefore gives WARNING, not log4j's WARN, and
        // 50000 gives EMERGENCY. OFF_INT and ALL_INT come from log4j, and any other value gives
        // the default.
        switch (val) {
            case DEBUG_INT:
                return DEBUG;
            case INFO_INT:
                return INFO;
            case ERROR_INT:
                return ERROR;
            // NOTICE is 20001, just above INFO. A logger at NOTICE drops INFO but passes NOTICE,
            // WARN and above. CRITICAL (49998) and ALERT (49999) likewise sit between ERROR and
            // EMERGENCY.
            case NOTICE_INT:
                return NOTICE;
            case WARNING_INT:
                return WARNING;
            case CRITICAL_INT:
                return CRITICAL;
            case ALERT_INT:
                return ALERT;
            case EMERGENCY_INT:
                return EMERGENCY;
            case OFF_INT:
                return OFF;
            case ALL_INT:
                return ALL;
            default:
                return defaultValue;
        }
    }

}
