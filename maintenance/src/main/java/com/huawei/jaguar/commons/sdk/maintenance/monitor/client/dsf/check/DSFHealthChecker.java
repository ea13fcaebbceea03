/*
 * Answers one monitor request on an open socket: check decodes it, builds a reply echoing its
 * sequence and module IDs, and, for the check command, asks a DSFHealthService bean for the DSF
 * status. The service is looked up by bean ID from the application context on first use and cached
 * in dsfHealthService. The status becomes the reply's result code and the detail map its
 * description, rendered by convertToJson within 255 bytes.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.check;

import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorChecker;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorRequest;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.MonitorResponse;
import com.huawei.jaguar.commons.sdk.maintenance.monitor.client.dsf.DSFHealthService;
import com.huawei.openas.dsf.context.DSFException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于检测DSF健康的检测器
 */
public class DSFHealthChecker extends MonitorChecker {

	/**
	 * 日志组件
	 */
	private static final Logger logger = LoggerFactory.getLogger(DSFHealthChecker.class);

	

	/**
	 * 用应用程序上下文获取DSF服务bean id
	 */
	private String dsfServiceBeanID;

	/**
	 * 检测DSF服务的接口
	 */
	private DSFHealthService dsfHealthService;


	public DSFHealthChecker() {
	}
	
	public void init() throws IOException{
	}
	
	/**
	 * 
	 *@param clientSocket 客户端通讯socket
	 *@param rcvBuff 请求数据流
	 */
	public void check(Socket clientSocket, byte[] rcvBuff) {
		byte[] buff = null;
		try
		{
			logger.info("clientSocket=" + clientSocket);

			// 将request信息以流的形式写入到response
			OutputStream outputStream = clientSocket.getOutputStream();

			// rcvBuff must hold at least 16 bytes; a shorter one throws and no reply is written.
			MonitorRequest monitorRequest = MonitorRequest.fromBytes(rcvBuff);

			// Any command ID other than the check leaves this default reply with an empty description.
			MonitorResponse monitorResponse = new MonitorResponse(monitorRequest);
			// toBytes encodes this string, so a null description would throw.
			monitorResponse.setResultDesc("");

			// 检测状态
			if (monitorRequest.getCommandID() == MonitorRequest.COMMAND_ID_CHECK)
			{
				logger.info("dsfServiceBeanID=" + dsfServiceBeanID);
				Pair<Boolean, HashMap<String, String>> result =  checkStatus(dsfServiceBeanID);
				boolean status = result.getLeft();
				// true maps to RESULT_SUCCESS (0), false to RESULT_FAILED (1).
				monitorResponse.setResult(status? MonitorResponse.RESULT_SUCCESS : MonitorResponse.RESULT_FAILED);
				monitorResponse.setResultDesc(convertToJson(result.getRight()));
			}

			buff = monitorResponse.toBytes();
			// Always the full 275 bytes, padding included.
			outputStream.write(buff, 0, monitorResponse.getTotalLength());
			outputStream.flush();
		} catch (Throwable e) {
			// Any failure, including a socket write error, is only logged; the client then gets no
			// reply or a partial one.
			logger.info("Function check() failed！ Error code is " + e.getMessage());
		}
	}

	/**
	 * convert a HashMap to Json string
	 *
	 */
	public String convertToJson(final HashMap<String, String> map){
		StringBuilder sb = new StringBuilder();

		sb.append('{');
		for(Map.Entry<String, String> e : map.entrySet()){
			// Keys are written bare and values quoted with no escaping, e.g. an entry DSF -> ok
			// gives DSF:"ok", and entry order follows HashMap iteration.
			sb.append(e.getKey() + ":" + "\"" + e.getValue() + "\"" + ",");
		}

		// Removes the comma after the last entry; with an empty map there is none and the result
		// is {}.
		int index = sb.lastIndexOf(",");
		if (index >= 0) {
			sb.deleteCharAt(index);
		}

		sb.append('}');
		// Results over the reply's 255-byte description (in the default charset, as MonitorResponse
		// writes it) are replaced by a fixed message.
		if (sb.toString().getBytes().length > 255){
			return "HashMap is too large for heart beat";
		}

		return sb.toString();
	}

	/**
	 * 检测DSF服务状态
	 *
	 *@return 是否检测成功
	 *@return DSF检测的详细结果
	 */
	private Pair<Boolean, HashMap<String, String>> checkStatus(String dsfServiceBeanID){
		HashMap<String, String> details = new HashMap<>(8);
		try {
			// An empty or null bean ID yields failure without touching the context.
			if (StringUtils.isEmpty(dsfServiceBeanID)) {
				logger.error("dsfServiceBeanID is null,please check bean setting");
				details.put("Spring Bean", "dsfServiceBeanID is null");
				return new ImmutablePair<>(false, details);
			}

			logger.info("Enter checkStatus with bean id dsfServiceBeanID=" + dsfServiceBeanID);

			if (null == dsfHealthService) {
				logger.info("dsfHealthService is null,need to call getBean()");
				// A bean of another type throws ClassCastException, reported below as a non-DSF
				// failure; a failed lookup leaves the field null so the next check retries.
				dsfHealthService = (DSFHealthService) applicationContext.getBean(dsfServiceBeanID);
			}
			logger.info("Get service with bean id dsfServiceBeanID=" + dsfServiceBeanID);
			return dsfHealthService.checkStatus();
		} catch (Throwable throwable) {
			logger.error(throwable.getMessage(), throwable);
			if (!(throwable instanceof DSFException)) {
				// Keeps at most the first 50 characters of the exception text, e.g. a 70-character
				// toString is cut to 50.
				int errorLength = throwable.toString().length() > 50 ? 50 : throwable.toString().length();
				details.put("DSF", "Non DSF Exception:" + throwable.toString().substring(0, errorLength));
				return new ImmutablePair<>(false, details);
			} else {
				DSFException dsfException = (DSFException) throwable;

				// 该错误码也视为检测成功
				if ("405188101".equals(dsfException.getExceptionCode())) {
					details.put("DSF", "DSF Check Exception:" + dsfException.getExceptionCode() + " " + dsfException.getMessage());
					return new ImmutablePair<>(true, details);
				}
				// Any other DSF code counts as failure, with the code and message kept in the
				// details.
				details.put("DSF", "Other DSF Exception:" + dsfException.getExceptionCode() + " " + dsfException.getMessage());
				return new ImmutablePair<>(false, details);
			}
		}
	}

	/**
	 * @param dsfServiceBeanID
	 *            the dsfServiceBeanID to set
	 */
	public void setDsfServiceBeanID(String dsfServiceBeanID)
	{
		this.dsfServiceBeanID = dsfServiceBeanID;
	}

}
