/*
 * Keeps BasicDataSource beans in step with ZooKeeper nodes. During Spring startup,
 * postProcessBeanDefinitionRegistry reads "${key}" placeholder values from bean definitions of
 * awareClass and fills keyPropertyMap with key to bean-and-property mappings. Once
 * initConnectionListener hands this object to the factory, stateChanged registers it on every
 * accepted path at each CONNECTED or RECONNECTED. onEvent then splits the node value on '|', pairs
 * each segment with a resourcePatter prefix, keeps the ones that differ from the current getter
 * values, and invokeChange applies them, closing and reopening the pool when url, username or
 * password change. onEvent and stateChanged both synchronize on this object.
 */
package com.huawei.jaguar.commons.sdk.configuration.proxy;

import com.google.common.annotations.VisibleForTesting;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.spring.SpringContext;
import com.huawei.jaguar.commons.sdk.configuration.utils.AopTargetUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.state.ConnectionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * 动态刷新DataDataSource属性的代理类
 *
 */
public class DataSourceRefershProxy implements ZKNodeListener,ZKClientConnectionListener,BeanDefinitionRegistryPostProcessor{
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Beans of this type are scanned at startup, and onEvent only refreshes targets assignable to
	 * it before casting them to BasicDataSource.
	 */
	private Class awareClass;
	private List<String> acceptPaths;
	/**
	 * Null until postProcessBeanDefinitionRegistry runs; holds placeholder keys mapped to bean and
	 * property, plus template-formatted keys mapped to the bean alone.
	 */
	private Map<String,DataMapping> keyPropertyMap;
	private SpringContext context;
	private ZKClientFactory zkClientFactory;
	private String connectionName;
	/**
	 * Raw regex text; its compiled form below decides which node keys onEvent handles, and a null
	 * pattern makes onEvent drop every event.
	 */
	private String keyPatter;
	/**
	 * '|'-separated key prefixes whose positions line up with the '|'-separated segments of a node
	 * value.
	 */
	private String resourcePatter;
	private volatile Pattern keyPattern;
	private final String placeholderPrefix = "${";
	private final String placeholderSuffix = "}";
	private volatile ZKRefreshFilter refreshFilter;
	/**
	 * MessageFormat pattern filled with the trailing digit of a placeholder key; the result must
	 * equal a node key for onEvent to find the bean.
	 */
	private String template;
	
	public void setTemplate(String template) {
		this.template = template;
	}
    
	public void setResourcePatter(String resourcePatter) {
		this.resourcePatter = resourcePatter;
	}
	
	public void setRefreshFilter(ZKRefreshFilter refreshFilter) {
		this.refreshFilter = refreshFilter;
	}
	
	public void setKeyPatter(String keyPatter) {
		this.keyPatter = keyPatter;
		// Compiled at once, so an invalid regex fails here with PatternSyntaxException instead of
		// at the first event.
		keyPattern = Pattern.compile(keyPatter);
	}
	
	public void setAcceptPaths(List<String> acceptPaths) {
		this.acceptPaths = acceptPaths;
	}
	
	public void setZkClientFactory(ZKClientFactory zkClientFactory) {
		this.zkClientFactory = zkClientFactory;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setContext(SpringContext context) {
		this.context = context;
	}
	
	
	public void setAwareClass(Class awareClass) {
		this.awareClass = awareClass;
	}
	

	public String getKeyPatter() {
		return keyPatter;
	}


	public void initConnectionListener(){
		zkClientFactory.fetchZKClusterClientAsyn(connectionName, this);
	}
	
	/**
	 * A plain string prefix test, which already covers the equals case; "/a" therefore also
	 * accepts "/ab".
	 */
	@Override
	public boolean accept(ZKNodeEvent event) {
		ZKNodeEventSource eventSource=(ZKNodeEventSource)event.getSource();
		for (String acceptPath : acceptPaths) {
			if(eventSource.getData().getPath().startsWith(acceptPath)||eventSource.getData().getPath().equals(acceptPath))
			return true;
		}
		return false;
	}
	
	@Override
	public void onEvent(ZKNodeEvent event) {
		logger.debug("begin notify modify dataSource!!");
		synchronized (this) {
			ZKNodeEventSource eventSource=(ZKNodeEventSource)event.getSource();
			String path = eventSource.getData().getPath();
			String key = ZKNodePathUtils.getPathName(path);
			// Any key not fully matching keyPattern is ignored with a warning rather than an
			// exception.
			if(null ==keyPattern || !keyPattern.matcher(key).matches()){
				logger.warn("key is missMatch{}:",key);return;
			}
			String value = null;
			try {
				value = new String(eventSource.getData().getData(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("Unsupported this charset:{}{}","UTF-8",e);
				throw new RuntimeException(e);
			}
			// Empty node data is refused with an exception instead of clearing properties.
			if(StringUtils.isEmpty(value))
				throw new RuntimeException("can't set null value");
			// Node data is JSON for NodeInfo, and only its value field is written to the data
			// source.
			NodeInfo node= JSONUtils.parseObject(value, NodeInfo.class);
            value = node.getValue();
			Object targetObject = null;
			try {
				// The bean is found through the mapping for the whole node key, which exists only
				// when the template-formatted entry from startup equals this key.
				targetObject = AopTargetUtils.getTarget(context.getBeanQuietly(keyPropertyMap.get(key).getBeanName()));
			} catch (Exception e) {
				logger.error("Refelect targetObject failed",e);
				throw new RuntimeException(e);
			}
			// Continues only when the target's class is awareClass itself or a subtype of it.
			if(!awareClass.isAssignableFrom(targetObject.getClass())) return;
			BasicDataSource dataSource = (BasicDataSource)targetObject;
			// The index is the text between the first '[' and the first ']', e.g. "db[2]" gives
			// "2"; a key without both brackets throws StringIndexOutOfBoundsException.
			String indexNo = key.substring(key.indexOf('[')+1,key.indexOf(']'));
			// Segments pair by position: with resourcePatter "jdbc.url|jdbc.username", value "u|n"
			// and index "2", segment "u" looks up "jdbc.url2"; a value with more segments than
			// resourcePatter throws ArrayIndexOutOfBoundsException.
			String[] resources = resourcePatter.split("\\|");
			String[] values = value.split("\\|");
			Map<String,String> changeValues = new HashMap<>(32);
			for(int index = 0;index<values.length;index++){
				DataMapping dataMapping = keyPropertyMap.get(resources[index]+indexNo);
				// Segments whose prefix plus index has no mapping are skipped.
				if(null == dataMapping)	continue;
				String propertyName = dataMapping.getPropertyName();
				// The current value is read through a getter named from the property, e.g. "url"
				// gives getUrl; a missing getter ends in a RuntimeException.
				String getMethodName = "get"+StringUtils.capitalize(propertyName);
				Object obj = null;
				try {
					Method method = ReflectionUtils.findMethod(dataSource.getClass(), getMethodName);
					ReflectionUtils.makeAccessible(method);
					obj = ReflectionUtils.invokeMethod(method, dataSource);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// The filter may replace the segment before it is compared, so the comparison uses
				// the filtered text.
				if(null!=refreshFilter && refreshFilter.accept(propertyName, dataMapping.getBeanName())){
					values[index] = refreshFilter.onRefresh(dataMapping.getBeanName(), propertyName, values[index]);
				}
				// A segment counts as changed when it is null, when it differs from String.valueOf
				// of the current value (a null current value compares as "null"), or always for
				// password.
				if(null==values[index]||!values[index].equals(String.valueOf(obj))||propertyName.equals("password")){
					changeValues.put(propertyName, values[index]);
				}
			}
			// Runs inside the lock, so one event's changes are applied before the next event
			// starts.
			invokeChange(changeValues,dataSource);
		}
	}
	/**
	 * 底层统一使用BasicDataSource
	 * @param changeValues
	 * @param dataSource
	 */
	private void invokeChange(Map<String, String> changeValues, BasicDataSource dataSource) {
		// url, username and password go through BasicDataSource setters; any other key goes
		// through reflection by property name.
		Set<Map.Entry<String, String>> set = changeValues.entrySet();
		for (Map.Entry<String, String> e : set) {
			String key = e.getKey();
			String value =  e.getValue();
			if("url".equals(key)){
				dataSource.setUrl(value);
			}else if("username".equals(key)){
				dataSource.setUsername(value);
			}else if("password".equals(key)){
				dataSource.setPassword(value);
			}else{
				invokeFieldValue(dataSource,key,value);
			}
		}
		// The pool is closed only after every setter of this event has run, so the rebuilt pool
		// sees all new values together.
		if(changeValues.containsKey("url") || changeValues.containsKey("username")|| changeValues.containsKey("password")){
				try {
					dataSource.close();
					Field field = ReflectionUtils.findField(dataSource.getClass(), "closed");//将closed属性重置为false，使连接池可再次使用
					field.setAccessible(true);
					field.set(dataSource, false);
				}catch (SQLException e) {
					throw new RuntimeException("Cannot close connection pool",e);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			
		}
	}
	
	/**
	 * Needs a field named key on the class or a superclass and a setter taking that field's type;
	 * e.g. key "maxActive" on an int field calls setMaxActive with Integer.valueOf of the text.
	 * Any failure is wrapped in a RuntimeException.
	 */
	protected void invokeFieldValue(Object obj,String key,String value) {
		try {
			Field field = ReflectionUtils.findField(obj.getClass(), key);// 找到属性对象，如果找不到，会抛错出去
			String setMethodName = "set"+StringUtils.capitalize(key);
			Method method = ReflectionUtils.findMethod(obj.getClass(), setMethodName,new Class<?>[]{field.getType()});
			ReflectionUtils.makeAccessible(method);
			ReflectionUtils.invokeMethod(method,obj,getFieldvalue(value,field.getType()));
		} catch (Exception  e) {
			throw new RuntimeException("invoke obj reflect failed",e);
		}
	}
	
	/**
	 * Converts text for String, int, long and boolean fields; Boolean.valueOf gives true only for
	 * "true" in any case, bad numbers throw NumberFormatException, and other types get the raw
	 * String back.
	 */
	protected Object getFieldvalue(String value,Class<?> type){
		if(String.class.equals(type)){
			return value;
		}
		if(int.class.equals(type) || Integer.class.equals(type)){
			return Integer.valueOf(value);
		}
		if(long.class.equals(type)|| Long.class.equals(type)){
			return Long.valueOf(value);
		}
		if(boolean.class.equals(type) || Boolean.class.equals(type)){
			return Boolean.valueOf(value);
		}
		return value;
	}

	/**
	 * Registers on every accepted path after each CONNECTED or RECONNECTED, so node listeners are
	 * set up again after a reconnect; other states are ignored.
	 */
	@Override
	public void stateChanged(ZKClusterClient client, ConnectionState newState) {
		synchronized (this) {
			if(ConnectionState.RECONNECTED == newState || ConnectionState.CONNECTED == newState){
				for (String acceptPath : acceptPaths) {
					client.registerListener(acceptPath, this,ZKNodeEventType.ALL);
				}
			}
		}
	}

	/**
	 * Runs while only bean definitions exist, so context, awareClass and template must already be
	 * set. E.g. property url with raw value "${jdbc.url1}" gives key "jdbc.url1" mapped to the
	 * bean and "url", and its last character "1" adds MessageFormat.format(template, "1") mapped
	 * to the bean with no property.
	 */
	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException {
		keyPropertyMap = new HashMap<>(32);
		String[] beanNames = context.getBeanNamesForType(awareClass);
		for (String beanName : beanNames) {
			BeanDefinition definition = beanDefinitionRegistry.getBeanDefinition(beanName);
			MutablePropertyValues property = definition.getPropertyValues();
			List<PropertyValue> propertyValues = property.getPropertyValueList();
			for (PropertyValue propertyValue : propertyValues){
				if(propertyValue.getValue() instanceof TypedStringValue){
					String resolverPropertyValue = propertyValueResolver(((TypedStringValue)propertyValue.getValue()).getValue());
					if(StringUtils.isNotBlank(resolverPropertyValue)){
						// Only the last character is taken as the index, so "jdbc.url12" yields
						// "2".
						String value = resolverPropertyValue.substring(resolverPropertyValue.length()-1, resolverPropertyValue.length());
						if(StringUtils.isNumeric(value)){
							keyPropertyMap.put(MessageFormat.format(template,value), new DataMapping(beanName,null));//动态获取索引,添加未处理的映射属性
						}
						keyPropertyMap.put(resolverPropertyValue, new DataMapping(beanName,propertyValue.getName()));//保留属性名，映射到dataSource属性名
					}
				}
			}
		}
	}
	
	/**
	 * Nothing happens at bean-factory time; all mapping work is done in the registry phase.
	 */
	public void postProcessBeanFactory(
			ConfigurableListableBeanFactory configurableListableBeanFactory)
			throws BeansException {
		
	}
	
	@VisibleForTesting
	String propertyValueResolver(String propertyVal) {
		if(propertyVal.startsWith(placeholderPrefix) && propertyVal.endsWith(placeholderSuffix)){
			return propertyVal.substring(placeholderPrefix.length(), propertyVal.length() - 1).trim();
		}
		return null;
	}
	
	/**
	 * A null propertyName marks an entry used only to locate the bean from a node key.
	 */
	public static class DataMapping{
		private String beanName;
		private String propertyName;
		
		public DataMapping(String beanName, String propertyName) {
			this.beanName = beanName;
			this.propertyName = propertyName;
		}
		public String getBeanName() {
			return beanName;
		}
		public void setBeanName(String beanName) {
			this.beanName = beanName;
		}
		public String getPropertyName() {
			return propertyName;
		}
		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}

		/**
		 * Null fields are left out, e.g. a bean-only mapping prints "DataMapping [beanName=ds, ]".
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("DataMapping [");
			if (beanName != null) {
				builder.append("beanName=");
				builder.append(beanName + ", ");
			}
			if (propertyName != null) {
				builder.append("propertyName=");
				builder.append(propertyName);
			}
			builder.append("]");
			return builder.toString();
		}
		
		
	}

}
