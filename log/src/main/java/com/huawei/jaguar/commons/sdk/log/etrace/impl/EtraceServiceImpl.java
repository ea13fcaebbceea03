/*
 * Turns console commands into cached trace elements and decides per thread whether tracing is on.
 * processCommandArgs splits a command, builds an element from its -c and -t options and puts it in
 * the shared cache. startEtrace resets the current thread's flag and sets it only when a cached
 * pattern matches one of the given keywords. isNeedTrace reads that flag and stopEtrace clears it,
 * so all three calls must come from the same thread.
 */
package com.huawei.jaguar.commons.sdk.log.etrace.impl;

import com.huawei.jaguar.commons.sdk.log.etrace.EtraceService;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.EtraceCacheManager;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.domain.EtraceElement;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.domain.EtraceKeyPattern;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.impl.EtraceCacheManagerImpl;

import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

@Deprecated
public class EtraceServiceImpl implements EtraceService{
    private static final Logger logger = LoggerFactory.getLogger(EtraceServiceImpl.class);
    /**
     * Each thread sees only its own flag; a thread that never called startEtrace or stopEtrace
     * holds null.
     */
    private static ThreadLocal<Boolean> threadLocal = new ThreadLocal<Boolean>();
    
    private final EtraceCacheManager cacheManager;
    
    private static EtraceServiceImpl instance;
    
    static{
        instance = new EtraceServiceImpl();
    }
    
    private EtraceServiceImpl(){
        cacheManager =EtraceCacheManagerImpl.getInstance();
    }
    
    
    public static EtraceServiceImpl getInstance(){
        return instance;
    }
    
    public  void processCommandArgs(String commandArgs, PrintWriter pw) {
        logger.info("commandArgs:" +commandArgs);
        if (StringUtils.isNotEmpty(commandArgs)) {
            // The bar is escaped because split takes a regex: -c|order|-t|60 gives four tokens.
            String[] args = commandArgs.split("\\|"); 
            EtraceElement element = null;
            try {
                element = parseInputParam(args);
            } catch (UnknownHostException e) {
                logger.info("processCommandArgs exception");
            }
            if (null != element) {         
                cacheManager.put(element.getKey(), element);
            }
        }

        // The success reply is sent even when parsing yields no element or throws.
        writeSuccessMsg(pw);
    }
    
    private void writeSuccessMsg(PrintWriter pw) {
        StringBuilder rspSb = new StringBuilder();
        rspSb.append("Operation Success ! eof|EXIT\n");
        pw.println(rspSb.toString());
        pw.flush();
    }
    
    /**
     * Parses "-c keyword" and "-t seconds" option pairs into a trace element.
     */
    private EtraceElement parseInputParam(String[] args)
            throws UnknownHostException {

        // Reads tokens in pairs while a value still follows the key: with five tokens optLen is 3,
        // so the pairs at 0 and 2 are read and the last token is ignored; a repeated key keeps its
        // last value.
        int optLen = args.length - 2;
        int i = 0;
        String keyword = null;
        // Used when -t is missing or its value is not all digits; the -c|order|-t|60 example
        // instead gives 60, passed on as 60000.
        int traceTime = 1800;

        while (optLen - i >= 0) {
            String key = args[i];
            String value = args[i + 1];
            if ("-c".equalsIgnoreCase(key.trim())) {
                keyword = value.trim();
            }
            if ("-t".equalsIgnoreCase(key.trim())
                    && NumberUtils.isDigits(value)) {
                traceTime = Integer.valueOf(value.trim());
            }
            i = i + 2;
        }

        if(!StringUtils.isEmpty(keyword)){
            return new EtraceElement(new  EtraceKeyPattern(keyword),traceTime * 1000);
        }
        
        return null;
    }
    
    @Override
    public void startEtrace(String... keywords) {
         
        // A null array returns before stopEtrace, so the thread's flag keeps its previous value.
        if (null == keywords) {
            return;
        }
        
        startEtrace(Arrays.asList(keywords));
    }
    
    public void startEtrace(List<String> keywords) {
        logger.info("keywords:"+keywords);
        // Cleared first so a pooled thread does not carry a TRUE left from an earlier request;
        // empty keywords or an empty cache leave the flag FALSE.
        stopEtrace();
        
        if (CollectionUtils.isEmpty(keywords)) {
            return;
        }

        Map<EtraceKeyPattern, EtraceElement> map = cacheManager.getAll();
        if (CollectionUtils.isEmpty(map)) {
            return;
        }

        for (EtraceKeyPattern pattern : map.keySet()) {
            for (String keyword : keywords) {
                logger.info("keyword:"+keyword);
                logger.info(pattern.isMacher(keyword)+"");
                if (pattern.isMacher(keyword) ) {
                    threadLocal.set(Boolean.TRUE);
                    return;
                }
            }
        }
        
    }
    
    @Override
    public boolean isNeedTrace() {
        // Identity comparison works because only the Boolean.TRUE and Boolean.FALSE constants are
        // stored; an unset null reads as false.
        return threadLocal.get() == Boolean.TRUE;
    }
    
    @Override
    public void stopEtrace(){
        threadLocal.set(Boolean.FALSE);
    }

}
