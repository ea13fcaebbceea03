/*
 * Turns connection-pool statistics into KPI log lines. init loads the Redis and Oracle
 * monitor-service beans from the Spring context into two static maps, so every instance shares
 * them and a later init replaces them for all. log is called repeatedly, and every sixth call runs
 * doCheck. doCheck asks each service for its pool responses and formats one comma-separated line
 * per pool. Each line is written to the CONNECTIONPOOL_PERF_LOG logger. setApplicationContext must
 * run before init.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.ConnectionPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.IOracleConnectionPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.IRedisConnectionPoolMonitorService;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.connectionpool.OracleConnPoolMonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 
 * 连接池监控（KPI）日志实现类 
 */
public class ConnectionPoolKPICheckerLogger extends AStatisticsLogger implements ApplicationContextAware {

	private static final String FIELD_SEP = ",";
	
	/**
	 * Used only by init, so it must be set before init runs.
	 */
	protected ApplicationContext applicationContext;
	
	//每调用5次 log() 后在下一次输出一次记录
	private int kpiIntervalIndex;
	
	/**
	 * Receives only the report lines; init diagnostics go to the slf4j logger below.
	 */
	private static final DebugLog KPILOGGER = LogFactory.getDebugLog("CONNECTIONPOOL_PERF_LOG");
	
	private static final Logger logger = LoggerFactory
			.getLogger(ConnectionPoolKPICheckerLogger.class);
	
	//需要监控的RedisConnectionPool
    private static Map<String, IRedisConnectionPoolMonitorService> redisConnPoolMService = new HashMap<String, IRedisConnectionPoolMonitorService>(10);
	
	//需要监控的OracleConnectionPool
    private static Map<String, IOracleConnectionPoolMonitorService> oracleConnPoolMService = new HashMap<String, IOracleConnectionPoolMonitorService>(10);

	
	/**
	 * Both maps are replaced by whatever the context returns. The warning fires only when neither
	 * kind of pool service is defined; one kind alone is enough.
	 */
	public void init() {
		// Resetting here means the first report after init is written on the sixth log call.
		kpiIntervalIndex = 0;
  	    try {
 	    		// Each map is keyed by bean name. If the Redis lookup succeeds and the Oracle
 	    		// lookup throws, the Redis map is already replaced while the Oracle map keeps its
 	    		// earlier content.
 	    		redisConnPoolMService = applicationContext.getBeansOfType(IRedisConnectionPoolMonitorService.class);
 	    		oracleConnPoolMService = applicationContext.getBeansOfType(IOracleConnectionPoolMonitorService.class);
 	    		
 	    		if(MapUtils.isEmpty(redisConnPoolMService) && MapUtils.isEmpty(oracleConnPoolMService)) {
 	    			logger.warn("No IConnectionPoolMonitorService defined in spring factory. Check the configrations.");
 	    		}
 		    
		    } catch (BeansException e1) {
		    	logger.error("IConnectionPoolMonitorService found failed when spring factory use 'getBeansOfType' : " + IRedisConnectionPoolMonitorService.class +","+IOracleConnectionPoolMonitorService.class, e1);
		    } catch (Exception e) {
		    	logger.error("Other exception when init ServerSocketListener", e);
		    }
	  }

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	/**
	 * Calls 1 to 5 only raise the counter to 5. Call 6 writes the report and resets it, so one
	 * report goes out every sixth call.
	 */
	@Override
	public void log() {
		if(kpiIntervalIndex >= 5) {
			kpiIntervalIndex = 0;
			// The list holds all Redis lines first and then all Oracle lines, each written as its
			// own log entry.
			for (String serviceInfo : doCheck()) {
				KPILOGGER.info(serviceInfo);
			}
		} else {
			kpiIntervalIndex++;
		}
	}

	/**
	 * Public entry that returns the formatted lines without writing them or touching the call
	 * counter.
	 */
	@Override
	public List<String> doCheck() {
		return buildLogMsg();
	}

	/**
	 * 构造KPI统计日志
	 */
	private List<String> buildLogMsg() {
		List<String> list = new ArrayList<String>();
		
		/*****************************带有连接池对象的Redis连接池构造监控日志信息开始*****************************/
		List<ConnectionPoolMonitorResponse> redisConnPoolList =  new ArrayList<ConnectionPoolMonitorResponse>(10);
		// Responses from all Redis services are merged into one list before formatting. A service
		// that returns a null or empty list adds nothing.
		if(MapUtils.isNotEmpty(redisConnPoolMService))
		{
			for(IRedisConnectionPoolMonitorService service : redisConnPoolMService.values())
			{
				List<ConnectionPoolMonitorResponse> tmp = service.getConnPoolMonitorResponse();
				if(CollectionUtils.isNotEmpty(tmp))
				{
					redisConnPoolList.addAll(tmp);
				}
			}
		}
		
		if(CollectionUtils.isNotEmpty(redisConnPoolList))
		{
			for(ConnectionPoolMonitorResponse rsp:redisConnPoolList)
			{
				// A null response yields no line instead of a NullPointerException.
				if(null == rsp)
				{
					continue;
				}
				StringBuilder builder = new StringBuilder();
				
				// Field order is name, maxTotal, maxIdle, minIdle, currentActive, currentIdle,
				// currentWait. String concatenation turns a null getter value into the text
				// "null".
				builder.append(rsp.getConnectionPoolName()+ FIELD_SEP);
				builder.append(rsp.getMaxTotal()+  FIELD_SEP);
				builder.append(rsp.getMaxIdle()+  FIELD_SEP);
				builder.append(rsp.getMinIdle()+  FIELD_SEP);
				builder.append(rsp.getCurrentActive()+  FIELD_SEP);
				builder.append(rsp.getCurrentIdle()+  FIELD_SEP);
				builder.append(rsp.getCurrentWait()+  FIELD_SEP);
				// The extra separator is what the trim below removes. A Redis line therefore ends
				// with an empty field, e.g. "p1,8,8,0,2,3,0,".
				builder.append(FIELD_SEP);
		
				// lastIndexOf finds the final separator, and substring drops only that one
				// character.
				list.add(builder.substring(0, builder.lastIndexOf(FIELD_SEP)) + "");
			}
		}
		/*****************************带有连接池对象的Redis连接池构造监控日志信息结束*****************************/
		
		/*****************************oracle 连接池构造监控日志信息开始*****************************/
		
		List<OracleConnPoolMonitorResponse> oracleConPoolList =  new ArrayList<OracleConnPoolMonitorResponse>(10);
		if(MapUtils.isNotEmpty(oracleConnPoolMService))
		{
			for(IOracleConnectionPoolMonitorService service : oracleConnPoolMService.values())
			{
				// Oracle services are queried through their own method, and their results are
				// merged the same way as Redis.
				List<OracleConnPoolMonitorResponse> tmp = service.getOracleConnPoolMonitorResponse();
				if(CollectionUtils.isNotEmpty(tmp))
				{
					oracleConPoolList.addAll(tmp);
				}
			}
		}
		
		if(CollectionUtils.isNotEmpty(oracleConPoolList))
		{
			for(OracleConnPoolMonitorResponse rsp:oracleConPoolList)
			{
				if(null == rsp)
				{
					continue;
				}
				StringBuilder builder = new StringBuilder();
				
				builder.append(rsp.getConnectionPoolName()+ FIELD_SEP);
				// Oracle lines report maxActive where Redis lines report maxTotal. They end with
				// maxWait instead of currentWait, so the two line kinds differ in both columns and
				// layout.
				builder.append(rsp.getMaxActive()+  FIELD_SEP);
				builder.append(rsp.getMaxIdle()+  FIELD_SEP);
				builder.append(rsp.getMinIdle()+  FIELD_SEP);
				builder.append(rsp.getCurrentActive()+  FIELD_SEP);
				builder.append(rsp.getCurrentIdle()+  FIELD_SEP);		
				// Here the extra separator falls before maxWait and the trim removes the one after
				// it. This gives an empty field before the last value, e.g.
				// "o1,20,10,2,5,5,,3000".
				builder.append(FIELD_SEP);
				builder.append(rsp.getMaxWait()+  FIELD_SEP);
				// Only the separator after maxWait is cut, e.g. "o1,20,10,2,5,5,,3000," becomes
				// "o1,20,10,2,5,5,,3000".
				list.add( builder.substring(0, builder.lastIndexOf(FIELD_SEP)) + "");
			}
		}
		/*****************************oracle 连接池构造监控日志信息结束*****************************/
		
		
		return list;
	}
}
