/*
 * Merges the injected XML, properties and database configurations into a single
 * CombinedConfiguration that Spring exposes as a singleton. Spring calls the setters, then
 * afterPropertiesSet, which adds every child in a fixed order: all XML ones, then properties, then
 * database. getObject then returns that same instance. The child lists are expected to come from
 * the matching list factory beans, and any of them may be absent.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.CombinedConfiguration;
import org.apache.commons.configuration.DatabaseConfiguration;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class CombinedConfigurationFactoryBean implements InitializingBean, FactoryBean<CombinedConfiguration> {
	private List<org.apache.commons.configuration.XMLConfiguration> xmlConfigurations;
	private List<org.apache.commons.configuration.PropertiesConfiguration> propertiesConfigurations;
	private List<DatabaseConfiguration> dbConfigurations;
	/**
	 * Created eagerly, so getObject never returns null; before afterPropertiesSet it simply has no
	 * children.
	 */
	private CombinedConfiguration configuration = new CombinedConfiguration();
	@Override
	public void afterPropertiesSet() throws Exception {
		// A null or empty list is skipped, so any source type can be left unconfigured.
		if (CollectionUtils.isNotEmpty(xmlConfigurations)) {
			for (org.apache.commons.configuration.XMLConfiguration xmlConfiguration : xmlConfigurations) {
				configuration.addConfiguration(xmlConfiguration);
			}
		}
		
		if (CollectionUtils.isNotEmpty(propertiesConfigurations)) {
			for (org.apache.commons.configuration.PropertiesConfiguration propertiesConfiguration : propertiesConfigurations) {
				configuration.addConfiguration(propertiesConfiguration);
			}
		}
		
		if (CollectionUtils.isNotEmpty(dbConfigurations)) {
			for (DatabaseConfiguration dbConfiguration : dbConfigurations) {
				configuration.addConfiguration(dbConfiguration);
			}
		}
		// Registers the library's logging error listener so internal errors of the combined
		// configuration are written to the log.
		configuration.addErrorLogListener();
	}

	@Override
	public CombinedConfiguration getObject() throws Exception {
		return configuration;
	}

	@Override
	public Class<CombinedConfiguration> getObjectType() {
		return CombinedConfiguration.class;
	}

	@Override
	public boolean isSingleton() {
		// Spring caches the single combined instance, so every consumer shares the same children
		// and state.
		return true;
	}

	public void setXmlConfigurations(List<org.apache.commons.configuration.XMLConfiguration> xmlConfigurations) {
		this.xmlConfigurations = xmlConfigurations;
	}

	public void setPropertiesConfigurations(List<org.apache.commons.configuration.PropertiesConfiguration> propertiesConfigurations) {
		this.propertiesConfigurations = propertiesConfigurations;
	}

	public void setDbConfigurations(List<DatabaseConfiguration> dbConfigurations) {
		this.dbConfigurations = dbConfigurations;
	}

}
