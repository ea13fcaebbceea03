/*
 * Writes ZooKeeper node values straight into fields of one Spring bean named by beanName. After
 * initConnectionListener hands this object to the factory, stateChanged registers it on each
 * accepted path at every CONNECTED or RECONNECTED. onEvent decodes the node data as UTF-8, takes
 * the value from its JSON NodeInfo, and updateFieldValue maps the node key through keyPropertyMap
 * to a field name and sets it by reflection. Fields are set directly, so setters on the bean are
 * not called.
 */
package com.huawei.jaguar.commons.sdk.configuration.proxy;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEvent;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventSource;
import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.factory.ZKClientFactory;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKClientConnectionListener;
import com.huawei.jaguar.commons.sdk.configuration.listener.ZKNodeListener;
import com.huawei.jaguar.commons.sdk.configuration.spring.SpringContext;
import com.huawei.jaguar.commons.sdk.configuration.utils.JSONUtils;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKNodePathUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.NodeInfo;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.curator.framework.state.ConnectionState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 根据ZK节点数据变化，刷新Spring Bean中占位符对应的字段值
 *
 */
public class SpringPlaceholderRefershProxy implements ZKNodeListener,ZKClientConnectionListener {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private volatile String beanName;
	private List<String> acceptPaths;
	/**
	 * Node key, as ZKNodePathUtils extracts it from the path, mapped to the bean field that
	 * receives the value.
	 */
	private Map<String,String> keyPropertyMap;
	private SpringContext context;
	private ZKClientFactory zkClientFactory;
	private String connectionName;
	
	public void initConnectionListener(){
		zkClientFactory.fetchZKClusterClientAsyn(connectionName, this);
	}
	
	public void setZkClientFactory(ZKClientFactory zkClientFactory) {
		this.zkClientFactory = zkClientFactory;
	}
	
	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}
	
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	
	public void setContext(SpringContext context) {
		this.context = context;
	}
	
	public void setKeyPropertyMap(Map<String, String> keyPropertyMap) {
		this.keyPropertyMap = keyPropertyMap;
	}
	
	public void setAcceptPaths(List<String> acceptPaths) {
		this.acceptPaths = acceptPaths;
	}

	@Override
	public boolean accept(ZKNodeEvent event) {
		ZKNodeEventSource eventSource=(ZKNodeEventSource)event.getSource();
		// A plain string prefix test, which already covers the equals case; "/a" therefore also
		// accepts "/ab".
		for (String acceptPath : acceptPaths) {
			if(eventSource.getData().getPath().startsWith(acceptPath)||eventSource.getData().getPath().equals(acceptPath))
					return true;
		}
		return false;
	}
	
	@Override
	public void onEvent(ZKNodeEvent event) {
		logger.debug("begin notify springPlacehoder property!!");
		synchronized (this) {
			ZKNodeEventSource eventSource=(ZKNodeEventSource)event.getSource();
			String key = ZKNodePathUtils.getPathName(eventSource.getData().getPath());
			String value = null;
			try {
				value = new String(eventSource.getData().getData(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("Unsupported this charset:{}{}","UTF-8",e);
				throw new RuntimeException(e);
			}
			// Empty node data is refused with an exception instead of clearing the field.
			if(StringUtils.isEmpty(value))
				throw new RuntimeException("can't set null value");
			NodeInfo node= JSONUtils.parseObject(value, NodeInfo.class);
            // When JSON parsing yields null, the raw node text is written as the value.
            value = node==null?value:node.getValue();
			Object bean = context.getBeanQuietly(beanName);
			// A bean missing from the context is an error rather than a silent skip.
			if(null==bean)throw new RuntimeException("maybe beanName not exsit:" + beanName);
			updateFieldValue(bean,key,value);
		}
	}

	/**
	 * The field is found on the class or its superclasses and made accessible, so private fields
	 * can be written. String, int, long and boolean fields are converted; fields of other types
	 * are left unchanged without a warning, and a bad number ends in a RuntimeException.
	 */
	private void updateFieldValue(Object obj,String key,String value)  {
		try {
			Field field = ReflectionUtils.findField(obj.getClass(),keyPropertyMap.get(key));// 找到属性对象，找不到时返回null
			if(null == field) {
				logger.warn("The class{}: not contians key{}:",obj.getClass(),key);
				return;
			}
			field.setAccessible(true);
			if (String.class.equals(field.getType()))
				field.set(obj, value);
			else if (int.class.equals(field.getType())
					|| Integer.class.equals(field.getType()))
				field.set(obj, Integer.valueOf(value));
			else if (long.class.equals(field.getType())
					|| Long.class.equals(field.getType()))
				field.set(obj, Long.valueOf(value));
			else if (boolean.class.equals(field.getType())
					|| Boolean.class.equals(field.getType()))
				field.set(obj, Boolean.valueOf(value));
		} catch (Exception e) {
			logger.error("springPlacehoder refeclt failed",e);
			throw new RuntimeException(e);
		}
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

}
