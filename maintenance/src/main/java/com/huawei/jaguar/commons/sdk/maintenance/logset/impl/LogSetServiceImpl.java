/*
 * Changes log4j logger levels at runtime for the categories a log type maps to. The change is
 * either temporary, undone by a timer, or persistent, written into the log4j XML file. init must
 * run first: it fills the static category list that both validation and category lookup read.
 * setLogLevel validates through the injected validator and picks categories through the first
 * filter that accepts the type. It then either schedules a reset after -t seconds (10 when neither
 * -t nor -f applies) or, with -f, sets the logger and rewrites the matching priority values in the
 * file. The static defaultLevels map holds what RESUME and reset tasks restore: the level before
 * the first timed change, or the level last persisted with -f.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset.impl;

import com.huawei.bme.commons.util.XmlUtil;
import com.huawei.bme.commons.util.debug.DebugLog;
import com.huawei.bme.commons.util.debug.InitLog4j;
import com.huawei.bme.commons.util.debug.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.logset.LogSetService;
import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;
import com.huawei.jaguar.commons.sdk.maintenance.logset.ParamValidateService;
import com.huawei.jaguar.commons.sdk.maintenance.logset.api.domain.LogSetRequest;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <Description>log set service implement <br></br>
 * 
 *  
 * @see com.huawei.jaguar.commons.sdk.maintenance.logset.LogSetService
 */
public class LogSetServiceImpl implements LogSetService {
    /**
     * Debug log. 
     */
    private static DebugLog debug = LogFactory.getDebugLog(LogSetServiceImpl.class);

    /**
     * default delay seconds
     */
    private static final long defaultDelaySeconds = 10;

    /**
     * all category. this category from config file.
     */
    private static List<String> allCategory = new ArrayList<String>(10);

    /**
     * default log levels. Used to restore log levels.
     */
    private static Map<String, Level> defaultLevels = new ConcurrentHashMap<String, Level>(10);

    /**
     * timers. 
     */
    private final Map<String, Timer> timers = new HashMap<String, Timer>(10);

    /**
     * log type filters.
     */
    private List<LogTypeFilter> filters = new ArrayList<LogTypeFilter>(10);

    /**
     * param validator.
     */
    private ParamValidateService paramValidateService;
    
    /**
     * Lock for writing the log4j file.
     */
    private final Object writeFileLock = new Object();
    
    /**
     * init configed category 
     */
    public void init() {
        // Without a log4j URL or parsed document the category list stays empty, and any request
        // carrying optional switches then fails validation.
        Document doc = getLog4jDoc();
        if (null == doc) {
            return;
        }
        NodeList nodes = doc.getElementsByTagName("category");
        if (null == nodes) {
            return;
        }
        int len = nodes.getLength();
        for (int i = 0; i < len; i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            String name = element.getAttribute("name");
            allCategory.add(name);
        }
    }

    /**
     * for cmd 
     * @param commandArgs 
     */
    public void processCommandArgs(final String commandArgs) {
        //do nothing
    }
    /**
     * set log level
     * @param req log set request
     */
    // CHECKSTYLE:OFF
    @Override
    public void setLogLevel(LogSetRequest req) {
        // Validation throws before any logger changes, and it may strip entries from optParam, so
        // the lookups below see the cleaned map.
        String logLevel = req.getLogLevel();
        String logType = req.getLogType();
        Map<String, String> optParam = req.getOptParam();
        // 验证参数的合法性
        paramValidateService.validate(logType, logLevel, optParam, allCategory);

        // 查找日志类型与目录的对应关系
        List<String> cates = getCategories(logType, optParam);

        changeLogStatus(cates, logLevel, optParam);
    }
    // CHECKSTYLE:ON
    private void changeLogStatus(List<String> cates, String logLevel, Map<String, String> optParam) {
        // 获取恢复日志级别的时间
        String time = getLastTime(optParam);
        // A time wins over -f because the validator already removed -f whenever -t was given. The
        // validator checks for digits only, so a digit string beyond the long range throws
        // NumberFormatException here.
        if (StringUtils.isNotEmpty(time)) {
            // 如果指定了时间，则执行该方法
            timeChangeLogStatus(cates, logLevel, Long.valueOf(time));
        } else {
            // With -f absent or "false", the change is still temporary and is undone after the
            // 10-second default.
            boolean isWriteFile = getIsWriteFile(optParam);
            if (isWriteFile) {
                // 修改文件
                persistChangeLogStatus(cates, logLevel);
            } else {
                // 如果没指定就默认为10秒
                timeChangeLogStatus(cates, logLevel, defaultDelaySeconds);
            }
        }
    }

    private void persistChangeLogStatus(List<String> cates, String logLevel) {
        // 持久化修改日志级别
        for (String c : cates) {
            Level l = null;
            Logger log = LogManager.getLogger(c);
            // RESUME only restores the in-memory level and never touches the file.
            if ("resume".equalsIgnoreCase(logLevel)) {
                l = defaultLevels.get(c);
                log.setLevel(l);
            } else {
                l = com.huawei.bme.commons.om.log.cbb.BMELevel.toLevel(logLevel, null);
                // The persisted level becomes the restore point, so a later timed change resets
                // back to it rather than to the startup level.
                defaultLevels.put(c, l);
                log.setLevel(l);
                // Serializes the read-modify-write of the XML file, since two categories changed
                // at once would otherwise overwrite each other's edits.
                synchronized (writeFileLock) {
                	persistentLog4jFile(logLevel, c); 
                }
            }

        }
    }

    private void persistentLog4jFile(String logLevel, String c) {
        // Re-reads the file on each call so edits made by earlier calls are kept.
        Document doc = getLog4jDoc();
        if (null == doc) {
            return;
        }
        NodeList nodes = doc.getElementsByTagName("category");
        if (null != nodes) {
            int len = nodes.getLength();
            for (int i = 0; i < len; i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element element = (Element) node;
                String name = element.getAttribute("name");
                if (c.equals(name)) {
                    // getElementsByTagName searches all descendants, so every priority element
                    // nested anywhere under the matching category is updated.
                    NodeList childNodes = element.getElementsByTagName("priority");
                    int childLen = childNodes.getLength();
                    modifyLogLevel(logLevel, childNodes, childLen);
                }
            }
        }
        // The URL's path is used as a file path, so the write only reaches the file when the log4j
        // URL points at a plain file.
        String log4jPath = getLog4jFilePath();
        try {
            FileUtils.write(new File(log4jPath), XmlUtil.DOM2String(doc), false);
        } catch (IOException e) {
            // The failure is only logged; the logger's in-memory level has already been changed.
            debug.error("can not find log4j.xml !");
        }
    }

    private void modifyLogLevel(String logLevel, NodeList childNodes, int childLen) {
        for (int j = 0; j < childLen; j++) {
            Node childNode = childNodes.item(j);
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childElement = (Element) childNode;
            // Example: "warn" is written as value="WARN".
            childElement.setAttribute("value", logLevel.toUpperCase(Locale.ROOT));
        }
    }


    // 根据入参是否将日志修改持久化到硬盘
    private boolean getIsWriteFile(Map<String, String> optParam) {
        // A non-empty -f is read before -F. Any value other than "false" (any case) counts as
        // true, though the validator only lets TRUE or FALSE through.
        if (MapUtils.isEmpty(optParam)) {
            return false;
        }
        String f = optParam.get("-f");
        if (StringUtils.isEmpty(f)) {
            f = optParam.get("-F");
        }
        if (StringUtils.isEmpty(f)) {
            return false;
        }
        if ("false".equalsIgnoreCase(f)) {
            return false;
        }
        return true;
    }

    private void timeChangeLogStatus(List<String> cates, String logLevel, long time) {
        // 对于每一个type设置一个时间，到执行时间的时候，就把对于type的所有的category都修改为默认值。
        for (String c : cates) {
            // Only the first timed change records the current level, so repeated changes still
            // reset to the level seen before the first one.
            if (!defaultLevels.containsKey(c)) {
                defaultLevels.put(c, LogManager.getLogger(c).getLevel());
            }
            Logger log = LogManager.getLogger(c);
            Level l = com.huawei.bme.commons.om.log.cbb.BMELevel.toLevel(logLevel, null);
            // RESUME restores the recorded level immediately, and a reset task is still scheduled
            // below.
            if ("resume".equalsIgnoreCase(logLevel)) {
                l = defaultLevels.get(c);
            }
            log.setLevel(l);
            // The HashMap is guarded by its own monitor. Cancelling the previous timer means only
            // the latest request for a category decides when it resets.
            synchronized (timers) {
                Timer timer = timers.get(c);
                if (timer != null) {
                    timer.cancel();
                }
                // A daemon timer does not keep the JVM alive; each category gets its own timer
                // thread.
                timer = new Timer(true);
                timers.put(c, timer);
                // Seconds become milliseconds: the default 10 gives a reset after 10000 ms.
                timer.schedule(new LogResetTask(c), time * 1000);
            }
        }
    }

    /**
     * <Description>reset log level task<br> 
     * <br> 
     */
    private final class LogResetTask extends TimerTask {
        /**
         * Name of the current log. 
         */
        private String name = null;

        /**
         * @param lName name of the log to reset
         */
        private LogResetTask(final String lName) {
            this.name = lName;
        }

        @Override
        public void run() {
            Logger logger = LogManager.getLogger(name);
            // A category with no recorded level is left as it is.
            if (defaultLevels.containsKey(name)) {
                Level level = defaultLevels.get(name);
                logger.setLevel(level);
            }
        }
    }

    // 获取通过-t指定的恢复时间，是一个整形的数字
    private String getLastTime(Map<String, String> optParam) {
        if (MapUtils.isEmpty(optParam)) {
            return null;
        }
        // A non-empty -t is read before -T.
        String t = optParam.get("-t");
        if (StringUtils.isEmpty(t)) {
            t = optParam.get("-T");
        }
        return t;
    }

    private List<String> getCategories(String logType, Map<String, String> optParam) {

        List<String> results = new ArrayList<String>(10);

        String speCate = getSpecialCategory(optParam);

        // Only the first filter that accepts the type is used. If none accepts it, the empty list
        // is returned and no logger changes.
        for (LogTypeFilter f : filters) {
            if (!f.accept(logType)) {
                continue;
            }
            if (StringUtils.isEmpty(speCate)) {
                results = f.getLog(allCategory);
            } else {
                results = f.getLog(speCate, allCategory);
            }
            break;
        }
        return results;
    }

    // 获取通过-c指定的特殊类目
    private String getSpecialCategory(Map<String, String> optParam) {
        if (MapUtils.isEmpty(optParam)) {
            return null;
        }
        String speCate = optParam.get("-c");
        if (StringUtils.isEmpty(speCate)) {
            speCate = optParam.get("-C");
        }
        return speCate;
    }

    /**
     * 获取log4j文档.
     * @return
     */
    private Document getLog4jDoc() {
        URL url = InitLog4j.getLog4jUrl();
        // The URL is resolved again on every call, so each read sees the current configuration
        // location.
        return null != url ? XmlUtil.getDocumentByUrl(url) : null;
    }
    
    private String getLog4jFilePath() {
        URL url = InitLog4j.getLog4jUrl();
        return null != url ? url.getPath() : null;
    }


    /**
     * log parm validate service
     * @param paramValidateService
     */
    public void setParamValidateService(ParamValidateService paramValidateService) {
        this.paramValidateService = paramValidateService;
    }

    /**
     *it is filter list 
     * @param filters
     */
    public void setFilters(List<LogTypeFilter> filters) {
        // Replaces the whole list; filter order decides which filter wins for a type.
        this.filters = filters;
    }

    /**
     * 根据日志类型，获取log4j配置文件中，该类型对应的所有category的日志级别
     * @param logtype
     * @return Map[category, loglevel]
     */
	@Override
	public Map<String, Level> getLogLevel(String logtype) {

		// A null map means no -c narrowing, and loggers without their own level report null.
		List<String> cates = getCategories(logtype, null);
		Map<String, Level> resultMap = new HashMap<String, Level>();
		for (String cate : cates) {
			Logger log = LogManager.getLogger(cate);
			Level logLevelResult = log.getLevel();
			resultMap.put(cate, logLevelResult);
		}
		return resultMap;
	}

}
