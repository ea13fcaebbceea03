/*
 * Source of Logger instances, looked up either by class or by category name.
 */
package com.huawei.jaguar.commons.sdk.log;

public interface LogService {
    

    public Logger getLog(Class<?> clazz);

    public Logger getLog(String category);

}
