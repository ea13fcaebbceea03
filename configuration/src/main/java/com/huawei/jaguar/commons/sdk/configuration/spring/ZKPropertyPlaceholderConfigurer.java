/*
 * Spring placeholder configurer that, after merging its property sources, expands indexed compound
 * properties into one property per resource name and keeps the merged set for getString lookups.
 * keyPatter selects which keys are expanded and resourcePatter lists the '|'-separated names; both
 * must be set before mergeProperties runs.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

public class ZKPropertyPlaceholderConfigurer extends PropertySourcesPlaceholderConfigurer implements ZKPropertyPlaceholder {
	
	private String keyPatter;
	private String resourcePatter;
	
	private Properties pro;
	
	@Override
	protected Properties mergeProperties() throws IOException {
		
		Properties properties = super.mergeProperties();
		// 按keyPatter拆分匹配的配置
		Map<String, String> convertedProps = convert(properties);
		// 加入处理过后的properties
		for (Map.Entry<String,String> convertedEntry : convertedProps.entrySet()) {
			properties.setProperty(convertedEntry.getKey(), convertedEntry.getValue());
		}
		this.pro = properties;
		return properties;
	}

	private Map<String, String> convert(Properties properties) {
		Map<String,String> convertedProps = new HashMap<String,String>(16);
		
		// Keys must match the whole pattern after trimming. Example: resourcePatter host|port and
		// key node[2] with value x|80 add host2=x and port2=80.
		Pattern p = Pattern.compile(keyPatter);
		
		String[] resourcePatters = resourcePatter.split("\\|");
		
		for (Map.Entry<Object, Object> propertyEntry : properties.entrySet()) {
			String key = (String)propertyEntry.getKey();
			
			 if (!p.matcher(key.trim()).matches()) {
				 continue;
			 }
			 
			 String[] values = ((String)propertyEntry.getValue()).split("\\|");
			 
			 // A value whose part count differs from the number of resource names fails the whole
			 // merge.
			 if (resourcePatters.length != values.length) {
				 throw new RuntimeException("the properties key is wrong:" + key);
			 }
			 
			 String indexNo = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
			 
			 for (int index = 0; index < values.length; index++) {
				 convertedProps.put(resourcePatters[index] + indexNo, values[index]);
			 }
		}
		
		return convertedProps;
	}

	public void setKeyPatter(String keyPatter) {
		this.keyPatter = keyPatter;
	}

	public void setResourcePatter(String resourcePatter) {
		this.resourcePatter = resourcePatter;
	}

	/**
	 * Returns null until mergeProperties has stored the merged set.
	 */
	public String getString(String key) {
		if(null==pro)
			return null;
		return this.pro.getProperty(key);
	}

	
}
