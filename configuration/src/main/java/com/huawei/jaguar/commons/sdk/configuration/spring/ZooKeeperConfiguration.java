/*
 * Commons Configuration subclass whose methods hold no data: additions are discarded, lookups and
 * getKeys return null, containsKey returns false and isEmpty also returns false.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.Iterator;

import org.apache.commons.configuration.AbstractConfiguration;

public class ZooKeeperConfiguration extends AbstractConfiguration {

	@Override
	protected void addPropertyDirect(String key, Object value) {
		
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean containsKey(String key) {
		return false;
	}

	@Override
	public Object getProperty(String key) {
		return null;
	}

	@Override
	public Iterator<String> getKeys() {
		return null;
	}

}
