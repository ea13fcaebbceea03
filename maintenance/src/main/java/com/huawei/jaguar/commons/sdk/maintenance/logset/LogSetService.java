package com.huawei.jaguar.commons.sdk.maintenance.logset;

import com.huawei.jaguar.commons.sdk.maintenance.logset.api.domain.LogSetRequest;

import java.util.Map;

import org.apache.log4j.Level;

/**
 * Changes and reads log4j logging levels at runtime, keyed by package name.
 */
public interface LogSetService {

	/**
	 * Set log level dynamic
	 * 
	 * @param request
	 */
	public void setLogLevel(LogSetRequest request);

	/**
	 * Get Level by packageName
	 * 
	 * @param packName
	 * @return LogLevel
	 */
	public Map<String, Level> getLogLevel(String packName);

}
