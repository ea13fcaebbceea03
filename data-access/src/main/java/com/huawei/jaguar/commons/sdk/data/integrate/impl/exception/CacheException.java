package com.huawei.jaguar.commons.sdk.data.integrate.impl.exception;

/**
 * ClassName:CacheException <br/>
 * Function: cache异常. <br/>
 * Reason：cache异常. <br/>
 */
public class CacheException extends RuntimeException
{
    private static final long serialVersionUID = -6358996462671804495L;

    /**
     * 异常描述.
     */
    private String errorDesc;

    /**
     * 构好函数.
     * 
     * @param errorDesc
     *            异常描述.
     */
    public CacheException(String errorDesc)
    {
        this.errorDesc = errorDesc;
    }

    /**
     * 构造方法.
     * 
     * @param errorDesc
     *            异常描述.
     * @param throwable
     *            需要收集异常信息的异常.
     */
    public CacheException(String errorDesc, Throwable throwable)
    {
        this(errorDesc);
        // throwable is kept as the cause, and its stack trace, if there is one, is copied.
        initCause(throwable);
        if (null != throwable)
        {
            this.setStackTrace(throwable.getStackTrace());
        }
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public String getMessage()
    {
        StringBuilder retStr = new StringBuilder();
        retStr.append("errorDesc:");

        // The prefix is always kept, so a null errorDesc yields just "errorDesc:".
        if (null != errorDesc)
        {
            retStr.append(errorDesc);
        }

        return retStr.toString();
    }

    /**
     * getErrorDesc 获取errorDesc字段.
     * 
     * @return errorDesc
     */
    public String getErrorDesc()
    {
        return errorDesc;
    }

    /**
     * setErrorDesc 设置errorDesc字段.
     * 
     * @param errorDesc
     *            errorDesc
     */
    public void setErrorDesc(String errorDesc)
    {
        this.errorDesc = errorDesc;
    }
}
