/*
 * Writes alarms as single pipe-separated lines to the Runtime@ALARMLOG log, enriched with static
 * data loaded once from classpath resources matching *alarmStaticInfo.csv. A static initializer
 * records the host's IPv4 address and fills alarmInfos, mapping each alarm ID to the second, third
 * and fourth CSV columns. Every sendAlarm overload builds or receives an AlarmParam and ends in
 * sendAlarm(AlarmParam), which fills a blank module name from the instance default, validates
 * through preSend and only then formats and logs the line. The static map is filled before any
 * instance exists and is only read afterwards.
 */
package com.huawei.jaguar.commons.sdk.log.alarm.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.log.alarm.Alarm;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmKind;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmParam;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class AlarmImpl implements Alarm {
    
    /**
     * The classpath*: prefix searches every classpath root, jars included, and the leading *
     * matches any file name prefix, so several CSV files can be loaded.
     */
    private static final String ALARM_RESOURCE_FILE = "classpath*:*alarmStaticInfo.csv";

    private static final DebugLog DEBUGGER = LogFactory.getDebugLog(AlarmImpl.class);

    /**
     * Alarm lines go to this named log at info level, apart from the class's own diagnostics in
     * DEBUGGER.
     */
    private static final DebugLog ALARMLOG = LogFactory.getDebugLog("Runtime@ALARMLOG");

    /**
     * Separator between fields of the logged alarm line; field values are appended as they are,
     * without escaping.
     */
    private static final String FIELD_SEP = "|";

    /**
     * Module name used whenever the caller's AlarmParam has a null or blank one.
     */
    private String defaultModuleName = null;
    
    /**
     * Stays null if the host lookup fails, in which case the logged line shows null in the address
     * field.
     */
    private static String localAddress;
    
    /**
     * Alarm ID mapped to (left, middle, right) holding CSV columns two, three and four; sendAlarm
     * writes middle first and left fourth.
     */
    private static Map<Long, Triple<String,String,String>> alarmInfos = new HashMap<Long, Triple<String,String,String>>();

    static {
        if(localAddress==null) {
            try {
                // Resolves the local host name and keeps its address text; on failure the error is
                // logged and loading of the CSV data still goes on.
                localAddress = Inet4Address.getLocalHost().getHostAddress();
                DEBUGGER.debug("localAdrress is "+localAddress);
            } catch (UnknownHostException e) {
                DEBUGGER.error("faild to get localAddress", e);
            }
        }
        try {
            DEBUGGER.debug("begin to load alarmStaticInfo.csv from conf/");
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(
                    AlarmImpl.class.getClassLoader());
            //从classpath的jar包中获取指定正则规则的文件
            Resource[] resources;
            // When two files define the same ID, the file read later wins because HashMap.put
            // overwrites the earlier entry.
            resources = resolver.getResources(ALARM_RESOURCE_FILE);
            // Each file is read as a stream, so files inside jars load too. An exception from any
            // resource ends this loop, so later files are not read. Entries already loaded stay in
            // alarmInfos.
            for (int i = 0; i < resources.length; i++) {
                readAlarmInfo(resources[i]);
            }
        } catch (FileNotFoundException e) {
            DEBUGGER.error(e.getMessage(),e);
        } catch (IOException e) {
            DEBUGGER.error(e.getMessage(),e);
        }
    }
    
    /**
     * Reads one CSV resource line by line and adds every line with a numeric first column and at
     * least four columns to alarmInfos; read errors propagate to the static initializer.
     */
    private static void readAlarmInfo(Resource resource) throws IOException {
        BufferedReader scanner = null;
        try {
            // No charset is given, so the platform default charset decodes the file.
            scanner = new BufferedReader(new InputStreamReader(resource.getInputStream()));
            String nextLine = "";
            while((nextLine = scanner.readLine())!=null) {
                // Blank or whitespace-only lines are skipped before splitting.
                if(nextLine.trim().isEmpty())
                    continue;
                // split drops trailing empty strings, so a line such as 7,a,b, yields three parts
                // and fails the length check; columns beyond the fourth are ignored.
                String[] split = nextLine.split("\\,");
                // A header line whose first column is not numeric is skipped. isNumber also
                // accepts decimals, and toLong returns 0 for text it cannot parse as a long, so
                // 1.5 is stored under ID 0, which preSend's positive-ID rule never lets through.
                if(split!=null && split.length >= 4 && NumberUtils.isNumber(split[0])) {
                    alarmInfos.put(NumberUtils.toLong(split[0]), Triple.of(split[1], split[2], split[3]));
                }
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if(scanner != null) {
                // Closing the reader also closes the resource stream; any error during close is
                // swallowed.
                IOUtils.closeQuietly(scanner); 
            }
        }
    }


    /**
     * Instances are normally created once per module by AlarmFactory; the name given here becomes
     * the fallback module name.
     */
    public AlarmImpl(String moduleName) {

        this.defaultModuleName = moduleName;

    }

    @Override
    public void sendAlarm(long alarmID, AlarmKind alarmKind, String locationInfo) {

        DEBUGGER.debug("sendAlarm id is " + alarmID);
        sendAlarm(defaultModuleName, alarmID, alarmKind, locationInfo);
    }

    @Override
    public void sendAlarm(String moduleName, long alarmID, AlarmKind alarmKind, String locationInfo) {
        // No additional info is set, so that field stays the empty string in the logged line.
        AlarmParam alarmParam = new AlarmParam();
        alarmParam.setModuleName(moduleName);
        alarmParam.setAlarmID(alarmID);
        alarmParam.setAlarmKind(alarmKind);
        alarmParam.setLocationInfo(locationInfo);

        sendAlarm(alarmParam);
    }

    @Override
    public void sendAlarm(String moduleName, long alarmID, AlarmKind alarmKind, String locationInfo,
            Map<String, String> addtionalInfo) {
        AlarmParam alarmParam = new AlarmParam();
        alarmParam.setModuleName(moduleName);
        alarmParam.setAlarmID(alarmID);
        alarmParam.setAlarmKind(alarmKind);
        alarmParam.setLocationInfo(locationInfo);
        // A null map leaves additionalInfo as the empty string.
        if (null != addtionalInfo) {
            StringBuffer additionalInfo = new StringBuffer();
            Set<String> keySet = addtionalInfo.keySet();
            int i = 0;
            // Entries are joined as key=value with ", " in the map's iteration order, e.g. {a=1,
            // b=2} gives a=1, b=2; the counter i only suppresses the separator before the first
            // entry.
            for (String key : keySet) {
                if (i > 0) {
                    additionalInfo.append(", ");
                }
                additionalInfo.append(key + "=" + addtionalInfo.get(key));
                i++;
            }
            alarmParam.setAdditionalInfo(additionalInfo.toString());
        }
        this.sendAlarm(alarmParam);

    }

    @Override
    public void sendAlarm(AlarmParam alarmParam) {
        // A null parameter is logged and dropped, nothing is written to the alarm log.
        if (alarmParam == null) {
            DEBUGGER.error("AlarmParam cannot be null");
            return;
        }
        String moduleName = alarmParam.getModuleName();
        // This changes the caller's AlarmParam in place, so the preSend module check fails only
        // when the default name is blank too.
        if (moduleName == null || moduleName.trim().length() == 0) {
            alarmParam.setModuleName(this.defaultModuleName);
        }

        // An invalid parameter is logged with its toString output and nothing is written to the
        // alarm log.
        if (!this.preSend(alarmParam)) { // 参数检查
            if (DEBUGGER.isErrorEnable())
                DEBUGGER.error("Failed to sendAlarm. Cause:invalid paramters. AlarmParam:" + alarmParam);
            return;
        }
        
        StringBuffer buffer = new StringBuffer();
        // get cannot return null here because preSend has already confirmed the ID is a key of
        // alarmInfos.
        buffer.append(alarmInfos.get(alarmParam.getAlarmID()).getMiddle()).append(FIELD_SEP);
        buffer.append(AlarmImpl.localAddress).append(FIELD_SEP);
        buffer.append(alarmParam.getAlarmID()).append(FIELD_SEP);
        buffer.append(alarmInfos.get(alarmParam.getAlarmID()).getLeft()).append(FIELD_SEP);
        // Kind code is ordinal plus one: FAULT 1, RESUME 2, EVENT 3.
        buffer.append(alarmParam.getAlarmKind().ordinal() + 1).append(FIELD_SEP);
        buffer.append(alarmParam.getAdditionalInfo()).append(FIELD_SEP);
        buffer.append(alarmParam.getLocationInfo()).append(FIELD_SEP);
        buffer.append(alarmParam.getExtention());

        ALARMLOG.info(buffer.toString());

    }

    /**
     * 
     * check参数
     * 
     * @param alarmParam
     * @return
     */
    private boolean preSend(AlarmParam alarmParam) {
        // Rules are tested in order and only the first failure is logged: kind present, ID above
        // zero, module name and location non-blank, ID defined in alarmInfos.
        boolean success = true;
        // 1> alarm kind not null
        if (null == alarmParam.getAlarmKind()) {
            DEBUGGER.error("AlarmKind cannot be null");
            success = false;
        }

        // 2> alarm ID positive
        else if (alarmParam.getAlarmID() <= 0) {
            DEBUGGER.error("The alarmID must be positive (>0).");
            success = false;
        }
        else if(assertStringNull(alarmParam.getModuleName()) || assertStringNull(alarmParam.getLocationInfo())) {
            DEBUGGER.error("Either moduleName or locationInfo is null or empty.");
            success = false;
        }
        else if(!alarmInfos.containsKey(alarmParam.getAlarmID())) {
            DEBUGGER.error("AlarmID not defined.");
            success = false;
        }
        return success;
    }

    /**
     * True for null, empty or whitespace-only text, e.g. "  " gives true.
     */
    private boolean assertStringNull(String str) {

        return (null == str || str.trim().length() == 0);
    }

}
