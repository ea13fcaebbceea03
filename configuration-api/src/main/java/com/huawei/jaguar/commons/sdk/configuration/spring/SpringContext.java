package com.huawei.jaguar.commons.sdk.configuration.spring;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring容器对象
 */
public interface SpringContext extends ApplicationContextAware {

    /**
     * 获取Spring的ApplicationContext
     * @return Spring的ApplicationContext
     */
    ApplicationContext getApplicationContext();

    /**
     * 安静的获取Spring容器中的对象, 如果不存在，返回Null,不抛出异常
     * @param beanName Bean的名称
     * @return Object Object
     */
    Object getBeanQuietly(String beanName);

    /**
     * 安静的获取Spring容器中的对象, 如果不存在，返回Null,不抛出异常
     * @param beanName 名称
     * @param requiredType 类型
     * @param <T> 泛型
     * @return result
     */
    <T> T getBeanQuietly(String beanName, Class<T> requiredType);

    /**
     * 获取某个类型的所有Bean 如果不存在，返回空集合
     * @param type 类型
     * @param <T> 泛型
     * @return result
     */
    <T> List<T> getBeansOfType(Class<T> type);

    /**
     * 获取某个类型的所有Bean的名称,如果不存在,返回空数组
     * @param type 类型信息
     * @return result 所有类型为@type的Bean的名称
     */
    String[] getBeanNamesForType(Class<?> type);
}
