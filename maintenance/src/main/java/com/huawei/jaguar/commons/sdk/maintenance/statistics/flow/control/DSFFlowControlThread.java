/*
 * Periodic task that scans the flow-control times in DSFFlowControlFacade and, for every service
 * whose recorded time is at least the threshold in the past, writes a resume record through the
 * given logger and removes that service's entry. It is meant to be scheduled repeatedly, and all
 * exceptions are caught so a failing pass does not end the schedule.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.flow.control.AbstractFlowControlLogger;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class DSFFlowControlThread implements Runnable {
	private static final DebugLog LOGGER = LogFactory.getDebugLog(DSFFlowControlFacade.class);
	
	private AbstractFlowControlLogger flowControlLogger;
	
	/**
	 *   存在限流过去的阀值，默认为是180 秒。
	 *   当已经 存在限流的信息(DSFFlowControlFacade.java) 中的时间 与 当前时间 相比大于  threshold，则已经恢复。
	 */
	private long threshold = 180;
	
	
	public DSFFlowControlThread(AbstractFlowControlLogger flowControlLogger ,long threshold)
	{
		this.flowControlLogger = flowControlLogger;
		this.threshold = threshold;
	}
	
	public void process(){
		
		try{
			     LOGGER.info("begin check dsf flow  control exception in local cache .");
		         // Iterating a ConcurrentHashMap view while deleting from it does not throw
		         // ConcurrentModificationException.
		         ConcurrentMap<String, Date> flowControlTimeMap =  DSFFlowControlFacade.INSTANCE.getFlowControlMap();
		         for(Map.Entry<String, Date> entry : flowControlTimeMap.entrySet())
		         {
		        	  long flowControlTime = entry.getValue().getTime();
		        	  long nowTime = new Date().getTime();
		        	  // A recorded time at or after now is skipped and checked again on a later
		        	  // pass.
		        	  if(nowTime > flowControlTime)
	        		  {
	        		     long differ = nowTime - flowControlTime;
	        		     LOGGER.info("the time between now and flow control time is : "   + differ + " ms.");
	        			 // Example: threshold 180 gives 180000 ms; an entry set 200 s ago has
	        			 // differ 200000, so it is resumed and removed, while one set 100 s ago
	        			 // stays.
	        			 if(differ >= threshold*1000)
	        			 {	      
	        				   this.flowControlLogger.writeResume(entry.getKey());         //写恢复日志
	        				   DSFFlowControlFacade.INSTANCE.delFlowControlByService(entry.getKey()); //删除
	        			 }
	        		  }
		         }
		}catch(Exception e)
		{
			LOGGER.error("check dsf flow control exception in local cache happen  exception {}",e);
		}
	}

	/**
	 * A scheduled executor stops repeating a task once it throws, so anything escaping process is
	 * caught here too.
	 */
	public void run() {
		try {
			process();

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

	}

	public long getThreshold() {
		return threshold;
	}

	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

}
