// Stand-in for the vendor log factory, written from the project's calls; not vendor code.
// Each DebugLog writes through the log4j 1.2 logger of the same name.
package com.huawei.bme.commons.om.log;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LogFactory
{
    private LogFactory()
    {
    }

    public static DebugLog getDebugLog(Class<?> clazz)
    {
        return getDebugLog(clazz.getName());
    }

    public static DebugLog getDebugLog(String name)
    {
        return new Log4jDebugLog(Logger.getLogger(name));
    }

    private static final class Log4jDebugLog implements DebugLog
    {
        private final Logger logger;

        Log4jDebugLog(Logger logger)
        {
            this.logger = logger;
        }

        private static String text(String msg, String[][] paras)
        {
            return paras == null ? msg : msg + " " + Arrays.deepToString(paras);
        }

        public void debug(String msg) { logger.debug(msg); }
        public void debug(String msg, String[][] paras) { logger.debug(text(msg, paras)); }
        public void debug(String msg, String[][] paras, Throwable t) { logger.debug(text(msg, paras), t); }
        public void debug(String msg, Throwable t) { logger.debug(msg, t); }
        public void info(String msg) { logger.info(msg); }
        public void info(String msg, String[][] paras) { logger.info(text(msg, paras)); }
        public void info(String msg, Throwable t) { logger.info(msg, t); }
        public void info(String msg, String[][] paras, Throwable t) { logger.info(text(msg, paras), t); }
        public void warn(String msg) { logger.warn(msg); }
        public void warn(String msg, String[][] paras) { logger.warn(text(msg, paras)); }
        public void warn(String msg, Throwable t) { logger.warn(msg, t); }
        public void warn(String msg, String[][] paras, Throwable t) { logger.warn(text(msg, paras), t); }
        public void error(String msg) { logger.error(msg); }
        public void error(String msg, String[][] paras) { logger.error(text(msg, paras)); }
        public void error(String msg, Throwable t) { logger.error(msg, t); }
        public void error(String msg, String[][] paras, Throwable t) { logger.error(text(msg, paras), t); }
        public void fatal(String msg) { logger.fatal(msg); }
        public void fatal(String msg, String[][] paras) { logger.fatal(text(msg, paras)); }
        public void fatal(String msg, Throwable t) { logger.fatal(msg, t); }
        public void fatal(String msg, String[][] paras, Throwable t) { logger.fatal(text(msg, paras), t); }
        public boolean isDebugEnable() { return logger.isDebugEnabled(); }
        public boolean isInfoEnable() { return logger.isInfoEnabled(); }
        public boolean isWarnEnable() { return logger.isEnabledFor(Level.WARN); }
        public boolean isErrorEnable() { return logger.isEnabledFor(Level.ERROR); }
        public boolean isFatalEnable() { return logger.isEnabledFor(Level.FATAL); }
        public boolean isTraceEnable() { return logger.isTraceEnabled(); }
        public void setLevel(int level) { logger.setLevel(Level.toLevel(level)); }
        public int getLevel() { return logger.getEffectiveLevel().toInt(); }
    }
}
