/*
 * Collects every IErrorCodeParser bean from the Spring context into a static map keyed by bean
 * name, which getErrorCodeParserMap exposes to callers.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.dsf.IErrorCodeParser;
import com.huawei.jaguar.commons.sdk.utils.context.ApplicationContextUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;

public class LoadErrorCodeParser {
    /**
     * 统计信息记录日志
     */
    private static final DebugLog logger = LogFactory.getDebugLog("DEP_STATISTIC_LOG");


    /**
     * 错误码解析器
     */
    private static Map<String, IErrorCodeParser> errorCodeParserMap =  new HashMap<String,IErrorCodeParser>();


    /**
     * Returns the live map, not a copy; it is empty until init runs, and init replaces it rather
     * than updating it.
     */
    public static Map<String, IErrorCodeParser> getErrorCodeParserMap() {
        return errorCodeParserMap;
    }

    public void init() {
        try {
            // On any exception the map assigned earlier stays in place and only an error is
            // logged, so lookups keep working against the old or empty map.
            errorCodeParserMap = ApplicationContextUtil.getApplicationContext()
                    .getBeansOfType(IErrorCodeParser.class);
            if (errorCodeParserMap.isEmpty()) {
                logger.warn("No IErrorCodeParser-Bean defined in spring factory. Check the configrations.");
            }
        } catch (BeansException e) {
            logger.error(
                    "IErrorCodeParser-Bean found failed when spring factory use 'getBeansOfType' : "
                            + IErrorCodeParser.class, e);
        } catch (Exception e) {
            logger.error("Other exception when init IErrorCodeParser-Bean", e);
        }
    }
}
