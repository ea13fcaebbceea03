/*
 * Makes sure two ZooKeeper nodes, the flow control service path and method path, exist, then
 * attaches child add, update and remove listeners to both. initConnectionListener must run after
 * the setters: it returns early when ZKEnvUtils reports no ZooKeeper environment. Otherwise it
 * creates each missing node under a distributed mutex named after connectionName, builds one
 * CallBackListener per path, stores both on zkClientUtil and registers them with the client. Any
 * failure is rethrown with the three settings in the message.
 */
package com.huawei.jaguar.commons.sdk.configuration.spring;

import com.huawei.jaguar.commons.sdk.configuration.event.ZKNodeEventType;
import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.listener.DsfFlowControlListener;
import com.huawei.jaguar.commons.sdk.configuration.lock.impl.DefaultDistriProcessMutex;
import com.huawei.jaguar.commons.sdk.configuration.utils.CallBackListener;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKClientUtil;
import com.huawei.jaguar.commons.sdk.configuration.utils.ZKEnvUtils;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.CreateMode;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsfFlowControlBean {
	private static final Logger logger = LoggerFactory.getLogger(DsfFlowControlBean.class);
	private ZKClientUtil zkClientUtil;
	private String connectionName;
	private String flowControlService;
	private String flowControlMethod;
	
	public void initConnectionListener() throws Exception{
		// Logged before the environment check, so the settings appear even when ZooKeeper is
		// absent.
		logger.info("connectionName=" + connectionName + "  flowControlService=" + flowControlService + " flowControlMethod=" + flowControlMethod);
		try {
			if (ZKEnvUtils.isNotZKEnv()) {
				logger.warn("the env has not zkServer");
				return;
			}
			// The service node is handled before the method node, each with empty data, and each
			// call takes and releases the lock separately.
			createNodeIfNotExist(zkClientUtil.getClient(), flowControlService, "");
			createNodeIfNotExist(zkClientUtil.getClient(), flowControlMethod, "");

		    // 创建监听
	        CallBackListener serviceListener = new CallBackListener(flowControlService, new DsfFlowControlListener(flowControlService, flowControlMethod), new ZKNodeEventType[]{ ZKNodeEventType.CHILD_ADDED, ZKNodeEventType.CHILD_UPDATED, ZKNodeEventType.CHILD_REMOVED });
	        // Each listener gets its own DsfFlowControlListener, but both are given the service
	        // and method paths, so either node's child changes reach a listener aware of both.
	        CallBackListener methodListener = new CallBackListener(flowControlMethod, new DsfFlowControlListener(flowControlService, flowControlMethod), new ZKNodeEventType[]{ ZKNodeEventType.CHILD_ADDED, ZKNodeEventType.CHILD_UPDATED, ZKNodeEventType.CHILD_REMOVED });
	        List<CallBackListener> list = new ArrayList<CallBackListener>();
	        list.add(serviceListener);
	        list.add(methodListener);
	        zkClientUtil.setList(list);

	        // 注册监听
	        zkClientUtil.getClient().registerListener(serviceListener.getPath(), serviceListener.getListener(), serviceListener.getType());
	        // Registration happens only after both nodes exist, so the listeners are attached to
	        // existing paths.
	        zkClientUtil.getClient().registerListener(methodListener.getPath(), methodListener.getListener(), methodListener.getType());
			
		} catch (Exception e) {
			// This also wraps the RuntimeException thrown by createNodeIfNotExist, so callers see
			// a single checked Exception naming the connection and paths.
			throw new Exception("connectionName=" + connectionName + "  flowControlService=" + flowControlService + " flowControlMethod=" + flowControlMethod, e);
		}
	}

	/**
	 * The lock path depends only on connectionName, so all beans and processes sharing a
	 * connection name serialize their node creation. If the lock is not obtained within 10
	 * seconds, the method returns without checking or creating the node.
	 */
	private void createNodeIfNotExist(ZKClusterClient client, String zkPath, String value){
		DefaultDistriProcessMutex processMutex = new DefaultDistriProcessMutex(client, "/config/lock/flowcontrol/" + connectionName);
		// Records whether the lock was actually acquired, so the finally block releases only a
		// lock this call holds.
		boolean flag = false;
		try{
			if (processMutex.acquire(10L, TimeUnit.SECONDS )){
				flag = true;
				// The existence check and the creation both happen inside the lock, so two
				// processes cannot both see the node missing and both create it.
				if(!client.isExist(zkPath)){
					client.create(zkPath, value, CreateMode.CREATE_MODE_PERSISTENT);
				}
			}
		} catch (Exception e){
			// Checked client and lock exceptions become unchecked here, since the method declares
			// none.
			throw new RuntimeException("inner other Exception",  e);
		} finally {
			if(flag) {
				try{
					// A ClusterClientOperationException from release is discarded, so it cannot
					// replace the outcome of the try block.
					processMutex.release();
				} catch (ClusterClientOperationException e) {
				}
			}
		}
	}
	
	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getFlowControlService() {
		return flowControlService;
	}

	public void setFlowControlService(String flowControlService) {
		this.flowControlService = flowControlService;
	}

	public String getFlowControlMethod() {
		return flowControlMethod;
	}

	public void setFlowControlMethod(String flowControlMethod) {
		this.flowControlMethod = flowControlMethod;
	}

	public void setZkClientUtil(ZKClientUtil zkClientUtil) {
		this.zkClientUtil = zkClientUtil;
	}
}
