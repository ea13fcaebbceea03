/*
 * Spring factory bean that supplies a list of every LogTypeFilter bean in the application context,
 * found through the static ApplicationContextUtil accessor. The target class acts only as a
 * switch: while it is unset, each call returns a fresh empty list. Once it is set, the first list
 * that is built is kept and returned on later calls.
 */
package com.huawei.jaguar.commons.sdk.maintenance;

import com.huawei.jaguar.commons.sdk.maintenance.logset.LogTypeFilter;
import com.huawei.jaguar.commons.sdk.utils.context.ApplicationContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.FactoryBean;

public class CommonLogFactoryBean implements FactoryBean<List<LogTypeFilter>> {
	private ApplicationContextUtil sc;
	private Class targetClass;
	private List<LogTypeFilter> list;
	
	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObject()
	 */
	@Override
	public List<LogTypeFilter> getObject() throws Exception {		
		if(null == this.targetClass){
			return new ArrayList<LogTypeFilter>(10);
		}
		if(null != this.list){
			return this.list;
		}
		// The filters are looked up when the object is first requested, not when the bean is
		// wired. When no filter beans exist, the list stays null, so null is returned and the next
		// call repeats the lookup.
		Map<String,LogTypeFilter> beans = ApplicationContextUtil.getApplicationContext().getBeansOfType(LogTypeFilter.class);
		if(MapUtils.isNotEmpty(beans)){
			list = new ArrayList<LogTypeFilter>(10);
			for(Map.Entry<String,LogTypeFilter> f:beans.entrySet()){
				list.add(f.getValue());
			}
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#getObjectType()
	 */
	@Override
	public Class<?> getObjectType() {
		return List.class;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.FactoryBean#isSingleton()
	 */
	@Override
	public boolean isSingleton() {
		return true;
	}

	@SuppressWarnings("rawtypes")
	public ApplicationContextUtil getSc() {
		return sc;
	}

	@SuppressWarnings("rawtypes")
	public void setSc(ApplicationContextUtil sc) {
		this.sc = sc;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(Class targetClass) {
		this.targetClass = targetClass;
	}

}
