/*
 * Process-wide singleton that records, per service name, the time flow control was applied, held
 * in one concurrent map. Writers add or replace entries, DSFFlowControlThread reads the live map
 * and deletes entries once they are old enough. Failures inside each mutator are logged rather
 * than thrown.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum DSFFlowControlFacade {
    INSTANCE;
	/**
	 * Keyed by service name; a second put for the same service replaces its time.
	 */
	private transient ConcurrentMap<String, Date> flowControlTimeMap = new ConcurrentHashMap<String, Date>(10);
	private static final DebugLog LOGGER = LogFactory.getDebugLog(DSFFlowControlFacade.class);
	
    
	public void setFlowControlInfo(String serviceName,Date controlTime)
	{
		try{
			flowControlTimeMap.put(serviceName, controlTime);
		}catch(Exception e){
			LOGGER.error("DSFFlowControlFacade setFlowControlInfo happen Exception {}.",e);
		}
	}
	
	/**
	 * Returns the live map itself, so callers iterate and see concurrent updates.
	 */
	public ConcurrentMap<String, Date> getFlowControlMap(){
		return flowControlTimeMap;
	}
	
	public void delFlowControlByService(String service){
		try{
		 // The containsKey check is not required for correctness, since remove on an absent key
		 // leaves the map unchanged.
		 if(flowControlTimeMap.containsKey(service)){
			 flowControlTimeMap.remove(service);
		 }
		}catch(Exception e){
			LOGGER.error("DSFFlowControlFacade delFlowControlByService happen Exception {}.",e);
		}
	}
	
	public void delAll()
	{
		try{
			  flowControlTimeMap.clear();
		}catch(Exception e){
			LOGGER.error("DSFFlowControlFacade delFlowControlByService happen Exception {}.",e);
		}
	}
	
}
