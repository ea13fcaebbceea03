/*
 * Spring bean that raises fault and resume alarms for flow-controlled services and, when init
 * runs, starts the periodic recovery checks. Both alarm methods look up an Alarm for moduleName
 * and send the same alarm ID with a FAULT or RESUME kind and a message naming the service. init
 * must run after setApplicationContext and the setters, because it reads the context and passes
 * resumeThreshold and timerInterval to the scheduled tasks. For every AbstractFlowControlLogger
 * bean in the context, init creates one single-thread scheduler running a DSFFlowControlThread
 * bound to that logger.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.flow.control;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.log.alarm.Alarm;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmFactory;
import com.huawei.jaguar.commons.sdk.log.alarm.AlarmKind;
import com.huawei.jaguar.commons.sdk.maintenance.flow.control.AbstractFlowControlLogger;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class FlowControlLoggerImpl extends AbstractFlowControlLogger implements ApplicationContextAware{
	
	private static final DebugLog LOGGER = LogFactory.getDebugLog(FlowControlLoggerImpl.class);

	private ApplicationContext applicationContext;
	/**
	 * The same ID is sent for both the fault and its resume.
	 */
	private long alarmID = 12345;
	
	private String moduleName = "common";
	
	/**
	 * Seconds an entry must age before a resume is written; passed to each DSFFlowControlThread.
	 */
	private long resumeThreshold = 180;
	/**
	 * 计时器两次运行之间的间隔（秒）
	 */
	private long timerInterval = 60;
	
	@Override
	public void writeAlarm(String serviceName)
	{
		   Alarm alarm = AlarmFactory.getAlarm(moduleName);
		   // With no Alarm registered for the module, nothing is sent and nothing is logged.
		   if(null != alarm)
		   {
			    String alarmMsg = "ProgramName=" + moduleName + ", ServiceName=" + serviceName;
		  	    alarm.sendAlarm(alarmID,  AlarmKind.FAULT, alarmMsg);
		  	    LOGGER.info("write dsf flow control alarm log, the service is {} .",serviceName);
		   }
	}
	
	@Override
	public void writeResume(String serviceName)
	{
		Alarm alarm = AlarmFactory.getAlarm(moduleName);
		if(null != alarm)
		{
			   String alarmMsg = "ProgramName=" + moduleName + ", ServiceName=" + serviceName;
		  	   alarm.sendAlarm(alarmID,  AlarmKind.RESUME, alarmMsg);
		  	   LOGGER.info("write dsf flow control resume log, the service is {} .",serviceName);
		}
	}
	
	
	public void init(){
		 try {
			    
			    LOGGER.info("begin to init FlowControlLoggerImpl.");
			    LOGGER.info(" FlowControlLoggerImpl parameter : " + alarmID + "_" + moduleName + "_" + resumeThreshold);
			    
 	            Map<String, AbstractFlowControlLogger> map = applicationContext
 					.getBeansOfType(AbstractFlowControlLogger.class);
 	           // With no logger beans found, no check is scheduled at all.
 	           if (null == map || map.size() <= 0) {
 				   LOGGER
 						.warn("FlowControlLoggerImpl init No flowControlLogger defined in spring factory. Check the configrations.");
 				   return;
 			   }
 	           
 	           
 	           // Each bean gets its own scheduler, so N beans give N independent threads scanning
 	           // the same shared map.
 	           for (AbstractFlowControlLogger flowControlLogger : map.values()) 
 	           {
 	        	     //1. 计时器构建 ，并且开始计时。
 			         ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor(); 
 			         //2. 业务类给到等待线程队列。
 			         DSFFlowControlThread command = new DSFFlowControlThread(flowControlLogger,this.resumeThreshold ); 
 			         //3. 首次运行前的延迟（秒）
 			         long initialDelay = 10; 
 			         //4. 延迟运行线程
 			         scheduledExecutor.scheduleWithFixedDelay(command   ,
 			        		 initialDelay,
 			                 timerInterval, 
 			                 TimeUnit.SECONDS); 
 			         
 			         LOGGER.info("DSFFlowControlThread init end , the threshold is  " + this.resumeThreshold);
 	               }
 	         } catch (BeansException e1) {
 		    	 LOGGER.error("AbstractFlowControlLogger found failed when spring factory use 'getBean' : "
 						+ AbstractFlowControlLogger.class, e1);
 		     } catch (Exception e) {
 		    	LOGGER.error("Other exception when init FlowControlLoggerImpl", e);
 		     }
	  }
	  

	/**
	 * The setters take effect in init only if called before it.
	 */
	public void setAlarmID(long alarmID) {
		this.alarmID = alarmID;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	

	public void setResumeThreshold(long resumeThreshold) {
		this.resumeThreshold = resumeThreshold;
	}

	
	public void setTimerInterval(long timerInterval) {
		this.timerInterval = timerInterval;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
