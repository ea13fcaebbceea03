/*
 * Finds a method by name, and by exact parameter types unless they are null, scanning each class's
 * declared methods and climbing the superclass chain until a match is found.
 */
package com.huawei.jaguar.commons.sdk.configuration.utils;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 方法反射工具类
 */
public abstract class ReflectionUtils {

    /**
     * 沿继承关系向上检索，获取方法名一致、参数类型一致的方法
     * @param clazz 类
     * @param methodName 方法名
     * @param parameterTypes 参数类型列表，为null时不比较参数类型
     * @return result
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
            throws NoSuchMethodException {
        Method result = null;
        // The climb stops at Object, so methods declared only on Object are never found, and a
        // null clazz goes straight to the exception.
        while (null != clazz && (clazz != Object.class) && null == result) {
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                // When several methods match in one class, such as overloads with null
                // parameterTypes, the last in getDeclaredMethods order wins, and that order is
                // unspecified.
                if (methodName.equals(method.getName())
                        && (null == parameterTypes || Arrays.equals(parameterTypes,
                                method.getParameterTypes()))) {
                    result = method;
                }
            }
            if (null == result) {
                // Only superclasses are climbed; interfaces are never searched.
                clazz = clazz.getSuperclass();
            }
        }
        if (null == result) {
            // After a failed climb clazz is null or Object, so the message names that rather than
            // the starting class.
            throw new NoSuchMethodException("No such method " + methodName + " in " + clazz);
        }
        return result;
    }
}
