/*
 * Spring injects the context through setApplicationContext before afterPropertiesSet, which calls
 * init. init reads every PlaceholderConfigurerSupport bean, calls its protected mergeProperties
 * method by reflection and copies the result into one Properties object. resolvePlaceholder then
 * answers lookups from that object alone, so properties added to configurers later are not seen.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.PlaceholderConfigurerSupport;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.support.PropertiesLoaderSupport;
import org.springframework.util.PropertyPlaceholderHelper;
import org.springframework.util.ReflectionUtils;

/**
 * Resolves placeholders from the merged properties of every placeholder configurer in the
 * context. These are collected once, at startup.
 */
public class SpringPlaceholderResolver implements PropertyPlaceholderHelper.PlaceholderResolver,ApplicationContextAware,InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(SpringPlaceholderResolver.class);

	private ApplicationContext springContext;
	
	/**
	 * Created eagerly, so lookups before init return null instead of failing.
	 */
	private Properties properties = new Properties();
	
	@Override
	public String resolvePlaceholder(String placeholderName) {
		// Returns null for unknown names, which PropertyPlaceholderHelper treats as an unresolved
		// placeholder.
		return properties.getProperty(placeholderName);
	}

	public void init() {
		Collection<PlaceholderConfigurerSupport> cs = springContext.getBeansOfType(PlaceholderConfigurerSupport.class).values();
		if (CollectionUtils.isNotEmpty(cs)) {
			for (PlaceholderConfigurerSupport c : cs) {
				Properties result = invokeMergeProperties(c);
				// When two configurers define the same key, the one visited later overwrites the
				// earlier value, following the iteration order of the context's bean map.
				properties.putAll(result);
			}
		}
	}
	
	
	public Properties invokeMergeProperties(PlaceholderConfigurerSupport c) {
		Properties p = null;
		try {
			// mergeProperties is a protected no-argument method declared on
			// PropertiesLoaderSupport. Looking it up there finds it for every configurer subclass,
			// and makeAccessible lets it be called from outside the class hierarchy.
			Method m = PropertiesLoaderSupport.class.getDeclaredMethod("mergeProperties",(Class[])null);
			ReflectionUtils.makeAccessible(m);
			// ReflectionUtils.invokeMethod rethrows any exception from the call, including an
			// IOException while loading property files, as an unchecked exception.
			p = (Properties) ReflectionUtils.invokeMethod(m, c);
		} catch (SecurityException e) {
			logger.error("SecurityException");
			throw new SecurityException(e);
		}catch (NoSuchMethodException e) {
			// If the method is missing, the error is logged and null is returned.
			logger.error("NoSuchMethod",e);
		}
		return p;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		springContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs init once, after the context has been injected; init needs springContext to be set.
		init();
	}

}
