package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.Properties;

import org.springframework.beans.factory.config.AbstractFactoryBean;

/**
 * Builds one Properties object, filled by the subclass, once the bean's properties are set.
 */
public abstract class AbstractPropertiesFactoryBean extends AbstractFactoryBean<Properties> {
	/**
	 * Fills the given properties.
	 */
	protected abstract void loadPropertiesFrom(Properties properties);

	@Override
	public Class<Properties> getObjectType() {
		return Properties.class;
	}

	@Override
	protected Properties createInstance() throws Exception {
		Properties properties = new Properties();
		loadPropertiesFrom(properties);
		return properties;
	}
}
