/*
 * Static hooks that stamp the stages of a Redis call into a JedisInvokeContext. The context is
 * kept in DataContextHolder's data context under CONNECTION_TIME. conStart creates the context if
 * none exists. Every other method returns quietly when no context exists, so conStart must come
 * first for anything to be recorded. removeContext detaches the record so the next conStart starts
 * a fresh one. Every method catches Throwable and logs it, so timing failures never reach the
 * caller.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import com.huawei.jaguar.commons.sdk.utils.context.DataContextConstants;
import com.huawei.jaguar.commons.sdk.utils.context.DataContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JedisInvokeContextMark {
	private static Logger logger = LoggerFactory.getLogger(JedisInvokeContextMark.class);
	private static String COLON = ":";

	public static void conStart() {
		try {
			long startTime = System.currentTimeMillis();
			// An existing context is reused, so calling conStart again only resets the start time.
			// Keys and method name from earlier calls stay.
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null) {
				context = new JedisInvokeContext();
				DataContextHolder.getDataContext().setContext(
						DataContextConstants.CONNECTION_TIME, context);
			}
	
			context.setConStartTime(startTime);
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}

	public static void conEnd() {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			context.setConEndTime(System.currentTimeMillis());
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}
	
	public static void setMethod(String method) {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
				.getDataContext().getContext(DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			
			// The first method name recorded wins; later calls leave it unchanged.
			if (context.getInvokeMethodName() == null)
				context.setInvokeMethodName(method);
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}

	public static void addKey(String key) {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			List<String> keyList = context.getKeyList();
			// The list is created on the first key; duplicate keys are kept, so the count is per
			// call, not per distinct key.
			if (keyList == null) {
				keyList = new ArrayList<String>();
				context.setKeyList(keyList);
			}
			keyList.add(key);
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}
	
	public static void addPipelineInvokeInfo(String method, String key) {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			
			// Works like setMethod followed by addKey: the first method name is kept and the key
			// is appended.
			if (context.getInvokeMethodName() == null)
				context.setInvokeMethodName(method);
			
			List<String> keyList = context.getKeyList();
			if (keyList == null) {
				keyList = new ArrayList<String>();
				context.setKeyList(keyList);
			}
			keyList.add(key);
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}
	
	public static void addPipelineInvokeInfo(String method, byte[] key) {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			
			if (context.getInvokeMethodName() == null)
				context.setInvokeMethodName(method);
			
			List<String> keyList = context.getKeyList();
			if (keyList == null) {
				keyList = new ArrayList<String>();
				context.setKeyList(keyList);
			}
			// Bytes are decoded with the platform default charset.
			keyList.add(new String(key));
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}

	public static void transEnd() {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			context.setTransEndTime(System.currentTimeMillis());
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}
	
	
	/**
	 * Replaces the key list and method name outright instead of appending. All keys are decoded
	 * before any setter runs, so a null key fails before the context is changed.
	 */
	public static void transEnd(String methodName,String host,int port,byte[]...keys) {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			List<String> keyList = new ArrayList<String>();
			for(byte[] key:keys){
				keyList.add(new String(key));
			}
			context.setKeyList(keyList);
			context.setServer(host+COLON+port);
			context.setInvokeMethodName(methodName);
			context.setTransEndTime(System.currentTimeMillis());
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}
	
	public static void transEnd(String methodName,String host,int port,String...keys) {
		try {
			JedisInvokeContext context = (JedisInvokeContext) DataContextHolder
					.getDataContext().getContext(
							DataContextConstants.CONNECTION_TIME);
			if (context == null)
				return;
			context.setServer(host+COLON+port);
			context.setInvokeMethodName(methodName);
			// Arrays.asList gives a fixed-size list backed by keys. A later addKey on it throws
			// UnsupportedOperationException, which addKey catches and logs.
			context.setKeyList(Arrays.asList(keys));
			context.setTransEndTime(System.currentTimeMillis());
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
		}
	}

	public static JedisInvokeContext removeContext() {
		try {
			// Returns null when no context was stored or the removal fails.
			return (JedisInvokeContext) DataContextHolder
					.getDataContext().removeAttribute(
							DataContextConstants.CONNECTION_TIME);
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			logger.error("", tr);
			return null;
		}
	}
}
