package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.Properties;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Builds one Properties object, filled by the subclass, once the bean's properties are set.
 */
public abstract class AbstractPropertiesFactoryBean implements FactoryBean<Properties>, InitializingBean, DisposableBean {
	private Properties properties;

	/**
	 * Fills the given properties.
	 */
	protected abstract void loadPropertiesFrom(Properties properties);

	@Override
	public void afterPropertiesSet() throws Exception {
		Properties loaded = new Properties();
		loadPropertiesFrom(loaded);
		this.properties = loaded;
	}

	@Override
	public Properties getObject() throws Exception {
		return properties;
	}

	@Override
	public Class<Properties> getObjectType() {
		return Properties.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public void destroy() throws Exception {
	}
}
