/*
 * Collects per-service performance figures in an enum singleton. The add methods and setDelayTimes
 * create or reuse one SDPServiceCountItem per service name, updating its counters, delay sum,
 * minimum, maximum and delay buckets. addTPSNum counts requests per second in a separate map, and
 * the session methods keep a running concurrent-session count. A reporter drains the data through
 * getSDPServiceCountItemMap, which swaps in an empty map, or per service through
 * getSDPServiceCountItem and getSDPServiceTPSMap, which remove entries. Session counts live in a
 * map that is never swapped or cleared, so they survive these resets.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SDP性能统计的工具门面,用枚举实现单例.
 * 
 */
public enum SDPStatisticFacade
{
    INSTANCE; // 单例枚举类

    /**
     * serviceMap.
     */
    private transient ConcurrentMap<String, SDPServiceCountItem> serviceCountItemMap = new ConcurrentHashMap<String, SDPServiceCountItem>();

    /**
     * 并发会话数.用该属性避免reset后丢失数据.
     */
    private final transient ConcurrentMap<String, AtomicLong> serviceCurSessionMap = new ConcurrentHashMap<String, AtomicLong>();

    /**
     * serviceTPSMap.
     */
    private final transient ConcurrentMap<String, ConcurrentMap<String, AtomicLong>> serviceTPSMap = new ConcurrentHashMap<String, ConcurrentMap<String, AtomicLong>>();
    
    /**
     * 增加服务的请求数量.
     * 
     * @param serviceName
     *            服务名称
     */
    public void addTPSNum(String serviceName)
    {
        Date nowDate = new Date();
        // SimpleDateFormat is not thread-safe, so one is made per call; the yyMMddHHmmss key has
        // one-second resolution, so all calls for a service within the same second increment the
        // same counter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String timeKey = dateFormat.format(nowDate);

        /* START:从THIS中获取服务的统计实体,没有则新建 */
        // computeIfAbsent stores a new map or counter only when none exists, so concurrent first
        // calls share one.
        this.serviceTPSMap.computeIfAbsent(serviceName, k -> new ConcurrentHashMap<String, AtomicLong>())
            .computeIfAbsent(timeKey, k -> new AtomicLong()).incrementAndGet();
        /* END:完成 */
    }

    /**
     * 当前并发会话数减少1.
     * 
     * @param serviceName
     *            服务名称
     */
    public void decrementCurSessionNum(String serviceName)
    {
        AtomicLong curSessionNum = new AtomicLong();
        // putIfAbsent keeps an existing counter, so only the first call for a service stores the
        // new one; the counter starts at 0 and goes negative if decrements outnumber increments.
        this.serviceCurSessionMap.putIfAbsent(serviceName, curSessionNum);
        this.serviceCurSessionMap.get(serviceName).decrementAndGet();
    }

    /**
     * 当前并发会话数添加1.
     * 
     * @param serviceName
     *            服务名称
     */
    public void incrementCurSessionNum(String serviceName)
    {
        AtomicLong curSessionNum = new AtomicLong();
        this.serviceCurSessionMap.putIfAbsent(serviceName, curSessionNum);
        // Same pattern as the decrement; this counter object is the one attached to the item
        // returned by getSDPServiceCountItem.
        this.serviceCurSessionMap.get(serviceName).incrementAndGet();
    }
    
    /**
     * 累计技术类结束的服务事务数量加1.
     * 
     * @param serviceName
     *          服务名称到.
     */
    public void addTotalTecFailed(String serviceName)
    {
        // computeIfAbsent returns whichever item ended up stored, not necessarily the one created
        // here, from the one map it read. The same pattern is used by the other add methods below.
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getTotalTecFailed().incrementAndGet();
        
    }
    
    /**
     * 非技术类结束的服务事务数量加1.
     * 
     * @param serviceName
     *          服务名称到.
     */
    public void addTotalNonTecFailed(String serviceName)
    {
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getTotalNonTecFailed().incrementAndGet();
    }
    
    /**
     * 增加请求数量.
     * 
     * @param serviceName
     *            服务名称到
     */
    public void addRequestNum(String serviceName)
    {
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getRequestNum().incrementAndGet();

    }
    
    
    /**
     * 增加接收的Response数量(含超时).
     * 
     * @param serviceName
     *            服务名称到
     */
    public void addRspNum(String serviceName)
    {
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getResponseNum().incrementAndGet();

    }
    
    /**
     * 增加成功响应的数量.
     * 
     * @param serviceName
     *            服务名称
     */
    public void addSuccessfulRspNum(String serviceName)
    {
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getSuccessResponseNum().incrementAndGet();
    }

    /**
     * 增加失败响应的数量.
     * 
     * @param serviceName
     *            服务名称
     */
    public void addFailedRspNum(String serviceName)
    {
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getFailRequestNum().incrementAndGet();
    }

    /**
     * 添加丢弃的请求数量.
     * 
     * @param serviceName
     *            服务名称
     */
    public void addDiscardedRspNum(String serviceName)
    {
        this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem())
            .getDiscardedRequestNum().incrementAndGet();
    }

    /**
     * 设置请求延迟时间.
     * 
     * @param serviceName
     *            服务名称
     * @param timeDelay
     *            请求延迟时间
     */
    public void setTimeDelay(String serviceName, long timeDelay)
    {
        SDPServiceCountItem serviceCountItem =
            this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem());
        synchronized (serviceCountItem)
        {
            // Adds to the running sum; when no item existed, computeIfAbsent above stored the new
            // one.
            timeDelay = serviceCountItem.getDelayTime() + timeDelay;
            serviceCountItem.setDelayTime(timeDelay);
        }
    }
    
    /**
     * 对延迟时间的计算.求最大延迟时间,最小延迟时间,统计不同区间段的延迟数
     * 
     * @param serviceName
     *            服务名称
     *            
     * @param timeDelay
     *            请求延迟时间
     */
    public void setDelayTimes(String serviceName, long timeDelay)
    {
    	// Each step looks up the item and locks it separately, so the four updates are not one
    	// atomic unit; another thread can see the new maximum before the sum changes.
    	maxTimeDelay(serviceName, timeDelay);
        minTimeDelay(serviceName, timeDelay);
        setTimeDelay(serviceName, timeDelay);
        setTimeDelayMap(serviceName, timeDelay);
    }
    

	/**
     * 对延迟时间的计算.求最大延迟时间.
     * 
     * @param serviceName
     *            服务名称
     *            
     * @param timeDelay
     *            请求延迟时间
     */
    private void maxTimeDelay(String serviceName, long timeDelay)
    {
        SDPServiceCountItem serviceCountItem =
            this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem());
        synchronized (serviceCountItem)
        {
            long maxDelayTime = serviceCountItem.getMaxDelayTime();
            // Keeps the larger value, e.g. a stored 300 and a new 450 give 450; since the field
            // starts at 0, negative delays never become the maximum.
            maxDelayTime = (timeDelay > maxDelayTime) ? timeDelay : maxDelayTime;
            serviceCountItem.setMaxDelayTime(maxDelayTime);
        }
    }
    
	/**
     * 对延迟时间的计算.求最小延迟时间
     * 
     * @param serviceName
     *            服务名称
     *            
     * @param timeDelay
     *            请求延迟时间
     */
    private void minTimeDelay(String serviceName, long timeDelay)
    {
        SDPServiceCountItem serviceCountItem =
            this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem());
        synchronized (serviceCountItem)
        {
            long minDelayTime = serviceCountItem.getMinDelayTime();
            // 0 stands for no minimum yet, so the first delay is taken as it is: e.g. 120 then 80
            // leaves 80, and 80 then 120 keeps 80. A recorded delay of 0 is replaced by the next
            // one.
            if (minDelayTime == 0L)
            {
            	minDelayTime = timeDelay;
            }
            else
            {
            	minDelayTime = (minDelayTime > timeDelay) ? timeDelay :minDelayTime;
            }
            
            serviceCountItem.setMinDelayTime(minDelayTime);
        }
    }
    
    /**
     * 统计不同区间段的时延.
     * 
     * @param serviceName
     *            服务名称
     *            
     * @param timeDelay
     *            请求延迟时间
     */
    private void setTimeDelayMap(String serviceName, long timeDelay)
    {
        SDPServiceCountItem serviceCountItem =
            this.serviceCountItemMap.computeIfAbsent(serviceName, k -> new SDPServiceCountItem());
        synchronized (serviceCountItem)
        {

            ConcurrentMap<String, AtomicLong> delaytimeMap = serviceCountItem.getDelaytimeMap();
                      
            // Buckets by delay value: above 0 and below 500 goes to 0.5; below 1000, 2000 and 5000
            // go to 1, 2 and 5; the rest go to 5+. For example, 750 lands in 1, and zero or
            // negative delays fail the first test and also land in 1.
            if((timeDelay > 0) && (timeDelay < 500))
            {
            	AtomicLong num = getAtomicFromMap(delaytimeMap, "0.5");
            	num.incrementAndGet();
            	// The put stores the counter in case getAtomicFromMap returned a fresh one; the
            	// item lock keeps two updates for one service from racing on the same bucket.
            	delaytimeMap.put("0.5", num);
            }
            else if (timeDelay < 1000)
            {
            	AtomicLong num = getAtomicFromMap(delaytimeMap, "1");
            	num.incrementAndGet();
            	delaytimeMap.put("1", num);
            }
            else if (timeDelay < 2000)
            {
            	AtomicLong num = getAtomicFromMap(delaytimeMap, "2");
            	num.incrementAndGet();
            	delaytimeMap.put("2", num);
            }
            else if (timeDelay < 5000)
            {
            	AtomicLong num = getAtomicFromMap(delaytimeMap, "5");
            	num.incrementAndGet();
            	delaytimeMap.put("5", num);
            }
            else
            {
            	AtomicLong num = getAtomicFromMap(delaytimeMap, "5+");
            	num.incrementAndGet();
            	delaytimeMap.put("5+", num);
            }
            
            serviceCountItem.setDelaytimeMap(delaytimeMap);
        }
    }
    
    /**
     * 从map中获取AtomicLong.
     * 
     * @param delaytimeMap delaytimeMap延时MAP.
     * 
     * @param key key.
     * @return
     */
    public static AtomicLong getAtomicFromMap(final ConcurrentMap<String, AtomicLong> delaytimeMap,final String key)
    {
    	// Returns the stored counter for the key or, when absent, a new zero counter that is not
    	// put into the map; callers must store it themselves.
    	AtomicLong num = new AtomicLong();
        if (delaytimeMap.containsKey(key))
        {
            num = delaytimeMap.get(key);
        }
        return num;
    }

    /**
     * 重置用.
     * 
     * @return
     */
    public ConcurrentMap<String, SDPServiceCountItem> getSDPServiceCountItemMap()
    {
        // Swaps in an empty map and returns the filled one, so counting restarts from zero; the
        // returned items keep their own curSessionNum, which only getSDPServiceCountItem replaces
        // with the live session counter.
        ConcurrentMap<String,SDPServiceCountItem> concurrentMap = new ConcurrentHashMap<String,SDPServiceCountItem>();
        ConcurrentMap<String,SDPServiceCountItem> previousMap = this.serviceCountItemMap;
        this.serviceCountItemMap = concurrentMap;
        return previousMap;
    }

    /**
     * 获取服务计数对象.
     * 
     * @param serviceName
     *            serviceName
     * @return SDP服务计数对象
     */
    public SDPServiceCountItem getSDPServiceCountItem(String serviceName)
    {
        AtomicLong curSessionNum = new AtomicLong();
        SDPServiceCountItem sct = this.serviceCountItemMap.get(serviceName);
        // putIfAbsent returns the counter already stored, or null after storing the new one;
        // either way curSessionNum ends up as the single shared counter for the service.
        AtomicLong existingSessionNum = this.serviceCurSessionMap.putIfAbsent(serviceName, curSessionNum);
        if (null != existingSessionNum)
        {
            curSessionNum = existingSessionNum;
        }
        // Removing the item means the next add starts a fresh item for this service; when none
        // existed, the method returns null but still registers a session counter.
        this.serviceCountItemMap.remove(serviceName);
        if (null != sct)
        {
            // The item gets the live counter object, so its value keeps following later increments
            // and decrements.
            sct.setCurSessionNum(curSessionNum);
        }
        return sct;
    }

    /**
     * 获取TPSMap.
     * 
     * @param serviceName
     *            serviceName
     * @return TPSMap
     */
    public ConcurrentMap<String, AtomicLong> getSDPServiceTPSMap(String serviceName)
    {
        // Hands over and removes the per-second counts, so the next addTPSNum starts an empty map;
        // returns null when nothing was counted.
        return this.serviceTPSMap.remove(serviceName);
    }

    /**
     * 获取所有服务KEY.
     * 
     * @return ServiceKey集合
     */
    public Set<String> getSDPServiceKeys()
    {
        // A live view of the keys of the map current at call time; after getSDPServiceCountItemMap
        // swaps maps, it stops tracking new services.
        return this.serviceCountItemMap.keySet();
    }
}
