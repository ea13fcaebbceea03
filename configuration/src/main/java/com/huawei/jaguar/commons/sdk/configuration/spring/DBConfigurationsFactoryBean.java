/*
 * Collects every DBConfiguration bean from SpringContext and flattens the configurations each one
 * produces into one list of DatabaseConfiguration, which is exposed as a singleton. Unlike the XML
 * and properties factories, it does not sort the beans by category level, so the list follows the
 * order the context returns.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.DatabaseConfiguration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class DBConfigurationsFactoryBean implements FactoryBean<List<DatabaseConfiguration>>, InitializingBean {
	private SpringContext context;
	private List<DatabaseConfiguration> configurations;
	
	@Override
	public List<DatabaseConfiguration> getObject() throws Exception {
		return configurations;
	}

	@Override
	public Class<?> getObjectType() {
		// The raw List class is reported because generic element types are erased at runtime.
		return List.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	@Override
	public void afterPropertiesSet() throws Exception {
		List<DBConfiguration> dbConfigurations = context.getBeansOfType(DBConfiguration.class);
		// With no DBConfiguration beans, configurations stays null and getObject returns null
		// rather than an empty list.
		if (CollectionUtils.isEmpty(dbConfigurations)) return;
		
		configurations = new ArrayList<DatabaseConfiguration>();
		for (DBConfiguration dbConfiguration : dbConfigurations) {
			for (AbstractConfiguration configuration : dbConfiguration.getConfigurationReource()) {
				// The cast expects each DBConfiguration to produce only DatabaseConfiguration
				// instances; any other type raises ClassCastException during startup.
				configurations.add((DatabaseConfiguration) configuration);
			}
		}
	}
	
	public void setContext(SpringContext context) {
		this.context = context;
	}

}
