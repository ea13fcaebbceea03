/*
 * Unchecked exception that carries a string error code and an optional description, with an
 * optional cause. Because it extends RuntimeException, callers need not declare it, and the code
 * and description stay changeable through setters after construction.
 */
package com.huawei.jaguar.license.server.api.exception;

public class LicenseServerException extends RuntimeException
{
    private static final long serialVersionUID = 3846835523477563633L;
    
    private String errorCode;
    
    private String errorDesc;
    
    /**
     * Leaves errorDesc null, and getMessage also returns null because super() is given no message.
     */
    public LicenseServerException(String errorCode)
    {
        super();
        this.errorCode = errorCode;
    }
    
    public LicenseServerException(String errorCode, String errorDesc)
    {
        super();
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }
    
    public LicenseServerException(String errorCode, String errorDesc, Throwable cause)
    {
        super(cause);
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }
    
    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public String getErrorDesc()
    {
        return errorDesc;
    }
    
    public void setErrorDesc(String errorDesc)
    {
        this.errorDesc = errorDesc;
    }
    
    public String getErrorCode()
    {
        return this.errorCode;
    }
    
    /**
     * Prints only the code and description, and leaves out the cause and the inherited message.
     */
    public String toString()
    {
        return "LicenseServerException [errorCode=" + errorCode
                + ", errorDesc=" + errorDesc + "].";
    }
    
}
