package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SDP服务统计计数器.
 * 
 */
public class SDPServiceCountItem {

	/**
	 * 请求Transaxtion数.
	 */
	private AtomicLong requestNum = new AtomicLong();

	/**
	 * 成功结束的Transaxtion数.
	 */
	private AtomicLong successResponseNum = new AtomicLong();

	/**
	 * 失败结束的Transaxtion数.
	 */
	private AtomicLong failRequestNum = new AtomicLong();
	
	/**
	 * 接收的Response的个数(含超时).
	 */
	private AtomicLong responseNum = new AtomicLong();

	/**
	 * 丢弃的请求个数.
	 */
	private AtomicLong discardedRequestNum = new AtomicLong();

	/**
	 * 当前的会话数.
	 */
	private AtomicLong curSessionNum = new AtomicLong();

	/**
	 * 请求时间.
	 */
	private Long maxDelayTime = 0L;
	
	/**
	 * 0 means no sample yet. SDPStatisticFacade replaces a 0 minimum with the next delay it is
	 * given.
	 */
	private Long minDelayTime = 0L;
	
	/**
	 * A running sum of delays, not an average: delays of 120 and 80 leave 200.
	 */
	private Long delayTime = 0L;

	/**
	 * 累计技术类异常.
	 */
	private AtomicLong totalTecFailed = new AtomicLong();
	
	/**
	 * 非技术类异常.
	 */
	private AtomicLong totalNonTecFailed = new AtomicLong();	
	
	/**
	 * Keys are "0.5", "1", "2", "5" and "5+", filled by SDPStatisticFacade. A key appears only
	 * once its bucket has been hit.
	 */
	private ConcurrentMap<String, AtomicLong> delaytimeMap =  new ConcurrentHashMap<String, AtomicLong>();
	
	/**
	 * @return the totalTecFailed
	 */
	public AtomicLong getTotalTecFailed() {
		return totalTecFailed;
	}

	/**
	 * @param totalTecFailed the totalTecFailed to set
	 */
	public void setTotalTecFailed(AtomicLong totalTecFailed) {
		this.totalTecFailed = totalTecFailed;
	}

	/**
	 * @return the totalNonTecFailed
	 */
	public AtomicLong getTotalNonTecFailed() {
		return totalNonTecFailed;
	}

	/**
	 * @param totalNonTecFailed the totalNonTecFailed to set
	 */
	public void setTotalNonTecFailed(AtomicLong totalNonTecFailed) {
		this.totalNonTecFailed = totalNonTecFailed;
	}

	/**
	 * @return the curSessionNum
	 */
	public AtomicLong getCurSessionNum() {
		return curSessionNum;
	}
	
	/**
	 * @return the responseNum
	 */
	public AtomicLong getResponseNum() {
		return responseNum;
	}

	/**
	 * @param responseNum the responseNum to set
	 */
	public void setResponseNum(AtomicLong responseNum) {
		this.responseNum = responseNum;
	}
	/**
	 * @return the delaytimeMap
	 */
	public ConcurrentMap<String, AtomicLong> getDelaytimeMap() {
		return delaytimeMap;
	}

	/**
	 * @param delaytimeMap the delaytimeMap to set
	 */
	public void setDelaytimeMap(ConcurrentMap<String, AtomicLong> delaytimeMap) {
		this.delaytimeMap = delaytimeMap;
	}

	/**
	 * Must not be null, because SDPStatisticFacade unboxes these values into long.
	 */
	public Long getMaxDelayTime() {
		return maxDelayTime;
	}

	public Long getMinDelayTime() {
		return minDelayTime;
	}

	public void setMaxDelayTime(Long maxDelayTime) {
		this.maxDelayTime = maxDelayTime;
	}

	public void setMinDelayTime(Long minDelayTime) {
		this.minDelayTime = minDelayTime;
	}

	/**
	 * @param curSessionNum
	 *            the curSessionNum to set
	 */
	public void setCurSessionNum(AtomicLong curSessionNum) {
		// SDPStatisticFacade overwrites this with its long-lived per-service session counter when
		// the item is taken. The value therefore reflects live sessions, not only this statistics
		// period.
		this.curSessionNum = curSessionNum;
	}

	/**
	 * @return the requestNum
	 */
	public AtomicLong getRequestNum() {
		return requestNum;
	}

	/**
	 * @param requestNum
	 *            the requestNum to set
	 */
	public void setRequestNum(AtomicLong requestNum) {
		this.requestNum = requestNum;
	}

	/**
	 * @return the successResponseNum
	 */
	public AtomicLong getSuccessResponseNum() {
		return successResponseNum;
	}

	/**
	 * @param successResponseNum
	 *            the successResponseNum to set
	 */
	public void setSuccessResponseNum(AtomicLong successResponseNum) {
		this.successResponseNum = successResponseNum;
	}

	/**
	 * @return the failRequestNum
	 */
	public AtomicLong getFailRequestNum() {
		return failRequestNum;
	}

	/**
	 * @param failRequestNum
	 *            the failRequestNum to set
	 */
	public void setFailRequestNum(AtomicLong failRequestNum) {
		this.failRequestNum = failRequestNum;
	}

	/**
	 * @return the discardedRequestNum
	 */
	public AtomicLong getDiscardedRequestNum() {
		return discardedRequestNum;
	}

	/**
	 * @param discardedRequestNum
	 *            the discardedRequestNum to set
	 */
	public void setDiscardedRequestNum(AtomicLong discardedRequestNum) {
		this.discardedRequestNum = discardedRequestNum;
	}

	/**
	 * service name.
	 */
	private String serviceName;

	/**
	 * @return serviceName
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * @param serviceName
	 *            serviceName
	 */
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * @return delayTime
	 */
	public Long getDelayTime()
	{
		return delayTime;
	}

	/**
	 * @param delayTime
	 *            delayTime
	 */
	public void setDelayTime(Long delayTime)
	{
		this.delayTime = delayTime;
	}
	
	/**
	 * The label successRequestNum prints the successResponseNum counter.
	 */
	@Override
    public String toString()
	{
	    StringBuilder sBuilder = new StringBuilder();
	    sBuilder.append(" requestNum=").append(requestNum);
	    sBuilder.append(" responseNum=").append(responseNum);
	    sBuilder.append(" successRequestNum=").append(successResponseNum);
	    sBuilder.append(" failRequestNum=").append(failRequestNum);
	    sBuilder.append(" discardedRequestNum=").append(discardedRequestNum);
	    sBuilder.append(" curSessionNum=").append(curSessionNum);
	    sBuilder.append(" delayTime=").append(delayTime);
	    sBuilder.append(" maxDelayTime=").append(maxDelayTime);
	    sBuilder.append(" minDelayTime=").append(minDelayTime);
	    sBuilder.append(" delaytimeMap=").append(delaytimeMap);
	    sBuilder.append(" totalTecFailed=").append(totalTecFailed);
	    sBuilder.append(" totalNonTecFailed=").append(totalNonTecFailed);
	    return sBuilder.toString();
	}
}
