/*
 * Message metrics hooks: start marks a message beginning between sender and receiver, and an end
 * overload records its final Result, optionally with exception and location.
 */
package com.huawei.jaguar.commons.sdk.maintenance.metrics;

public interface MessageMetricsHelper {
	public enum Result {SUCCEEDED, FAILED, TIMEOUT};
	
	//消息开始
	public  void start(String sender, String receiver, String msgType); 
	//消息结束，需指定消息处理的最终结果和失败时的错误码
	public void end(String sender, String receiver, String msgType, Result result, String exception, String location) ; 
	
	public void end(String sender, String receiver, String msgType, Result result) ; //消息结束，仅指定消息处理的最终结果
}
