/*
 * Wraps a Spring ApplicationContext, which must be set through setApplicationContext before any
 * lookup. The getBeanQuietly variants turn a BeansException, such as an unknown name or a wrong
 * type, into a null result. getBeansOfType copies the matching bean instances into a new list, and
 * getBeanNamesForType passes straight through.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring.impl;

import com.huawei.jaguar.commons.sdk.configuration.spring.SpringContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class DefaultSpringContext implements SpringContext {
	private ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return this.context;
	}

	@Override
	public Object getBeanQuietly(String beanId) {
		Object obj = null;
		try {
			obj = this.context.getBean(beanId);
		} catch (BeansException ex) {
			return null;
		}
		return obj;
	}

	public <T> T getBeanQuietly(String beanId, Class<T> type) {
		T obj = null;

		try {
			obj = this.context.getBean(beanId, type);
		} catch (BeansException ex) {
			return null;
		}

		return obj;
	}

	@Override
	public <T> List<T> getBeansOfType(Class<T> type) {
		return new ArrayList<T>(context.getBeansOfType(type).values());
	}

	@Override
	public String[] getBeanNamesForType(Class<?> type) {
		return context.getBeanNamesForType(type);
	}
}
