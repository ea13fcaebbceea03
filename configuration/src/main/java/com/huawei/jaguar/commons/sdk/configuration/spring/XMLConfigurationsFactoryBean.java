/*
 * Collects every XMLConfiguration bean from SpringContext and sorts them by category level,
 * highest first. It then concatenates their Commons XMLConfiguration objects, keeping each bean's
 * location order within its own group. Beans at levels 2, 5 and 2 thus yield the level-5 bean's
 * files first, then the two level-2 beans in their original order.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.AbstractConfiguration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class XMLConfigurationsFactoryBean implements FactoryBean<List<org.apache.commons.configuration.XMLConfiguration>>, InitializingBean {
	private SpringContext context;
	private List<org.apache.commons.configuration.XMLConfiguration> configurations;
	
	@Override
	public List<org.apache.commons.configuration.XMLConfiguration> getObject() throws Exception {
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
		List<XMLConfiguration> xmlConfigurations = context.getBeansOfType(XMLConfiguration.class);
		// No matching beans leaves configurations null, which getObject returns as is.
		if (CollectionUtils.isEmpty(xmlConfigurations)) return;
		
		//对定义的bean进行排序
		Collections.sort(xmlConfigurations, new ConfigurationsComparator());
		
		configurations = new ArrayList<org.apache.commons.configuration.XMLConfiguration>();
		for (XMLConfiguration xmlConfiguration : xmlConfigurations) {
			for (AbstractConfiguration configuration : xmlConfiguration.getConfigurationReource()) {
				// XMLConfiguration.getConfigurationReource adds only Commons XMLConfiguration
				// objects, so this cast matches what it produces.
				configurations.add((org.apache.commons.configuration.XMLConfiguration) configuration);
			}
		}
	}
	
	public void setContext(SpringContext context) {
		this.context = context;
	}

}
