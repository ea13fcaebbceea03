// Stand-in for the RPC framework's exception, written from the project's calls; not vendor code.
package com.huawei.openas.dsf.context;

public class DSFException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final String exceptionCode;

    public DSFException(String exceptionCode, String message)
    {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public String getExceptionCode()
    {
        return exceptionCode;
    }
}
