/*
 * Writes per-key Redis request counts to the REDIS_PERF_LOG log on every sixth call to log.
 * doCheck takes the current count map from RedisStatisticFacade, which puts an empty map in its
 * place, so each report covers counts since the previous report. Each line has the form
 * "key,requests,successes", and only the first maxrecord entries are written.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RedisKPIChecker  extends AStatisticsLogger
implements ApplicationContextAware  {

	private static final String FIELD_SEP = ",";
	/**
	 * Defaults to 0, which writes no lines; the counts are still taken from the facade and
	 * discarded.
	 */
	private int maxrecord;
	
	protected ApplicationContext applicationContext;
	
    private int redisIntervalIndex;
	
	private static final DebugLog REDISLOGGER = LogFactory.getDebugLog("REDIS_PERF_LOG");
	
	public RedisKPIChecker() {
		super();
	}

	/**
	 * Init statistics resources.
	 * 
	 */
	@Override
	public void init() {
		// Restarts the call counting, so the first report comes on the sixth call to log.
		redisIntervalIndex = 0;
	}

	/**
	 * Get the spring application context.
	 * 
	 * @param applicationContext - ApplicationContext		The spring application context.
	 * @throws BeansException
	 * 
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void log() {
		// Print once every sixth call; otherwise just count up to space out the output.
		if (redisIntervalIndex >= 5) {
			redisIntervalIndex = 0;
			// Calling doCheck resets the facade's counts, so a direct call also empties the data
			// for the next report.
			List<String> serviceInfos = doCheck();
			for (String serviceInfo : serviceInfos) {
				REDISLOGGER.info(serviceInfo);
			}
		} else
			redisIntervalIndex++;
	}
	
	@Override
	public List<String> doCheck() {
		return buildLogMsg();
	}

	/**
	 * The main implements method.
	 * 
	 * @return - List<String>							The log message string.
	 * 
	 */
	private List<String> buildLogMsg() {
		List<String> list = new ArrayList<String>();
		LinkedHashMap<Object, RedisCountItem> countItemMap = RedisStatisticFacade.INSTANCE
				.getRedisCountItemMap();
		int i = 0;
		for(Map.Entry<Object, RedisCountItem>entry:countItemMap.entrySet())
		{
			// i goes up for every entry, so the loop still visits the whole map but keeps only the
			// first maxrecord entries in the map's iteration order. For example, with maxrecord 2
			// and 5 entries, 2 lines are returned.
			if(i++<maxrecord){
				RedisCountItem item = entry.getValue();
				Object key = item.getKey();
				AtomicLong totalReq = item.getRequestNum();
				AtomicLong successReq = item.getSuccessResponseNum();
				StringBuffer buffer = new StringBuffer();
				buffer.append(key).append(FIELD_SEP).append(totalReq.get()).append(FIELD_SEP).append(successReq.get());
				// For example, key get with 10 requests and 9 successes gives "get,10,9".
				list.add(buffer+"");
			}
		}
		return list;
	}

	public int getMaxrecord() {
		return maxrecord;
	}

	public void setMaxrecord(int maxrecord) {
		this.maxrecord = maxrecord;
	}
}
