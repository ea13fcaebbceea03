/*
 * Lazily created singleton that maps a strategy type to a performance reporter. The nested holder
 * class builds the instance on the first getInstance call, relying on JVM class initialization.
 */
package com.huawei.jaguar.commons.sdk.log.perf;

import com.huawei.jaguar.commons.sdk.log.perf.impl.PerfomanceByLogImpl;

public class PerfStrategyFactory {
    /**
     * 初始化方法
     *
     */
    private PerfStrategyFactory() {
    }
    
    public static PerfStrategyFactory getInstance(){
        return InnerGetinstance.instance;
    }
    
    private static class InnerGetinstance{
        private static final PerfStrategyFactory instance = new PerfStrategyFactory();
    }
    
    /**
     * 根据策略类型获取相关实现
     * 
     */
    public PerfomanceService getPerfomanceStrategy(String strategyType) {
    	// Each call for LOG returns a new reporter. Any other type, including null, returns null.
    	if(StrategyType.LOG.equals(strategyType)){
            return new PerfomanceByLogImpl();
        }
    	return null;
    }
    
}
