/*
 * Builds the list of Commons PropertiesConfiguration objects from every PropertiesConfiguration
 * bean in SpringContext. It sorts the beans by category level, highest first, then appends each
 * bean's configurations in its location order. For example, a level-3 bean's files come before a
 * level-1 bean's files. The result is exposed as a singleton list.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.AbstractConfiguration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class PropertiesConfigurationsFactoryBean implements FactoryBean<List<org.apache.commons.configuration.PropertiesConfiguration>>, InitializingBean {
	private SpringContext context;
	private List<org.apache.commons.configuration.PropertiesConfiguration> configurations;
	
	@Override
	public List<org.apache.commons.configuration.PropertiesConfiguration> getObject() throws Exception {
		return configurations;
	}

	@Override
	public Class<?> getObjectType() {
		return List.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
	@Override
	public void afterPropertiesSet() throws Exception {
		List<PropertiesConfiguration> propertiesConfigurations = context.getBeansOfType(PropertiesConfiguration.class);
		// Without any such beans, configurations stays null and getObject returns null.
		if (CollectionUtils.isEmpty(propertiesConfigurations)) return;
		
		//对定义的bean进行排序
		Collections.sort(propertiesConfigurations, new ConfigurationsComparator());
		
		configurations = new ArrayList<org.apache.commons.configuration.PropertiesConfiguration>();
		for (PropertiesConfiguration propertiesConfiguration : propertiesConfigurations) {
			for (AbstractConfiguration configuration : propertiesConfiguration.getConfigurationReource()) {
				// The cast matches what PropertiesConfiguration.getConfigurationReource adds,
				// which is only Commons PropertiesConfiguration instances.
				configurations.add((org.apache.commons.configuration.PropertiesConfiguration) configuration);
			}
		}
	}
	
	public void setContext(SpringContext context) {
		this.context = context;
	}

}
