/*
 * Checks a log-set request before any logger is touched, failing with Spring's
 * IllegalArgumentException on the first broken rule. Type and level are upper-cased and must fully
 * match the alternation patterns, which setters can replace. Optional switches are checked only
 * when the map is non-empty, in order: category, time, write-file flag, then a hook for
 * subclasses. These checks also edit the caller's map: blank switches are removed, and -f/-F are
 * dropped when a time is given, which steers the setting service onto the timed path.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;
import com.huawei.jaguar.commons.sdk.maintenance.logset.ParamValidateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * <Description>param validate <br></br>
 * 
 *  
 * @see com.huawei.jaguar.commons.sdk.maintenance.logset.impl.LogSetServiceImpl
 */
public class ParamValidateServiceImpl implements ParamValidateService {

    /**
     * Pattern.matches needs the whole string to match, so "RUNX" fails while "run" passes after
     * upper-casing.
     */
    private String logTypePattern = "ALL|DEBUG|RUN|INTERFACE|RUNTIME|SECURITY|OPERATION|STATE|TRACELINK|ASYNCTRACELINK|ETRACE";

    private String logLevelPattern = "OFF|CRITICAL|ERROR|WARN|INFO|DEBUG|RESUME";

    private String isWriteFilePattern = "FALSE|TRUE";

    private List<LogTypeFilter> filters = new ArrayList<LogTypeFilter>(10);

    /**
     * param to validate.
     * @param logType log type
     * @param logLevel log level, focus on validator
     */
    @Override
    public void validate(String logType, String logLevel, Map<String, String> optParam, List<String> allCategory) {
        Assert.hasText(logType, "logType can not be empty!");
        String upLogType = logType.toUpperCase(Locale.ROOT);
        Assert.isTrue(Pattern.matches(logTypePattern, upLogType));

        Assert.hasText(logLevel, "logLevel can not be empty!");
        String upLogLevel = logLevel.toUpperCase(Locale.ROOT);
        Assert.isTrue(Pattern.matches(logLevelPattern, upLogLevel));

        validateOptParam(logType, optParam, allCategory);
    }

    private void validateOptParam(String logType, Map<String, String> optParam, List<String> allCategory) {
        if (MapUtils.isEmpty(optParam)) {
            return;
        }

        validateCategory(logType, optParam, allCategory);

        validateTime(optParam);

        validateWriteFile(optParam);

        validateOtherAttr(optParam);
    }

    private void validateCategory(String logType, Map<String, String> optParam, List<String> allCategory) {
        // 查看是否部署是否支持改变日志状态
        Assert.notEmpty(allCategory, "configed catefory is empty, don't support change log level!");

        String cate = optParam.get("-c");
        if (StringUtils.isEmpty(cate)) {
            cate = optParam.get("-C");
        }
        if (StringUtils.isEmpty(cate)) {
            // Blank entries are removed so later readers treat the switch as absent.
            optParam.remove("-c");
            optParam.remove("-C");
            return;
        }

        // Every accepting filter rewrites the name in turn, unlike the service's lookup, which
        // stops at the first match.
        cate = processCategory(logType, cate);

        for (String entry : allCategory) {
            // This is a prefix match: a category "com.a" passes if "com.a.b" is configured.
            if (entry.startsWith(cate)) {
                return;
            }
        }

        Assert.isTrue(false, "can not find the category :" + cate + " in config log.xml");
    }

    private String processCategory(String logType, String cate) {

        for (LogTypeFilter f : filters) {
            if (f.accept(logType)) {
                cate = f.getLogCategory(cate);
            }
        }
        return cate;
    }

    private void validateTime(Map<String, String> optParam) {
        String time = optParam.get("-t");
        if (StringUtils.isEmpty(time)) {
            time = optParam.get("-T");
        }
        if (StringUtils.isEmpty(time)) {
            optParam.remove("-t");
            optParam.remove("-T");
            return;
        } else {
            // 如果-t,和-f都有，就把-f删除
            optParam.remove("-f");
            // -t wins over -f, so the request is never persisted.
            optParam.remove("-F");
        }
        // 时间不能为非整数
        if (!NumberUtils.isDigits(time)) {
            Assert.isTrue(false, " the time must be integer, but it is : " + time);
        }
    }

    private void validateWriteFile(Map<String, String> optParam) {
        String isWriteFile = optParam.get("-f");
        if (StringUtils.isEmpty(isWriteFile)) {
            isWriteFile = optParam.get("-F");
        }
        if (StringUtils.isEmpty(isWriteFile)) {
            optParam.remove("-f");
            optParam.remove("-F");
            return;
        }
        // This value is upper-cased with the default locale, unlike type and level; "true" becomes
        // "TRUE".
        String upIsWriteFile = isWriteFile.toUpperCase(Locale.getDefault());
        Assert.isTrue(Pattern.matches(isWriteFilePattern, upIsWriteFile));
    }

    /**
     * Does nothing here; subclasses may override it to check further switches.
     */
    protected void validateOtherAttr(Map<String, String> optParam) {
        // other opt param
    }

    public void setLogTypePattern(String logTypePattern) {
        this.logTypePattern = logTypePattern;
    }

    public void setLogLevelPattern(String logLevelPattern) {
        this.logLevelPattern = logLevelPattern;
    }

    public void setIsWriteFilePattern(String isWriteFilePattern) {
        this.isWriteFilePattern = isWriteFilePattern;
    }

    /**
     *it is filter list 
     * @param filters
     */
    public void setFilters(List<LogTypeFilter> filters) {
        this.filters = filters;
    }

}
