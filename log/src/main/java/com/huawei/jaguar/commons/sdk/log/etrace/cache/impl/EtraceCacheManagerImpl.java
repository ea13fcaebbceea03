/*
 * Keeps trace elements in one static concurrent map shared by the whole process, reached through a
 * singleton built when the class loads. Building that singleton starts a daemon timer whose task
 * walks the map, collects the keys whose element reports itself expired, and removes them after
 * the scan. put, remove and getAll act directly on the live map, so an entry stays until it
 * expires or is removed.
 */
package com.huawei.jaguar.commons.sdk.log.etrace.cache.impl;

import com.huawei.jaguar.commons.sdk.log.etrace.cache.EtraceCacheManager;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.domain.EtraceElement;
import com.huawei.jaguar.commons.sdk.log.etrace.cache.domain.EtraceKeyPattern;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class EtraceCacheManagerImpl implements EtraceCacheManager{
    private static final Logger logger = LoggerFactory.getLogger(EtraceCacheManagerImpl.class);
    
    /**
     * A concurrent map lets the timer thread scan entries while other threads put or remove them.
     */
    private static Map<EtraceKeyPattern,EtraceElement> map = new ConcurrentHashMap<EtraceKeyPattern, EtraceElement>(10);
    
    private static EtraceCacheManagerImpl cacheManager;
    
    static{
        cacheManager = new EtraceCacheManagerImpl();
    }
    
    private EtraceCacheManagerImpl() {
        Timer timer = new Timer(true);
        // First expiry check after two minutes, then every minute, on a daemon thread that does
        // not keep the JVM alive.
        timer.schedule(new Task(), 1000 * 60 * 2, 1000 * 60);
    }
    
    public static EtraceCacheManagerImpl getInstance(){
        return cacheManager;
    }
    public void put(EtraceKeyPattern key, EtraceElement value) {
        map.put(key,value);
    }

    public void remove(EtraceKeyPattern key){
        map.remove(key);
    }
    
    /**
     * Returns the live map, not a copy, so changes made through it reach the cache.
     */
    public Map<EtraceKeyPattern,EtraceElement> getAll() {
        return  map;
    }
    
    class Task extends TimerTask{
        public void run() {
            try {
                checkExpired();
            } catch (Exception e) {
                logger.error("Error happened when calling checkExpired");
            }
         }
    }
    
    private void checkExpired() throws Exception{
        Set<EtraceKeyPattern> keys = new HashSet<EtraceKeyPattern>();
        Map<EtraceKeyPattern,EtraceElement> map = cacheManager.getAll();
        if(map ==null ||map.size() <=0){
            return;
        }
        
        for(Entry<EtraceKeyPattern,EtraceElement> entity:map.entrySet()){
            
            EtraceElement element = entity.getValue();
            if(element !=null && element.isExpired()){
                keys.add(entity.getKey());
            }
            
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if(element != null){
                format.format(new Date(element.getCreateTime()));
            }
            
         
        }
        Iterator<EtraceKeyPattern> it =keys.iterator();
        while(it.hasNext()){
            cacheManager.remove(it.next());
        }
        
    }
    
}
