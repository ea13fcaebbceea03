package com.huawei.jaguar.commons.sdk.maintenance.dsf;

import java.util.Map;

/**
 * Maps a thrown exception to string error fields; getParserClass returns a Throwable instance, not
 * a Class.
 */
public interface IErrorCodeParser {
	
    /**
    * get the exception this parser handles
    */
    Throwable getParserClass();
	
    /**
     * get the error info
     *  when app throw a business exception, the parser get errorCode, resultCodeType and Info.
     *  @param throwable
    * */
	Map<String, String> getErrorInfo(Throwable throwable);
	
}
