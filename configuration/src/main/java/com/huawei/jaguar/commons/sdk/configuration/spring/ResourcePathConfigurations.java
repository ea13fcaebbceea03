package com.huawei.jaguar.commons.sdk.configuration.spring;

import org.springframework.core.io.Resource;

/**
 * Configuration sources read from resource locations, optionally reloaded when the files change.
 */
public abstract class ResourcePathConfigurations extends AbstractConfigurations {
	private Resource[] locations;

	/**
	 * whether a file is reloaded when it changes
	 */
	private boolean refresh;

	/**
	 * milliseconds between two checks for a changed file
	 */
	private long refreshDelay;

	public Resource[] getLocations() {
		return locations;
	}

	public void setLocations(Resource[] locations) {
		this.locations = locations;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public long getRefreshDelay() {
		return refreshDelay;
	}

	public void setRefreshDelay(long refreshDelay) {
		this.refreshDelay = refreshDelay;
	}
}
