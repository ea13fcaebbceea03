/*
 * Reports performance data by writing comma-separated lines to a log category. When the class
 * loads, every classpath resource whose name ends in perfStaticInfo.csv is read into a shared
 * static map keyed by measUnit. Each row names the value keys to emit and the logger category to
 * use. sendPerfomance looks up the row for a measUnit, takes the named values from the caller's
 * map in row order and logs them as one line at info level.
 */
package com.huawei.jaguar.commons.sdk.log.perf.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.log.perf.PerfomanceService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Performance logs implementation
 *
 */
public class PerfomanceByLogImpl implements PerfomanceService {
    
    private static final String PERF_RESOURCE_FILE = "classpath*:*perfStaticInfo.csv";
    private static final DebugLog DEBUGGER = LogFactory.getDebugLog(PerfomanceByLogImpl.class);
    /**
     * Keyed by the first CSV column. A later row or file with the same key replaces the earlier
     * entry.
     */
    private static final Map<String,MeasInfo> measInfoMap = new HashMap<String, MeasInfo>(15);
    private static final String FIELD_SEP = ",";
  
    // load all perfStaticInfo.csv files found on the classpath
    static {
        try {
            DEBUGGER.debug("begin to load perfStaticInfo.csv from conf/");
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(
                    PerfomanceByLogImpl.class.getClassLoader());
            // classpath*: collects matches from every classpath root. If this lookup throws, no
            // file is loaded and the map stays empty, so every later send logs a missing measInfo.
            Resource[] resources = resolver.getResources(PERF_RESOURCE_FILE);
            for (int i = 0; i < resources.length; i++) {
                // Each match is read as a stream, so files inside jars load too.
                readPerfInfo(resources[i]);
            }
        } catch (FileNotFoundException e) {
            DEBUGGER.error("perfStaticInfo.csv is not found,plz check it", e);
        } catch (IOException e) {
            DEBUGGER.error("read perfStaticInfo.csv failed", e);
        }
    }
    
    /**
     * 上报性能信息
     * @param measUnit 待上报的measUnit
     * @param values 站点信息
     */
    @Override
    public void sendPerfomance(String measUnit,Map<String, String> values) {
        if (DEBUGGER.isDebugEnable()) {
            DEBUGGER.debug("Start sendPerfomance,the measUnit is:" + measUnit);
        }
        if (StringUtils.isBlank(measUnit)) {
            DEBUGGER.error("the measUnit cannot be null,plz check !");
            return;
        }        
        MeasInfo measInfo = measInfoMap.get(measUnit);
        if (null == measInfo) {
            DEBUGGER.error("the measInfo cannot be null,plz check !");
            return;
        }
        List<String> measObjects = measInfo.getMeasObjects();
        List<String> measObjectTypes = measInfo.getMeasObjectType();
        String logCategoryName = measInfo.getLogAppender();
        
        // The logger is fetched by the row's fourth column on every call. That text is not
        // trimmed, so any spaces become part of the category name.
        DebugLog PERFLOG = LogFactory.getDebugLog(logCategoryName);
        

        StringBuffer sb = new StringBuffer();
        if(CollectionUtils.isEmpty(measObjectTypes)){
            DEBUGGER.error("the measObjects or measObjectTypes cannot be null,plz check !");
            return;
        }
        // Object values come first, then type values, each in row order. A key missing from values
        // is written as the text null, and values itself must not be null.
        if(CollectionUtils.isNotEmpty(measObjects)){
            for(String measObject : measObjects){
                sb.append(values.get(measObject));
                sb.append(FIELD_SEP);
            }
        }

        for(String measObjectType : measObjectTypes){ 
            sb.append(values.get(measObjectType));
            sb.append(FIELD_SEP);
        }
        // measObjectTypes is not empty here, so at least one separator was appended, and the
        // substring drops the last one. Example: row unitA,host|site,cpu,perfLog with host=h1,
        // site=s1, cpu=50 logs h1,s1,50 to the category perfLog.
        PERFLOG.info(sb.substring(0, sb.length()- FIELD_SEP.length()));
    }
    
    /**
     * 读取静态信息
     *
     * @param resource resource
     */
    private static void readPerfInfo(Resource resource) {
        BufferedReader scanner = null;
        InputStreamReader fileReader = null;
        // Errors are caught inside this method, so an unreadable file is logged and skipped, and
        // the static block moves on to the next resource.
        try {
            fileReader = new InputStreamReader(resource.getInputStream());
            scanner = new BufferedReader(fileReader);
            String nextLine = "";
            while ((nextLine = scanner.readLine()) != null) {
                if(nextLine.trim().isEmpty()){
                    continue;
                }
                // Columns are measUnit, optional measObjects, measObjectTypes and log category.
                // Rows with fewer than four columns are skipped, and extra columns are ignored.
                String[] split = nextLine.split("\\" + FIELD_SEP);
                if (split == null || split.length < 4) {
                    continue;
                }                    
                MeasInfo measInfo = new MeasInfo();  
                
                if(StringUtils.isNotBlank(split[1])){
                    measInfo.setMeasObjects(Arrays.asList(stringToArray(split[1])));
                }
                measInfo.setMeasObjectType(Arrays.asList(stringToArray(split[2])));
                measInfo.setLogAppender(split[3]);
                
                measInfoMap.put(split[0], measInfo);           
                

           }
        } catch (FileNotFoundException e) {
            DEBUGGER.error("cannot find csv file", e);
        } catch (IOException e) {
            DEBUGGER.error("read perfStaticInfo.csv failed", e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (scanner != null) {
                try {
                    scanner.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    /*
     *字符串转为数组
     */
    private static String[] stringToArray(String src){
        // Splits on a literal pipe: host|site gives host and site, and a value without a pipe
        // becomes a one-element array.
        String regex = "|";
        if(src.contains(regex)){
            return src.split("\\"+regex);
        }else{
            return new String[]{src};
        }
    }
}
