/*
 * Static entry points that time a request and its nested phases on the current thread and log an
 * error when the request takes too long. initStateLog clears the thread's records and adds the
 * request entry first; startPhaseStateLog and endPhaseStateLog push and pop phase entries;
 * finishStateLog stamps the first entry, logs if over the threshold, then clears. The manager is
 * fetched once from the application context by bean name, but only the two start methods trigger
 * that lookup, so finish, clear and end do nothing until one has succeeded. All methods except the
 * deprecated init return early unless fatal level is enabled on the STATELOG logger.
 */
package com.huawei.jaguar.commons.sdk.log.statelog;

import com.huawei.bme.commons.om.log.DebugLog;
import com.huawei.bme.commons.om.log.LogFactory;
import com.huawei.bme.commons.trace.context.TraceContextHolder;
import com.huawei.jaguar.commons.sdk.utils.context.ApplicationContextUtil;

import org.apache.commons.collections.CollectionUtils;

public class StateLoggerFactory {
    private final static DebugLog stateLog = LogFactory.getDebugLog("STATELOG");
    private static       StateInfoManager stateInfoManager;
    private static final String STATE_MANAGER_BEANNAME = "stateInfoManager";
    private static final int FIRST_INDEX = 0;

    /**
     * Volatile so a lookup done on one thread is visible to the others.
     */
    private static volatile boolean hasInited = false;

    @Deprecated
    public static void initStateLog(String serviceName, String functionName,String traceId,String extendInfo) {
        // Unlike the newer variant, this one ignores the logger level and takes the trace ID from
        // its argument.
        initStateInfoManager();
        if(null == stateInfoManager){
            return;
        }
        // Dropping earlier records on this thread makes the request entry index 0, which
        // finishStateLog times.
        stateInfoManager.clearStateInfoList();
        StateInfo requestStartState = new StateInfo();
        requestStartState.setPhaseName(serviceName+ "#" + functionName);
        requestStartState.setServiceName(serviceName);
        requestStartState.setFunctionName(functionName);
        requestStartState.setTraceId(traceId);
        requestStartState.setStartTime(System.currentTimeMillis());
        requestStartState.setExtendInfo(extendInfo);
        stateInfoManager.getStateInfoList().add(requestStartState);
        stateInfoManager.getStateInfoStack().push(requestStartState);
    }

    /**
     * state log first enter init .
     * @param serviceName
     * @param functionName
     * @param extendInfo
     */
    public static void initStateLog(String serviceName, String functionName, String extendInfo) {
        initStateInfoManager();
        if(!stateLog.isFatalEnable()){
            return;
        }
        if (null == stateInfoManager) {
            return;
        }
        stateInfoManager.clearStateInfoList();
        StateInfo requestStartState = new StateInfo();
        requestStartState.setPhaseName(serviceName+ "#" + functionName);
        requestStartState.setServiceName(serviceName);
        requestStartState.setFunctionName(functionName);
        // Stays empty when there is no trace context or it has no trace ID.
        String traceId = "";
        if(null != TraceContextHolder.getDataContext() && null != TraceContextHolder.getDataContext().getTraceID()) {
            traceId = TraceContextHolder.getDataContext().getTraceID();
        }
        requestStartState.setTraceId(traceId);
        requestStartState.setStartTime(System.currentTimeMillis());
        requestStartState.setExtendInfo(extendInfo);
        stateInfoManager.getStateInfoList().add(requestStartState);
        stateInfoManager.getStateInfoStack().push(requestStartState);
    }

    /**
     * state log function execute finish
     */
    public static void finishStateLog() {
        if(!stateLog.isFatalEnable()){
            return;
        }
        if (null == stateInfoManager) {
            return;
        }
        // Records can be absent if no start method ran on this thread since the last clear.
        if(CollectionUtils.isNotEmpty(stateInfoManager.getStateInfoList())){
            StateInfo firstState = stateInfoManager.getStateInfoList().get(FIRST_INDEX);
            firstState.setEndTime(System.currentTimeMillis());

            // Start 1000, end 1600 and threshold 500 give 600 >= 500, so the line is logged; a
            // threshold of 0 logs every request.
            if((firstState.getEndTime()- firstState.getStartTime()) >= stateInfoManager.getTimeOutValue()){
                StringBuilder sb = new StringBuilder();
                sb.append("DESC=").append(firstState.getPhaseName()).append(" execute timeout,traceID=")
                        .append(firstState.getTraceId()).append(",param=").append(firstState.getExtendInfo())
                        .append(", costtime=").append(firstState.getEndTime()- firstState.getStartTime())
                        .append("ms,").append(stateInfoManager.toString());
                stateLog.error(sb.toString());
            }
        }
        // Runs whether or not anything was logged, so the next request on this thread starts
        // empty.
        stateInfoManager.clearStateInfoList();
    }


    public static void clearStateLog(){
        if(!stateLog.isFatalEnable()){
            return;
        }
        if (null == stateInfoManager) {
            return;
        }
        stateInfoManager.clearStateInfoList();
    }

    /**
     * state log phase init
     * @param phaseName
     */
    public static void startPhaseStateLog(String phaseName, String extendInfo) {
        initStateInfoManager();
        if(!stateLog.isFatalEnable()){
            return;
        }
        if(null == stateInfoManager){
            return;
        }
        StateInfo phaseState = new StateInfo();
        phaseState.setPhaseName(phaseName);
        phaseState.setStartTime(System.currentTimeMillis());
        phaseState.setExtendInfo(extendInfo);
        stateInfoManager.getStateInfoList().add(phaseState);
        stateInfoManager.getStateInfoStack().push(phaseState);
    }

    /**
     * state log phase end
     * @param phaseName
     */
    public static void endPhaseStateLog(String phaseName) {
        if(!stateLog.isFatalEnable()){
            return;
        }
        if(null == stateInfoManager){
            return;
        }
        // Stack.pop throws on an empty stack, so an end call with no open phase is ignored.
        if(stateInfoManager.getStateInfoStack().isEmpty()){
            return;
        }
        // The top entry is popped even when its name differs; its end time is then left unset.
        StateInfo topStateInfo = stateInfoManager.getStateInfoStack().pop();
        if ( null != topStateInfo && topStateInfo.getPhaseName().equals(phaseName)){
            topStateInfo.setEndTime(System.currentTimeMillis());
        }
    }

    /**
     * when use state log, a stateInfoManager bean should be configured in the application context
     */
    private static void initStateInfoManager(){
        if (hasInited){
            return;
        }

        // With no context yet the flag stays false and the next call retries the lookup.
        if(ApplicationContextUtil.getApplicationContext() != null) {
            stateInfoManager = ApplicationContextUtil.getApplicationContext().getBean(STATE_MANAGER_BEANNAME, StateInfoManager.class);
            hasInited = true;
        }
    }
}
