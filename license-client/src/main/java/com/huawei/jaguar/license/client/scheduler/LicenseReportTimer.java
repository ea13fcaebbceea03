/*
 * Spring scheduled task whose delay and period come from license.properties, defaulting to 0 and
 * 60000 milliseconds.
 */
package com.huawei.jaguar.license.client.scheduler;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.scheduling.concurrent.ScheduledExecutorTask;

public class LicenseReportTimer extends ScheduledExecutorTask {
	
	private static final DebugLog DEBUG_LOG = LoggerFactory.getDebugLog(LicenseReportTimer.class);
	private Configuration config;

	public void init() {
		long reportDelay = 0L;
		long reportPeriod = 1000L * 60;
		try {
			config = new PropertiesConfiguration("license.properties");

			if (config.containsKey("license.report.delay")) {
				reportDelay = config.getLong("license.report.delay");
			}

			if (config.containsKey("license.report.period")) {
				reportPeriod = config.getLong("license.report.period");
			}
		} catch (Throwable e) {
			DEBUG_LOG.error("LicenseReportTimer init failed !", e);
		}

		// Applied even when reading the file fails, so defaults or values read before the failure
		// take effect; init must run before the scheduler reads this task.
		setPeriod(reportPeriod);
		setDelay(reportDelay);
	}

}
