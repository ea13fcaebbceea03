/*
 * Contract for log filters, every implementing bean of which CommonLogFactoryBean collects from
 * the Spring context.
 */
package com.huawei.jaguar.commons.sdk.maintenance.logset;

import java.util.List;

/**
 * Filter for Common Logs,such as inforLog
 * 过滤相关的日志文件
 */
public interface LogTypeFilter {
  
  public boolean accept(String category);
  
  public List<String> getLog(String category, List<String> logParams);
  
  public String getLogCategory(String category);
  
  public List<String> getLog(List<String> logParams);
}
