/*
 * Logging facade with five levels (debug, info, warn, error, fatal), each offering the same eight
 * overloads: message only, with a Throwable, with one or two arguments, with either of those plus
 * a Throwable, with varargs, and with an argument array plus a Throwable. Five boolean queries
 * report whether each level is enabled. Instances are obtained through LogService or LogFactory.
 */
package com.huawei.jaguar.commons.sdk.log;

public interface Logger {
    
    
    public void debug(String message);

    /**
     * When the second argument's static type is Throwable, Java picks this overload over
     * debug(String, Object), so a throwable meant as a plain argument has to be cast to Object.
     */
    public void debug(String message, Throwable t);

    public void debug(String message, Object message1);

    public void debug(String message, Object message1, Throwable t);

    public void debug(String message, Object message1, Object message2);

    public void debug(String message, Object message1, Object message2, Throwable t);

    public void debug(String message, Object... messages);

    /**
     * A call passing an Object[] and then a Throwable binds here, as the most specific fixed-arity
     * match, rather than to the varargs form.
     */
    public void debug(String message, Object[] messages, Throwable t);
    

    public void info(String message);

    public void info(String message, Throwable t);

    public void info(String message, Object message1);

    public void info(String message, Object message1, Throwable t);

    public void info(String message, Object message1, Object message2);

    public void info(String message, Object message1, Object message2, Throwable t);

    public void info(String message, Object... messages);

    public void info(String message, Object[] messages, Throwable t);
    

    public void warn(String message);

    public void warn(String message, Throwable t);

    public void warn(String message, Object message1);

    public void warn(String message, Object message1, Throwable t);

    public void warn(String message, Object message1, Object message2);

    public void warn(String message, Object message1, Object message2, Throwable t);

    public void warn(String message, Object... messages);

    public void warn(String message, Object[] messages, Throwable t);
    

    public void error(String message);

    public void error(String message, Throwable t);

    public void error(String message, Object message1);

    public void error(String message, Object message1, Throwable t);

    public void error(String message, Object message1, Object message2);

    public void error(String message, Object message1, Object message2, Throwable t);

    public void error(String message, Object... messages);

    public void error(String message, Object[] messages, Throwable t);
    

    public void fatal(String message);

    public void fatal(String message, Throwable t);

    public void fatal(String message, Object message1);

    public void fatal(String message, Object message1, Throwable t);

    public void fatal(String message, Object message1, Object message2);

    public void fatal(String message, Object message1, Object message2, Throwable t);

    public void fatal(String message, Object... messages);

    public void fatal(String message, Object[] messages, Throwable t);
    
    
    /**
     * These queries let a caller test a level before building costly message arguments.
     */
    public boolean isDebugEnabled();
    
    public boolean isInfoEnabled();
    
    public boolean isErrorEnabled();
    
    public boolean isWarnEnabled();
    
    public boolean isFatalEnabled();
    
}
