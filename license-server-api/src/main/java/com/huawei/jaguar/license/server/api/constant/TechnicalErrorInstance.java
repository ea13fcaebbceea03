/*
 * Classifies error codes as technical ("2") or not ("1") through one eagerly built singleton and a
 * lookup map.
 */
package com.huawei.jaguar.license.server.api.constant;

import java.util.HashMap;
import java.util.Map;

public class TechnicalErrorInstance
{
    public static final String RESULTCODE_TYPE_OF_TECHNICAL_ERROR = "2";
    public static final String RESULTCODE_TYPE_OF_NO_TECHNICAL_ERROR = "1";

    /**
     * Static fields initialize in declaration order, so this map must stay above instance.
     * Otherwise the constructor would put entries into a null map and throw.
     */
    private static Map<String, String> technicalErrorMap = new HashMap<String, String>(4);

    private static TechnicalErrorInstance instance = new TechnicalErrorInstance();

    private TechnicalErrorInstance()
    {
        technicalErrorMap.put(ErrorCode.UNKNOWN_ERROR, RESULTCODE_TYPE_OF_TECHNICAL_ERROR);
        technicalErrorMap.put(ErrorCode.ZK_CONNECT_FAILED, RESULTCODE_TYPE_OF_TECHNICAL_ERROR);
    }

    public static synchronized TechnicalErrorInstance getInstance()
    {
        return instance;
    }

    /**
     * Returns "2" for UNKNOWN_ERROR or ZK_CONNECT_FAILED and "1" for anything else, such as
     * LICENSE_EXPIRED or null.
     */
    public String getTechnicalError(String errorCode)
    {
        if (technicalErrorMap.containsKey(errorCode))
        {
            return technicalErrorMap.get(errorCode);
        }
        // 默认为非技术错误
        else
        {
            return RESULTCODE_TYPE_OF_NO_TECHNICAL_ERROR;
        }
        
    }

}
