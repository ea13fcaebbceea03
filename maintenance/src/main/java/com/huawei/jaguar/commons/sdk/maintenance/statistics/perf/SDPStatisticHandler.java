/*
 * A DSF channel handler that keeps a per-thread map of result code, result info and result-code
 * type, and turns each served request into KPI counts keyed by service. onReceiveRequest empties
 * the calling thread's map, stamps a serverStart time into the RPC attributes and counts the
 * request; business code on the same thread may then call setResultCode, setResultInfo and
 * setResultCodeType. onSendResponse fills a missing code from registered error-code parsers or
 * from the DSF trace or response, copies code and info onto the trace and the response message,
 * and records delay, outcome, error type and response counts. The response hook needs the
 * serverStart attribute written by the request hook, and both hooks count only while kpiFlag is
 * true.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.jaguar.commons.sdk.log.statelog.StateLoggerFactory;
import com.huawei.jaguar.commons.sdk.maintenance.dsf.DSFCallHandler;
import com.huawei.jaguar.commons.sdk.maintenance.dsf.IErrorCodeParser;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.LoadErrorCodeParser;
import com.huawei.jaguar.commons.sdk.maintenance.statistics.constant.StatisticsConstant;
import com.huawei.openas.dsf.channel.HandlerContext;
import com.huawei.openas.dsf.channel.SimpleHandler;
import com.huawei.openas.dsf.context.DSFException;
import com.huawei.openas.dsf.context.RPCContext;
import com.huawei.openas.dsf.service.ServiceInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 对外的DSF handler，负责记录结果码并统计KPI。
 */

public class SDPStatisticHandler extends SimpleHandler implements DSFCallHandler {
    private static final DebugLog LOGGER = LogFactory
            .getDebugLog(SDPStatisticHandler.class);
    /**
     * setResultCode and setResultInfo pass each value to this listener as well as storing it in
     * the thread map.
     */
    private ONExceptionServiceListener listener = ONExceptionServiceListener
            .getInstance();

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static SDPStatisticHandler handlerInstance = null;
    
    /**
     * When false, both hooks skip every SDPStatisticFacade and ErrorCodeFacade update but still
     * reset the context, stamp serverStart and attach result codes.
     */
    private boolean kpiFlag = true;

    /**
     * 单例方法
     *
     * @return
     */
    public static SDPStatisticHandler getInstance() {
        if (null == handlerInstance) {
            handlerInstance = new SDPStatisticHandler();
        }
        return handlerInstance;
    }

    /**
     * 保存上下文的内存区，防止其他服务应用"集成"该服务框架时出现不可预知的事情
     */
    private static final ThreadLocal<HashMap<String, String>> SDPcontextLocal = new ThreadLocal<HashMap<String, String>>() {
        @Override
        protected HashMap<String, String> initialValue() {
            // Each thread gets a fresh empty map on its first get, and again after
            // onReceiveRequest removes it.
            return new HashMap<String, String>();
        }
    };

    /**
     * 获取上下文map。
     *
     * @return上下文对象
     */
    public static HashMap<String, String> getContextMap() {
        // Returns the calling thread's live map, so entries a caller puts here are what the
        // getters below read.
        return SDPcontextLocal.get();
    }

    /**
     * 设置结果码类型。技术性错误还是业务性错误.
     *
     *           技术性错误码
     *           业务性错误码
     */
    public void setResultCodeType(String type) {
        // Null or empty types are ignored, so a type set earlier on this thread stays in place.
        if (StringUtils.isEmpty(type)) {
            return;
        }
        SDPcontextLocal.get().put(StatisticsConstant.RESULT_CODE_TYPE, type);
    }

    /**
     * 设置结果码。
     *
     * @param resultCode
     *           非空
     * @return 结果码为null时返回false
     */
    public boolean setResultCode(String resultCode) {
        // Only null is rejected; an empty code is stored, and onSendResponse treats it like no
        // code and falls back to the DSF values.
        if (null == resultCode) {
            return false;
        }
        listener.setResultCode(resultCode);
        SDPcontextLocal.get().put("retCode",
                resultCode);
        // The put just above stored the key, so any non-null code returns true here.
        if (SDPcontextLocal.get().containsKey(
                "retCode")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置结果信息
     *
     * @param resultInfo
     *           非空
     */
    public void setResultInfo(String resultInfo) {
        // Null or empty info is ignored and leaves any earlier info in place.
        if (StringUtils.isEmpty(resultInfo)) {
            return;
        }
        int len = resultInfo.length();
        // Longer info is cut to its first 512 characters, e.g. a 600-character message keeps
        // characters 0 to 511, and the cut text goes to both the listener and the map.
        int limitLen = 512;
        if (len > limitLen) {
            resultInfo = StringUtils.substring(resultInfo, 0, limitLen);
        }
        listener.setResultInfo(resultInfo);
        HashMap<String, String> map = SDPcontextLocal.get();
        map.put("ResultInfo", resultInfo);
    }

    /**
     * 获取上下文中的结果码
     *
     * @return 结果码
     */
    public static String getResultCode() {
        HashMap<String, String> map = SDPcontextLocal.get();
        if (null != map
                && map.containsKey("retCode")) {
            return map.get("retCode");
        }
        return null;
    }

    /**
     * 获取上下文中的结果码类型 技术性错误还是业务性错误
     *
     * @return 结果码类型
     */
    public static String getResultCodeType() {
        HashMap<String, String> map = SDPcontextLocal.get();
        if (null != map
                && map.containsKey(StatisticsConstant.RESULT_CODE_TYPE)) {
            return map.get(StatisticsConstant.RESULT_CODE_TYPE);
        }
        return null;
    }

    /**
     * 获取上下文中的结果信息
     *
     * @return 结果信息
     */
    public static String getResultInfo() {
        HashMap<String, String> map = SDPcontextLocal.get();
        if (null != map && map.containsKey("ResultInfo")) {
            return map.get("ResultInfo");
        }
        return null;
    }

    /*
     * 消息发送功能
     */
    public void onSendRequest(HandlerContext handlerCtx, RPCContext rpcCtx) {
        // Outgoing requests pass through untouched; nothing is counted on the client side.
        handlerCtx.fireSendRequest(rpcCtx);
    }

    /**
     * createServiceKey.
     *
     * @param rpcCtx
     *            rpcCtx
     * @return String
     */

    private String createServiceKey(RPCContext rpcCtx) {
        // The key has the form group#serviceName#operationName#version, e.g.
        // g1#OrderService#query#1.0.0; if reading the message throws, the error is logged and the
        // key stays null.
        String key = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            ServiceInfo sInfo = rpcCtx.getMsg().getServiceInfo();
            key = stringBuilder.append(sInfo.getGroup()).append("#")
                    .append(sInfo.getServiceName()).append("#")
                    .append(rpcCtx.getMsg().getOperationName()).append("#")
                    .append(sInfo.getServiceVersion()).toString();
        } catch (Exception e) {
            LOGGER.error("create service key happen exception . ", e);
        }
        return key;

    }

    /** {@inheritDoc} */
    @Override
    public void onReceiveRequest(HandlerContext handlerCtx, RPCContext rpcCtx) {
        // Logs whatever code an earlier request left on this thread, just before it is dropped.
        String resultCode = getResultCode();
        LOGGER.info("before remove resultCode = " + resultCode);
        // Dropping the thread's map gives this request an empty context, so a code left by an
        // earlier request on the same thread is not reported for this one.
        SDPcontextLocal.remove();
        Map<String, String> attributes = rpcCtx.getAttributes();
        // onSendResponse parses this value back to compute the delay; without it Long.parseLong
        // fails there.
        attributes.put("serverStart",
                String.valueOf(System.currentTimeMillis()));
        if (kpiFlag) {
            String serviceKey = createServiceKey(rpcCtx);
            SDPStatisticFacade.INSTANCE.addRequestNum(serviceKey);
            // Raised here and lowered in onSendResponse, so it counts requests still being served.
            SDPStatisticFacade.INSTANCE.incrementCurSessionNum(serviceKey);
            SDPStatisticFacade.INSTANCE.addTPSNum(serviceKey);
        }
        super.onReceiveRequest(handlerCtx, rpcCtx);

    }

    /** {@inheritDoc} */
    @Override
    public void onSendResponse(HandlerContext handlerCtx, RPCContext rpcCtx) {

        // The state log is cleared first and any Throwable is swallowed, so a failure here never
        // stops the counting below.
        try {
            // 清除流程节点
            StateLoggerFactory.clearStateLog();
        } catch (Throwable e) {
            // 不做处理。
        }

        Throwable cause = rpcCtx.getRspMsg().getThrowable();
        LOGGER.debug("the cause is :{} ", cause);
        // Only non-DSF exceptions go to the parsers; a DSFException is instead counted as a failed
        // response further down.
        if (null != cause && !(cause instanceof DSFException)) {
            setErrorInfoByParser(cause);
        }
        // 获取结果码信息
        String resultCode = getResultCode();
        String resultInfo = null;
        // With no code on the thread, the code comes from the trace info or response attachment
        // and no result info is sent; otherwise the thread's own code and info are both used.
        if (StringUtils.isEmpty(resultCode)) {
            resultCode = getResultCodeByDSF(rpcCtx);
        } else {
            resultInfo = getResultInfo();
        }
        if (null != rpcCtx.getTraceServiceInfo()) {
            rpcCtx.getTraceServiceInfo().setAttribute(
                    "retCode", resultCode);
            if (StringUtils.isNotEmpty(resultInfo)) {
                rpcCtx.getTraceServiceInfo().setAttribute(
                        "ResultInfo", resultInfo);
            }

        }
        if (null != rpcCtx.getRspMsg()) {
            rpcCtx.getRspMsg().setAttachValue(
                    "retCode", resultCode);
            if (StringUtils.isNotEmpty(resultInfo)) {
                rpcCtx.getRspMsg().setAttachValue(
                        "ResultInfo", resultInfo);
            }

        }
        if (kpiFlag) {
            String serviceKey = createServiceKey(rpcCtx);
            // Delay is the time since the request hook ran, e.g. serverStart 1000 and now 1250
            // gives 250 ms.
            long delaytime = System.currentTimeMillis()
                    - Long.parseLong(rpcCtx.getAttributes().get(
                    "serverStart"));
            SDPStatisticFacade.INSTANCE.setDelayTimes(serviceKey, delaytime);
            // A non-DSF exception counts as neither a successful nor a failed response; it shows
            // up only through the result code below.
            if (null == cause) {
                SDPStatisticFacade.INSTANCE.addSuccessfulRspNum(serviceKey);
            } else if (cause instanceof DSFException) {
                SDPStatisticFacade.INSTANCE.addFailedRspNum(serviceKey);
            }

            // 获取结果码信息
            if (!StringUtils.isEmpty(resultCode)
                    && !StatisticsConstant.SUCCESS_CODE.equals(resultCode)) {
                // 判断是否需要计入技术错误或非技术错误
                String retCodeType = getResultCodeType();
                // Any non-empty code other than SUCCESS_CODE is an error, and with no type stored
                // it counts as non-technical; a type matching neither constant raises neither
                // total but is still passed to ErrorCodeFacade.
                if (StringUtils.isEmpty(retCodeType)) {
                    retCodeType = StatisticsConstant.NON_TEC_FAILED_TYPE;
                }
                if (StatisticsConstant.NON_TEC_FAILED_TYPE.equals(retCodeType)) {
                    SDPStatisticFacade.INSTANCE
                            .addTotalNonTecFailed(serviceKey);
                } else if (StatisticsConstant.TEC_FAILED_TYPE
                        .equals(retCodeType)) {
                    SDPStatisticFacade.INSTANCE.addTotalTecFailed(serviceKey);
                }

                ErrorCodeFacade.INSTANCE.setErrorCodeInfo(serviceKey,
                        resultCode, retCodeType);
            } 
            // These run for every response while KPI counting is on, closing the session opened in
            // onReceiveRequest.
            SDPStatisticFacade.INSTANCE.decrementCurSessionNum(serviceKey);
            SDPStatisticFacade.INSTANCE.addRspNum(serviceKey);
        }

        super.onSendResponse(handlerCtx, rpcCtx);
    }

    /**
     * getParserClass gives a Throwable instance, and a parser matches only when that instance's
     * runtime class equals the cause's class exactly, so subclasses do not match. Each matching
     * parser writes its code, info and type through the setters, so with several matches the later
     * one wins except where its values are null or empty.
     */
    private void setErrorInfoByParser(Throwable cause) {

        Map<String, IErrorCodeParser> errorCodeParserMap = LoadErrorCodeParser
                .getErrorCodeParserMap();
        // With no parsers registered, nothing is set and the code is taken from DSF in
        // onSendResponse.
        if (null != errorCodeParserMap && errorCodeParserMap.size() > 0) {
            for (Map.Entry<String, IErrorCodeParser> entry : errorCodeParserMap
                    .entrySet()) {
                Throwable throwableClass = entry.getValue().getParserClass();
                if (cause.getClass().equals(throwableClass.getClass())) {
                    Map<String, String> errorInfoMap = entry.getValue()
                            .getErrorInfo(cause);
                    // 设置返回结果码
                    setResultCode(errorInfoMap
                            .get(StatisticsConstant.RESULT_CODE));
                    LOGGER.info("get result code by error parser is :"
                            + errorInfoMap
                            .get(StatisticsConstant.RESULT_CODE));
                    // 设置返回结果信息
                    setResultInfo(errorInfoMap
                            .get(StatisticsConstant.RESULT_INFO));
                    LOGGER.info("get result info by error parser is :"
                            + errorInfoMap
                            .get(StatisticsConstant.RESULT_INFO));
                    // 设置返回结果类型
                    setResultCodeType(errorInfoMap
                            .get(StatisticsConstant.RESULT_CODE_TYPE));
                    LOGGER.info("get result code type by error parser is :"
                            + errorInfoMap
                            .get(StatisticsConstant.RESULT_CODE_TYPE));
                }
            }
        } else {
            LOGGER.info("there is no  error parser. ");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onReceiveResponse(HandlerContext handlerCtx, RPCContext rpcCtx) {

        // Responses received as a client are passed on without counting.
        super.onReceiveResponse(handlerCtx, rpcCtx);
    }

    /**
     * Trace info, when present, is checked before the response attachment. An exception while
     * reading either is logged and yields null.
     */
    private String getResultCodeByDSF(RPCContext rpcCtx) {
        try {
            if (null != rpcCtx.getTraceServiceInfo() && StringUtils
                    .isNotEmpty(rpcCtx
                            .getTraceServiceInfo()
                            .getAttribute("retCode"))) {
                return rpcCtx.getTraceServiceInfo().getAttribute(
                        "retCode");
            } else {
                if (StringUtils.isNotEmpty(rpcCtx.getRspMsg().getAttachValue(
                        "retCode"))) {
                    return rpcCtx.getRspMsg().getAttachValue(
                            "retCode");
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            LOGGER.error("get result code from dsf RPC context exception {} "
                    + e.getMessage());
            return null;
        }
    }

	public boolean isKpiFlag() {
		return kpiFlag;
	}

	/**
	 * Both hooks read the flag on each call, so a change takes effect from the next request or
	 * response.
	 */
	public void setKpiFlag(boolean kpiFlag) {
		this.kpiFlag = kpiFlag;
	}

}
