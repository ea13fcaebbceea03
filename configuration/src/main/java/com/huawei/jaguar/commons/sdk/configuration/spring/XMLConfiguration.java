/*
 * Builds one Commons XMLConfiguration per configured Resource location, parsing each file when the
 * list is requested. When refresh is enabled, each gets a FileChangedReloadingStrategy with the
 * configured delay. All configured listeners are attached to each configuration. The Commons class
 * has the same simple name, which is why it is written fully qualified.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

public class XMLConfiguration extends ResourcePathConfigurations {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Override
	public List<AbstractConfiguration> getConfigurationReource() {
		// Null or no locations give an immutable empty list.
		if (ArrayUtils.isEmpty(getLocations())) {
			return Collections.emptyList();
		}
		
		List<AbstractConfiguration> configurations = new ArrayList<AbstractConfiguration>(getLocations().length);
		try {
			org.apache.commons.configuration.XMLConfiguration configuration = null;
			for (Resource resource : getLocations()) {
				// Parsing happens in this constructor, so an unreadable or invalid XML resource
				// throws here and is handled by the catch below.
				configuration = new org.apache.commons.configuration.XMLConfiguration(resource.getURL());
				if (isRefresh()) {
					FileChangedReloadingStrategy strategy = new FileChangedReloadingStrategy();
					// The delay is in milliseconds and limits how often the file's modification
					// time is checked.
					strategy.setRefreshDelay(getRefreshDelay());
					configuration.setReloadingStrategy(strategy);
				}
				
				//Add listeners
				if (CollectionUtils.isNotEmpty(getListeners())) {
					for (ConfigurationListener listener : getListeners()) {
						// The same listener instances are shared across every XML configuration
						// built here.
						configuration.addConfigurationListener(listener);
					}
				}
				configurations.add(configuration);
			}
			return configurations;
		} catch (Exception e) {
			logger.error("reslove file failed locations:{}{}", getLocations(), e);
			// The exception is logged with the locations, then rethrown unchecked, so one bad file
			// stops the whole bean from producing configurations.
			throw new RuntimeException(e);
		}
	}
}
