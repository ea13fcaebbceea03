/*
 * Base class for beans that each supply a list of Commons Configuration objects through
 * getConfigurationReource, carrying the listeners to attach to them and a category level used for
 * ordering. ConfigurationsComparator sorts these beans by that level, highest first.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.List;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.event.ConfigurationListener;

public abstract class AbstractConfigurations {
	/**
	 * lists of ConfigurationListener
	 * implements ConfigurationListener will be add at the loading config
	 */
	private List<ConfigurationListener> listeners;
	
	public abstract List<AbstractConfiguration> getConfigurationReource();
	
	public List<ConfigurationListener> getListeners() {
		return listeners;
	}
	
	public void setListeners(List<ConfigurationListener> listeners) {
		this.listeners = listeners;
	}
	
	/**
	 * Ordering key read by ConfigurationsComparator; a larger value sorts earlier, so a bean at
	 * level 3 comes before one at level 1; defaults to 0 when never set.
	 */
	private int categoryLevel;
	
	public int getCategoryLevel() {
		return categoryLevel;
	}

	public void setCategoryLevel(int categoryLevel) {
		this.categoryLevel = categoryLevel;
	}	
}
