/*
 * Adapts the OM DebugLog to the SDK Logger interface, so callers get slf4j-style formatting with
 * {} placeholders. Each logging method first checks that a DebugLog is present and, for debug,
 * info, warn and error, that the level is enabled. It then builds the text with slf4j
 * MessageFormatter and hands the finished string, plus any Throwable, to the matching DebugLog
 * method. The fatal methods check only that a DebugLog exists. The level queries report false when
 * no DebugLog was supplied, so a wrapper around null writes nothing.
 */
package com.huawei.jaguar.commons.sdk.log.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.Logger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * BME平台的日志接口封装类，通过调用OM包的记录实现日志记录
 */
public class LoggerImpl implements Logger
{
    /**
     * This is the single delegate for all output and may be null; every method checks for that
     * before use, so a null here silences the logger instead of failing.
     */
    private DebugLog logger = null;
    
    public LoggerImpl(DebugLog logger)
    {
        this.logger = logger;
    }
    
    @Override
    public void debug(String msg)
    {
        // The level check comes before any work, so a disabled debug call costs only the check;
        // isDebugEnabled itself also returns false when logger is null.
        if (null != logger && isDebugEnabled())
        {
            // Plain messages skip MessageFormatter entirely, so any {} in msg is written
            // literally.
            logger.debug(msg);
        }
       
    }
    
    @Override
    public void debug(String msg, Throwable t)
    {
        if (null != logger && isDebugEnabled())
        {
            logger.debug(msg, t);
        }
    }
    
    @Override
    public void debug(String format, Object arg)
    {
        if (null != logger && isDebugEnabled())
        {
            // MessageFormatter puts arg in place of the first {} anchor: format("user {} failed",
            // "bob") gives "user bob failed". A pattern with no anchor is used as is, and any
            // further anchors stay as literal {} text.
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.debug(ft.getMessage());
        }
    }
    
    @Override
    public void debug(String format, Object arg, Throwable t)
    {
        if (null != logger && isDebugEnabled())
        {
            // Formatting happens only after the level check, so the argument's toString runs only
            // when the text will be passed on; the Throwable goes to DebugLog separately and is
            // never substituted into the message.
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.debug(ft.getMessage(), t);
        }
    }
    
    @Override
    public void debug(String format, Object arg1, Object arg2)
    {
        if (null != logger && isDebugEnabled())
        {
            // Two arguments fill the first two {} anchors in order: format("{} took {} ms",
            // "load", 42) gives "load took 42 ms".
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.debug(ft.getMessage());
        }
    }
    
    @Override
    public void debug(String format, Object arg1, Object arg2, Throwable t)
    {
        if (null != logger && isDebugEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.debug(ft.getMessage(), t);
        }
    }
    
    @Override
    public void debug(String format, Object... arguments)
    {
        if (null != logger && isDebugEnabled())
        {
            // arrayFormat fills anchors from the array in order; surplus elements are not printed
            // and missing ones leave {} in the text, so ("{}-{}", ["a"]) gives "a-{}".
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.debug(ft.getMessage());
        }
    }
    
    @Override
    public void debug(String format, Object[] arguments, Throwable t)
    {
        if (null != logger && isDebugEnabled())
        {
            // The explicit array form lets a caller pass both substitution arguments and a
            // Throwable, which the varargs overload cannot take as a separate parameter.
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.debug(ft.getMessage(), t);
        }
    }
    
    @Override
    public void info(String msg)
    {
        // Info follows the same pattern as debug, gated by isInfoEnabled.
        if (null != logger && isInfoEnabled())
        {
            logger.info(msg);
        }
    }
    
    @Override
    public void info(String msg, Throwable t)
    {
        if (null != logger && isInfoEnabled())
        {
            logger.info(msg, t);
        }
    }
    
    @Override
    public void info(String format, Object arg)
    {
        if (null != logger && isInfoEnabled())
        {
            // This uses the same single-anchor substitution as the debug form, and the result is
            // written at info level.
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.info(ft.getMessage());
        }
    }
    
    @Override
    public void info(String format, Object arg, Throwable t)
    {
        if (null != logger && isInfoEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.info(ft.getMessage(), t);
        }
    }
    
    @Override
    public void info(String format, Object arg1, Object arg2)
    {
        if (null != logger && isInfoEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.info(ft.getMessage());
        }
    }
    
    @Override
    public void info(String format, Object arg1, Object arg2, Throwable t)
    {
        if (null != logger && isInfoEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.info(ft.getMessage(), t);
        }
    }
    
    @Override
    public void info(String format, Object... arguments)
    {
        if (null != logger && isInfoEnabled())
        {
            // Array substitution works as in debug; the formatted text goes to DebugLog.info.
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.info(ft.getMessage());
        }
    }
    
    @Override
    public void info(String format, Object[] arguments, Throwable t)
    {
        if (null != logger && isInfoEnabled())
        {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.info(ft.getMessage(), t);
        }
    }
    
    @Override
    public void warn(String msg)
    {
        // Warn is gated by isWarnEnabled, with formatting deferred until that check passes.
        if (null != logger && isWarnEnabled())
        {
            logger.warn(msg);
        }
    }
    
    @Override
    public void warn(String msg, Throwable t)
    {
        if (null != logger && isWarnEnabled())
        {
            logger.warn(msg, t);
        }
    }
    
    @Override
    public void warn(String format, Object arg)
    {
        if (null != logger && isWarnEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.warn(ft.getMessage());
        }
    }
    
    @Override
    public void warn(String format, Object arg, Throwable t)
    {
        if (null != logger && isWarnEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.warn(ft.getMessage(), t);
        }
    }
    
    @Override
    public void warn(String format, Object arg1, Object arg2)
    {
        if (null != logger && isWarnEnabled())
        {
            // Fills two anchors, then writes the text at warn level.
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.warn(ft.getMessage());
        }
    }
    
    @Override
    public void warn(String format, Object arg1, Object arg2, Throwable t)
    {
        if (null != logger && isWarnEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.warn(ft.getMessage(), t);
        }
    }
    
    @Override
    public void warn(String format, Object... arguments)
    {
        if (null != logger && isWarnEnabled())
        {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.warn(ft.getMessage());
        }
    }
    
    @Override
    public void warn(String format, Object[] arguments, Throwable t)
    {
        if (null != logger && isWarnEnabled())
        {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.warn(ft.getMessage(), t);
        }
    }
    
    @Override
    public void error(String msg)
    {
        // Error is gated by isErrorEnabled; as with the other levels, a null logger skips both
        // formatting and output.
        if (null != logger && isErrorEnabled())
        {
            logger.error(msg);
        }
    }
    
    @Override
    public void error(String msg, Throwable t)
    {
        if (null != logger && isErrorEnabled())
        {
            // The Throwable is handed to DebugLog as its own parameter, alongside the message.
            logger.error(msg, t);
        }
    }
    
    
    @Override
    public void error(String format, Object arg)
    {
        if (null != logger && isErrorEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.error(ft.getMessage());
        }
    }
    
    @Override
    public void error(String format, Object arg, Throwable t)
    {
        if (null != logger && isErrorEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.error(ft.getMessage(), t);
        }
    }
    
    @Override
    public void error(String format, Object arg1, Object arg2)
    {
        if (null != logger && isErrorEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.error(ft.getMessage());
        }
    }
    
    @Override
    public void error(String format, Object arg1, Object arg2, Throwable t)
    {
        if (null != logger && isErrorEnabled())
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.error(ft.getMessage(), t);
        }
    }
    
    @Override
    public void error(String format, Object... arguments)
    {
        if (null != logger && isErrorEnabled())
        {
            // Array substitution works as for the other levels, and the text is written with
            // DebugLog.error.
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.error(ft.getMessage());
        }
    }
    
    @Override
    public void error(String format, Object[] arguments, Throwable t)
    {
        if (null != logger && isErrorEnabled())
        {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.error(ft.getMessage(), t);
        }
    }
    
    @Override
    public void fatal(String msg)
    {
        // Unlike the other levels, fatal checks only for a DebugLog and never calls
        // isFatalEnabled, so whenever a logger exists the text is passed to DebugLog.fatal.
        if (null != logger)
        {
            logger.fatal(msg);
        }
    }
    
    @Override
    public void fatal(String msg, Throwable t)
    {
        if (null != logger)
        {
            logger.fatal(msg, t);
        }
    }
    
    @Override
    public void fatal(String format, Object arg)
    {
        if (null != logger)
        {
            // Formatting runs on every fatal call that has a logger, because there is no level
            // check to skip it.
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.fatal(ft.getMessage());
        }
    }
    
    @Override
    public void fatal(String format, Object arg, Throwable t)
    {
        if (null != logger)
        {
            FormattingTuple ft = MessageFormatter.format(format, arg);
            logger.fatal(ft.getMessage(), t);
        }
    }
    
    @Override
    public void fatal(String format, Object arg1, Object arg2)
    {
        if (null != logger)
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.fatal(ft.getMessage());
        }
    }
    
    @Override
    public void fatal(String format, Object arg1, Object arg2, Throwable t)
    {
        if (null != logger)
        {
            FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
            logger.fatal(ft.getMessage(), t);
        }
    }
    
    
    @Override
    public void fatal(String format, Object... arguments)
    {
        if (null != logger)
        {
            // Array substitution runs without a level check here, then the text goes to
            // DebugLog.fatal.
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.fatal(ft.getMessage());
        }
    }
    
    @Override
    public void fatal(String format, Object[] arguments, Throwable t)
    {
        if (null != logger)
        {
            FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
            logger.fatal(ft.getMessage(), t);
        }
    }
    
    
    @Override
    public boolean isDebugEnabled()
    {
        // Each level query forwards to the DebugLog method whose name ends in Enable and reports
        // false when no logger was given; the logging methods above rely on that answer.
        if (null != logger)
        {
            return logger.isDebugEnable();
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean isErrorEnabled()
    {
        if (null != logger)
        {
            return logger.isErrorEnable();
        }
        else
        {
            return false; 
        }
    }
    
    @Override
    public boolean isFatalEnabled()
    {
        if (null != logger)
        {
            // isFatalEnabled is offered to callers but is not consulted by the fatal methods in
            // this class.
            return logger.isFatalEnable();
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean isInfoEnabled()
    {
        if (null != logger)
        {
            return logger.isInfoEnable();
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public boolean isWarnEnabled()
    {
        if (null != logger)
        {
            return logger.isWarnEnable();
        }
        else
        {
            return false;
        }
    }
    
}
