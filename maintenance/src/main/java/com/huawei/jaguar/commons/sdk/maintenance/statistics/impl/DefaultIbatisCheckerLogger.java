/*
 * Reports idle connection counts for every commons-dbcp BasicDataSource bean in the Spring
 * context. init loads the class by name, asks the context for all beans of that type and stores
 * them in a static map keyed by bean name. doCheck then walks that map and joins one entry per
 * data source into a single string, returned as a one-element list.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.impl;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.AStatisticsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultIbatisCheckerLogger extends AStatisticsLogger  implements ApplicationContextAware{
	
	protected ApplicationContext applicationContext;
	
	public static final  String IBATIS_DS_CLASS = "org.apache.commons.dbcp.BasicDataSource" ;
	/**
	 * Static, so it is shared by every instance and replaced by each init; before init it is
	 * empty.
	 */
	private static Map<String, BasicDataSource> ibatisDS = new HashMap<String, BasicDataSource>();
	
	private static final DebugLog logger = LogFactory.getDebugLog("DEP_STATISTIC_LOG");
	
	@SuppressWarnings("unchecked")
	public void init() {
  	    try {
  	    	Class<BasicDataSource>  ibatisDSClass = (Class<BasicDataSource>) Class.forName(IBATIS_DS_CLASS); 
 	    	// A BeansException or ClassNotFoundException here leaves the previous map in place.
 	    	ibatisDS = applicationContext.getBeansOfType(ibatisDSClass);
		    if(ibatisDS.isEmpty() ) {
		    	logger.warn("No ibatis data-source-bean defined in spring factory. Check the configrations.");
	   	    }
		    
		    } catch (BeansException e1) {
		    	logger.error("Ibatis data-source-class found failed when spring factory use 'getBeansOfType' : org.apache.commons.dbcp.BasicDataSource", e1);
		    } catch( ClassNotFoundException cnfe){
		    	logger.error("Ibatis data-source-class is not found in jvm : org.apache.commons.dbcp.BasicDataSource", cnfe);
		    } catch (Exception e) {
		    	logger.error("Other exception when init ibatisDSBeans", e);
		    }
	  }
	
	public List<String> doCheck() {
		List<String> checks = new ArrayList<String>(10);
		
		BasicDataSource ds;
		StringBuilder checkResult = new StringBuilder();
		// Empty map yields the single message below instead of per-source entries.
		if(ibatisDS.isEmpty()){
			checkResult.append("No ibatis-data-sources found in jvm." );
		}else{
		   for(Map.Entry<String, BasicDataSource> dsBean : ibatisDS.entrySet()){
			   String dsName =  dsBean.getKey();
			   ds = dsBean.getValue();
			   // Example: bean "ds1" with 3 idle connections appends "Ibatis DataSource [ds1] idle
			   // is :3 | ".
			   checkResult.append("Ibatis DataSource ["+dsName+"] idle is :" + ds.getNumIdle() + " | ");
		   }
		}
		// Exactly one string is added, however many data sources there are.
		checks.add(checkResult.toString());
		  
		return checks;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	

}
