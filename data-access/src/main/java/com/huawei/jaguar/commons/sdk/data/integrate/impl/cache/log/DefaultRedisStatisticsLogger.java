/*
 * Looks up every Spring bean of the class named by REDIS_POOL_CLASS and reads the commons-pool
 * object held inside each one. It does this by reflection, reading the internalPool field of the
 * Jedis Pool base class. Each object is stored under its bean name in a static map, so every
 * instance shares it. init needs the application context, so setApplicationContext must run first.
 * doCheck later reports the idle count of each stored pool. Errors for a single pool or for the
 * lookup are logged and never thrown.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import redis.clients.util.Pool;

/**
 * Log the redis statistics infos. 
 * 
 */
@Deprecated
public class DefaultRedisStatisticsLogger  extends AStatisticsLogger
implements ApplicationContextAware {

	public static final String REDIS_POOL_CLASS = "redis.clients.jedis.JedisPool";
	
	public static final String REDIS_POOL_FIELD = "internalPool";
	
	/**
	 * Bean name to internal pool; filled only by invokePool and read by doCheck.
	 */
	private static Map<String, GenericObjectPool<?>> redisPools = new HashMap<String, GenericObjectPool<?>>(8);

    private static final DebugLog logger = LogFactory.getDebugLog("DEP_STATISTIC_LOG");
	
	/**
	 * The application context
	 */
	protected ApplicationContext applicationContext;
	/**
	 * The constructor method
	 */
	public DefaultRedisStatisticsLogger() {
		super();
	}
	/* (non-Javadoc)
	 * @see com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger#init()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		try {
			// The class is loaded by name, so a missing Jedis class ends up in the
			// ClassNotFoundException branch. The raw cast treats each bean as a Pool.
			Map<String, Pool<?>> redisPoolBeans = (Map) applicationContext.getBeansOfType(Class.forName(REDIS_POOL_CLASS));
			if(null != redisPoolBeans && !redisPoolBeans.isEmpty()){
				for (Map.Entry<String, Pool<?>> poolBean : redisPoolBeans.entrySet()) {
					String poolName = poolBean.getKey();
					Pool<?> pool = poolBean.getValue();
					try{
						// Each pool is wrapped on its own, so one pool whose field cannot be read
						// does not stop the others from being registered.
						invokePool(poolName,pool);
					}catch(Exception e){
						logger.error("init Jedis pool ["+poolName+"] failed.",e);
					}
				}
			}else{
				logger.warn("No redis pool-bean defined in spring factory. Check the configrations.");
			}
		} catch (BeansException e) {
			// Ignore
			logger.error("Redis pool-class found failed when spring factory use 'getBeansOfType' : "+REDIS_POOL_CLASS,e);
		} catch (ClassNotFoundException e) {
			// Ignore
			logger.error("Redis pool-class is not found in jvm : "+REDIS_POOL_CLASS,e);
		}catch (Exception e) {
			// Ignore
			logger.error("Other exception when init redis-pool-beans",e);
		}
	}

	@Override
	public List<String> doCheck() {
		// Always returns exactly one string. For example, pools a with 3 idle and b with 0 idle
		// give "Jedis pool [a] idle is :3 | Jedis pool [b] idle is :0 | ".
		List<String> checks = new ArrayList<String>(10);
		StringBuilder checkResult = new StringBuilder();
		if(redisPools.isEmpty()){
			checkResult.append("No redis pool found in jvm.");
		}else{
			for (Map.Entry<String, GenericObjectPool<?>> entry : redisPools.entrySet()) {
				checkResult.append("Jedis pool ["+entry.getKey()+"] idle is :"+ entry.getValue().getNumIdle() +" | ");
			}
		}
		checks.add(checkResult.toString());
		return checks;
	}
	@SuppressWarnings("unchecked")
	private void invokePool(String poolName,Pool<?> pool)
			throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// internalPool is a protected field of every Jedis pool's base class Pool; a missing field
		// throws NoSuchFieldException, which init logs for that pool.
		Field internalPoolField = Pool.class.getDeclaredField(REDIS_POOL_FIELD);
		// The field is protected in a class from another package, so it cannot be read by
		// reflection without this.
		internalPoolField.setAccessible(true);
		// A bean name seen again replaces the earlier entry instead of adding a second one.
		redisPools.put(poolName, (GenericObjectPool<?>)internalPoolField.get(pool));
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
}
