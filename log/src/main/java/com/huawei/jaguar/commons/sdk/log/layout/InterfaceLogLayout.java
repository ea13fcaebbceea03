/*
 * Builds interface log lines entirely from MDC entries rather than from the event message. The
 * columns are time, level, FLAG, interface type and name, source, destination, unique and
 * transaction IDs, return code and RETURNINFO, each followed by |. The appendInfo entry is a
 * comma-separated key=value list; FLAG and RETURNINFO are lifted out of it into their own columns,
 * and whatever remains is printed as a map after them. When a message entry is present and not
 * blank, a second line, Content = ..., follows.
 */
package com.huawei.jaguar.commons.sdk.log.layout;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class InterfaceLogLayout extends Layout
{
    
    private static final String MSG_SEP = "|";
    
    private static final String FIELD_SEP = ",";
    
    private static final String SIGN_EQUAL = "=";
    
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * 可选字段枚举
     */
    public interface OptionalField
    {
        /**
         * SPID
         */
        public static final String SPID = "SPID";
        
        /**
         * 业务ID
         */
        public static final String SERVICEID = "SERVICEID/CONTENTID";
        
        /**
         * 设备逻辑ID
         */
        public static final String DEVICELOGICID = "DEVICELOGICID";
        
        /**
         * 用户号码
         */
        public static final String MSISDN = "MSISDN";
        
        /**
         * 本地时间
         */
        public static final String LOCALTIME = "LOCALTIME";
        
        /**
         * 内容
         */
        public static final String DETAIL = "Detail";
        
        /**
         * 执行时间
         */
        public static final String COSTTIME = "CostTime";
        
        /**
         * 平台错误码
         */
        public static final String INNERCODE = "InnerCode";
        
        /**
         * 渠道ID
         */
        public static final String CHANNELID = "ChannelId";
        
        /**
         * 标志
         */
        public static final String FLAG = "FLAG";
        
        
        /**
         * 返回信息
         */
        public static final String RETURNINFO = "RETURNINFO";
    }
    
    private String timePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    
    private DateTimeZone timeZone;
    
    public InterfaceLogLayout()
    {
        super();
        
        String localTimeZone = System.getProperty("local.timezone");
        
        TimeZone tz = StringUtils.isEmpty(localTimeZone) ? TimeZone.getDefault()
                : TimeZone.getTimeZone(localTimeZone);
        
        timeZone = DateTimeZone.forTimeZone(tz);  
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String format(LoggingEvent event)
    {
        return formatInterfaceLog(event);
    }
    
    /**
     * 根据LoggingEvent和输出文件字段格式化接口信息
     * 
     * @param event
     *            LoggingEvent
     * @return String
     */
    private String formatInterfaceLog(LoggingEvent event)
    {
        // The appendInfo MDC value must be a String or absent; the cast fails for any other type.
        String info = (String) event.getMDC("appendInfo");
        Map<String, String> appendInfo = parseAppendInfo(info);
        StringBuilder msg = new StringBuilder();
        
        msg.append(DateTime.now(timeZone).toString(timePattern) + MSG_SEP);
        // The level is read from the MDC, not from the event's own level; a missing MDC key prints
        // as null, as does every other absent column here.
        msg.append(event.getMDC("level") + MSG_SEP);
        
        // Append removes FLAG and RETURNINFO from the map, so the map dump below shows only the
        // remaining keys.
        append(msg, appendInfo, OptionalField.FLAG);
        msg.append(event.getMDC("interfaceType") + MSG_SEP);
        msg.append(event.getMDC("interfaceName") + MSG_SEP);
        msg.append(event.getMDC("source") + MSG_SEP);
        msg.append(event.getMDC("dest") + MSG_SEP);
        msg.append(event.getMDC("uniqueID") + MSG_SEP);
        msg.append(event.getMDC("transID") + MSG_SEP);
        msg.append(event.getMDC("returnCode") + MSG_SEP);
        
        append(msg, appendInfo, OptionalField.RETURNINFO);
        
        // HashMap.toString prints the leftovers, such as {SPID=7, MSISDN=123}, in no defined
        // order, or {} when nothing remains.
        msg.append(appendInfo + MSG_SEP);
        
        msg.append(LINE_SEP);
        String msgContent = (String) event.getMDC("message");
        if (StringUtils.isNotBlank(msgContent))
        {
            msg.append("Content = " + msgContent + LINE_SEP);
        }        
  
        return msg.toString();
    }
    
    /**
     * 按照半角逗号分隔解析接口可选字段
     * 
     * @param info
     *            接口日志,包含可选字段信息
     * @return Map返回日记扩展字段的HashMap
     */
    private static Map<String, String> parseAppendInfo(String info)
    {
        Map<String, String> appendInfo = new HashMap<String, String>(0);
        if (StringUtils.isBlank(info))
        {
            return appendInfo;
        }
        
        // For example, "FLAG=1, RETURNINFO=ok,SPID=a=b,junk" maps FLAG to 1, RETURNINFO to ok and
        // SPID to a=b; junk has no = and is dropped. Keys are trimmed but values are not, and a
        // repeated key keeps its last value.
        String[] infoList = info.split(FIELD_SEP);
        String[] pair = null;
        for (String item : infoList)
        {
            if (item.contains(SIGN_EQUAL))
            {
                pair = item.split(SIGN_EQUAL);
                // Taking the value with substringAfter rather than pair[1] keeps any further =
                // signs and gives an empty value for an item such as k=.
                appendInfo.put(StringUtils.trim(pair[0]), StringUtils.substringAfter(item, pair[0] + SIGN_EQUAL));
            }
        }
        return appendInfo;
    }
    
    private void append(StringBuilder sb, Map<String, String> appendInfo, String optionalField)
    {
        // The separator is appended even when the field is missing, so the column count stays
        // fixed: a line with no FLAG reads level||interfaceType.
        if (appendInfo.containsKey(optionalField))
        {
            sb.append(appendInfo.get(optionalField));
            appendInfo.remove(optionalField);
        }
        sb.append(MSG_SEP);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean ignoresThrowable()
    {
        // This layout does not write the throwable, so returning true lets log4j appenders write
        // the stack trace after the formatted line.
        return true;
    }
    
    /**
     * There is nothing to initialize, because the time zone is already resolved in the
     * constructor.
     */
    @Override
    public void activateOptions()
    {
        // does nothing
    }
    
}
