package com.huawei.jaguar.commons.sdk.maintenance.logset;

import java.util.List;
import java.util.Map;

/**
 * 高级设置校验的service
 * 
 */
public interface ParamValidateService {

	/**
	 * 校验传递的参数
	 */
	public void validate(String logType, String logLevel,
			Map<String, String> optParam, List<String> allCategory);
}
