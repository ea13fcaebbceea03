/*
 * Counts inbound DSF and USF service calls against one license item and rejects a call when the
 * license client denies it. init reads license.properties once to set the on/off switch, the
 * exempt service list and the item ID. doInvoke then uses those fields on each call.
 * setLicenseClientService must be called before the first counted call.
 */
package com.huawei.jaguar.license.client.interceptor;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.csc.usf.framework.Context;
import com.huawei.csc.usf.framework.interceptor.CustomInInterceptor;
import com.huawei.csc.usf.framework.interceptor.impl.AbstractInterceptor;
import com.huawei.csc.usf.framework.sr.ServiceType;
import com.huawei.jaguar.commons.sdk.log.etrace.LoggerFactory;
import com.huawei.jaguar.license.client.api.domain.LicenseClientAuthInfo;
import com.huawei.jaguar.license.client.api.service.LicenseClientService;
import com.huawei.jaguar.license.client.util.LicenseClientDigestUtil;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;

public class DsfCounterIntercepter extends AbstractInterceptor implements
		CustomInInterceptor {

	private static final DebugLog debugLog = LoggerFactory.getDebugLog(DsfCounterIntercepter.class);
	private LicenseClientService licenseClientService;
	private String before;
	public static final String NMAE = "com.huawei.dsdp.commons.dsfcounter";
	private Configuration config;
	/**
	 * License item charged for each counted call; 100001 unless dsf.intercepter.itemID overrides
	 * it.
	 */
	private long itemID = 100001l;
	private boolean dsfIntercepterSwitch = true;
	/**
	 * Exempt service names joined by '|'; filterService matches by substring, so the separator is
	 * never split on.
	 */
	private String filterService = "license.api.LicenseManagementService|license.api.LicenseAuthService";
	public void init(){
		try {
			config = new PropertiesConfiguration("license.properties");
			if(config.containsKey("dsf.intercepter.switch")){
				dsfIntercepterSwitch = config.getBoolean("dsf.intercepter.switch");
				if (config.containsKey("dsf.intercepter.switch.key")) {
					String switchKey = config.getString("dsf.intercepter.switch.key");
					// A configured digest that does not match the switch value forces counting
					// back on; without a digest key the configured value is used as is.
					if(!LicenseClientDigestUtil.checkSaltDigest(String.valueOf(dsfIntercepterSwitch), switchKey)) {
						dsfIntercepterSwitch = true;
						debugLog.error("Check digest of dsf.intercepter.switch failed!");
					}
				}
			}
			if(config.containsKey("dsf.intercepter.servicelist")){
				filterService = config.getString("dsf.intercepter.servicelist");
			}
			if(config.containsKey("dsf.intercepter.itemID")){
				itemID = config.getLong("dsf.intercepter.itemID");
			}
		} catch (Throwable e) {
			// Failures are only logged: fields read before the failure keep their new values, the
			// rest keep their defaults.
			debugLog.error("DsfCounterIntercepter init failed !",e);
		}
	}
	
	@Override
	public int getInWeight() {
		return 0;
	}

	@Override
	public String getName() {
		return NMAE;
	}

	@Override
	public String getBefore() {
		return before;
	}
	
	public void setBefore(String before) {
		this.before = before;
	}

	public void setLicenseClientService(LicenseClientService licenseClientService) {
		this.licenseClientService = licenseClientService;
	}

	@Override
	protected void doInvoke(Context context) throws Exception {
		if(!dsfIntercepterSwitch){
			return;
		}

		if((ServiceType.DSF.equals(context.getServiceType()) || ServiceType.USF.equals(context.getServiceType())) && !filterService(context)){
			// Each counted call asks for one unit with auth type "1" and control type "1".
			LicenseClientAuthInfo clientAuthInfo =  new LicenseClientAuthInfo();
			clientAuthInfo.setItemID(itemID);
			clientAuthInfo.setCount(1l);
			clientAuthInfo.setAuthType("1");
			clientAuthInfo.setControlType("1");
			boolean result = licenseClientService.auth(clientAuthInfo);
			if(!result){
				String errorMessage = "Dsf calling number has exceeded the license limit!";
				debugLog.error(errorMessage);
				throw new RuntimeException(errorMessage);
			}
		}
	}
	
	private boolean filterService(Context context){
		boolean flag = false;
		try {
			String servicename = context.getReceivedMessage().getHeaders().getServiceName();
			// Substring test against the whole list, so e.g. "LicenseAuthService" matches the
			// default list; a null name, missing headers or any exception leave the call counted.
			if(StringUtils.contains(filterService, servicename)){
				flag = true;
			}
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
