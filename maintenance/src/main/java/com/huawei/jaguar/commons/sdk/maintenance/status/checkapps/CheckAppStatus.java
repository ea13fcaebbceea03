/*
 * Gathers every CheckAppStatusService bean from the Spring context and turns their connection
 * checks into a text report. Spring injects the context through setApplicationContext, then init
 * replaces the static checker map with the beans it finds. process, also reached through run, asks
 * each checker for its list of triples and writes one line per item. The map is static, so each
 * init call replaces it for all instances; before init, process reports that no service is
 * defined.
 */
package com.huawei.jaguar.commons.sdk.maintenance.status.checkapps;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.maintenance.status.CheckAppStatusService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CheckAppStatus  implements ApplicationContextAware,Runnable {

	/**
	 * Starts empty, so calling process before init returns the "none defined" message instead of
	 * failing.
	 */
	private static Map<String, CheckAppStatusService> checkers = new HashMap<String, CheckAppStatusService>();
	private static final DebugLog logger = LogFactory
			.getDebugLog("DEP_CHECK_APP_STATUS_LOG");	 
	protected ApplicationContext applicationContext;


	public void init() {
		try {
			// If the lookup throws, the map keeps its previous contents and the error is only
			// logged.
			checkers = applicationContext
					.getBeansOfType(CheckAppStatusService.class);

			if (checkers.isEmpty()) {
				logger.warn("No CheckAppStatusService defined in spring factory. Check the configrations.");
			}
		} catch (BeansException e) {
			logger.error(
					"CheckAppStatusService found failed when spring factory use 'getBeansOfType' : "
							+ CheckAppStatusService.class, e);
		} catch (Exception e) {
			logger.error("Other exception when init CheckAppStatusService", e);
		}
	}

	public String process() {
		if (logger.isDebugEnable()){
		    logger.debug("begin check AppStatus.");
		}
		if (checkers.isEmpty()) {
			return "No CheckAppStatusService defined in spring factory";
		}
		// The initial list is replaced by each checker's own result on every pass.
		List<Triple<String, Boolean, String>>  resultList = new ArrayList<Triple<String, Boolean, String>>();
		 StringBuilder resultSb =new StringBuilder();
		for (Map.Entry<String, CheckAppStatusService> entry : checkers.entrySet()) {
			CheckAppStatusService checker = entry.getValue(); 
			String checkedComp = checker.getCheckedComp();
			if (logger.isDebugEnable()){
			    logger.debug(checkedComp + " check AppStatus.");
			}
			  // An exception from a checker leaves process and abandons the whole report.
			  resultList = checker.checkAppConnections(); 
			if (logger.isDebugEnable()){
			    logger.debug(checkedComp + " check AppStatus return : " + resultList);
			}
			 
			// A null or empty list from a checker adds this message as its line, and the other
			// checkers' lines are kept.
			if (null != resultList && !resultList.isEmpty()) {												 
				for(Triple<String, Boolean, String> checkedItem: resultList) {	
				String checkitemName = checkedItem.getLeft();
				Boolean connectionOk =checkedItem.getMiddle();
				String appStatus=null;
				// For the triple ("db", true, x) this adds "db connection status is ok." and a
				// line separator; the right element is never read.
				if (connectionOk) {
					appStatus="ok";
				}else {
					appStatus="not ok";
				}
				  resultSb.append(checkitemName);
				  resultSb.append(" connection status is ").append(appStatus).append(".");
				  resultSb.append(System.getProperty("line.separator"));
								  
			}					
			}
			else {
				resultSb.append(checkedComp).append(" checked result is null");
				resultSb.append(System.getProperty("line.separator"));
			}
		}
		if (logger.isDebugEnable()){
		    logger.debug("check AppStatus is "+ resultSb.toString());
		}
	      return resultSb.toString();
	}


	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void run() {
		 
			try {
				// The report is discarded, and any exception is logged so that the run does not
				// end by throwing.
				process();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);  
			}
		
	}

};
