/*
 * Decides from a finished JedisInvokeContext whether a Redis call ran too long, and writes an
 * alarm line for it. isTimeout compares the total time against the multi-key or single-key
 * threshold in the pool config; timeoutAlarm then formats the alarm. Both catch every Throwable so
 * that timing code never breaks the Redis call; isTimeout answers false in that case.
 */
package com.huawei.jaguar.commons.sdk.data.integrate.impl.cache.log;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.JedisPoolConfig;

public class JedisInvokeAlarm {
	private static Logger alarmLogger = LoggerFactory.getLogger("Runtime@SQLTIMEOUT_LOG");
	private static Logger commonsLogger = LoggerFactory.getLogger(JedisInvokeAlarm.class);
	
	public static void timeoutAlarm(JedisInvokeContext context) {
		
		try {
			List<String> keyList = context.getKeyList();
			if (keyList != null && keyList.size() > 0) {
				// More than one key takes the batch format; exactly one key takes the single
				// format, which also prints the server.
				if (context.getKeyList().size() > 1) {
					multiKey(context);
				} else {
					singleKey(context);
				}
			} else
					commonsLogger.error("print redis timeout log error, key list is null.");
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			commonsLogger.error("", tr);
		}
		
	}

	private static void multiKey(JedisInvokeContext context) {
		// Total time runs from connection start to transport end, and getconnection covers
		// connection start to connection end. For example, conStart 1000, conEnd 1004 and transEnd
		// 1050 give total 50, getconnection 4 and transport 46.
		long totalCost = context.getTransEndTime() - context.getConStartTime();
		long conStartTime = context.getConStartTime();
		long conEndTime = context.getConEndTime();
		long conTime = conEndTime - conStartTime;
		
		List<String> keyList = context.getKeyList();
		int keyLen = keyList.size();
		StringBuilder keyArr = new StringBuilder();
		// At most the first 10 keys are printed, but the full size is reported. The average uses
		// integer division, so 50 ms over 12 keys gives 4. keyLen is at least 2 here, so it is
		// never zero.
		int searchLen = keyLen > 10 ? 10 : keyLen;
		for (int index = 0; index < searchLen; index++){
			keyArr.append("[").append(keyList.get(index)).append("]");
		}
		alarmLogger.info("DESC=redis batch " + context.getInvokeMethodName() +
				" timeout, key=" + keyArr.toString() + " key list size is " + keyLen+
				", total costtime="+ totalCost +
				"ms [getconnection="+conTime+"ms, transport="+(totalCost-conTime)+
				"ms], average costtime="+(totalCost/keyLen)+"ms");
	}

	private static void singleKey(JedisInvokeContext context) {
		long totalCost = context.getTransEndTime() - context.getConStartTime();
		long conStartTime = context.getConStartTime();
		long conEndTime = context.getConEndTime();
		long conTime = conEndTime - conStartTime;
		
		alarmLogger.info("DESC=redis "+ context.getInvokeMethodName() +" timeout, key=[" + context.getKeyList().get(0) +
				"],server=[" + context.getServer()+
				"], costtime="+ totalCost +
				"ms [getconnection="+conTime+"ms, transport="+(totalCost-conTime)+"ms]");
	}
	
	public static boolean isTimeout(JedisInvokeContext context,JedisPoolConfig poolConfig) {
		
		try {
			List<String> keyList = context.getKeyList();
			long totalCost = context.getTransEndTime() - context.getConStartTime();
			// A total of zero or less counts as no timeout. This covers a transEnd that was never
			// set, which leaves it at 0 and makes the difference negative.
			if (keyList == null || keyList.size() <= 0 || totalCost <= 0)
				return false;
			if (context.getKeyList().size() > 1) {
				// The comparison is inclusive, so a cost equal to the threshold is a timeout.
				return totalCost >= poolConfig.getMutiKeyTimeOut();
			} else {
				return totalCost >= poolConfig.getSingleKeyTimeOut();
			}
		} catch (Throwable tr) {
			//防止打印日志异常导致后续流程中断。
			commonsLogger.error("", tr);
			return false;
		}
	}
}
