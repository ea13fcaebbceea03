/*
 * Wraps a Curator InterProcessMutex built on the given ZooKeeper path from the ZKClusterClient's
 * CuratorFramework, and checks the client's connection before each acquire or release. Curator
 * failures are logged and rethrown as ClusterClientOperationException with the path in the
 * message. When the client reports it is disconnected, the blocking acquire throws, the timed
 * acquire returns false and release only logs. The Curator mutex is reentrant per thread, so each
 * acquire needs a matching release from the same thread.
 */
package com.huawei.jaguar.commons.sdk.configuration.lock.impl;

import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;
import com.huawei.jaguar.commons.sdk.configuration.lock.IDistriProcessLock;
import com.huawei.jaguar.commons.sdk.configuration.zookeeper.ZKClusterClient;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.locks.InterProcessLock;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class DefaultDistriProcessMutex implements IDistriProcessLock{
    private Logger logger = LoggerFactory.getLogger(getClass());
    private final InterProcessMutex interProcessMutex;
    private final String lockPath;
    private final ZKClusterClient client;
    
	public DefaultDistriProcessMutex(ZKClusterClient client,String lockPath) {
		// Spring Assert throws IllegalArgumentException for a null client or a blank path, so no
		// instance exists without both.
		Assert.notNull(client);
		Assert.hasText(lockPath);
		this.lockPath = lockPath;
		this.client = client;
		// One mutex per instance, so reentrant hold counts are tracked only through this object; a
		// second instance on the same path competes with it like any other process.
		interProcessMutex = new InterProcessMutex(client.getCuratorFramework(), lockPath);
	}
	
	
	@Override
	public void acquire() throws ClusterClientOperationException {
		// When disconnected, the lock cannot be taken, so this throws instead of returning.
		if(client.isConnected()){
			try {
				interProcessMutex.acquire();
			} catch (Exception e) {
				logger.error("Failed to acquire the lock related to the path:{}{}",lockPath,e);
				throw new ClusterClientOperationException("Failed to acquire the lock related to the path:"+lockPath,e);
			}
		}else{
			logger.error("zkclient is disconnected");
			throw new ClusterClientOperationException("zkclient is disconnected, failed to acquire the lock related to the path:"+lockPath);
		}

	}
	
	@Override
	public boolean acquire(long time, TimeUnit unit) throws ClusterClientOperationException {
		if(client.isConnected()){
			try {
				// Returns false when the wait elapses without the lock; only failures reach the
				// catch block.
				return interProcessMutex.acquire(time, unit);
			} catch (Exception e) {
				logger.error("Failed to acquire the lock related to the path:{}{}",lockPath,e);
				throw new ClusterClientOperationException("Failed to acquire the lock related to the path:"+lockPath,e);
			}
		}else{
			logger.error("zkclient is disconnected");
			
		}
				// Reached only on the disconnected branch, so callers get the same false they
				// would get from a timeout.
				return false;
	}

	@Override
	public InterProcessLock getInterProcessLock() {
		return interProcessMutex;
	}
	
	@Override
	public String getLockPath() {
		return lockPath;
	}



	@Override
	public boolean isAcquiredInThisProcess() {
		return interProcessMutex.isAcquiredInThisProcess();
	}


	@Override
	public void release() throws ClusterClientOperationException {
		if(client.isConnected()){
			try {
				interProcessMutex.release();
			} catch (Exception e) {
				logger.error("Failed to release the lock related to the path:{}{}",lockPath,e);
				throw new ClusterClientOperationException("Failed to release the lock related to the path:"+lockPath,e);
			}
		}else{
			// While disconnected nothing is released and no exception is thrown; the caller
			// continues as if release had succeeded.
			logger.error("zkclient is disconnected");
			
		}
	}

	
	 

}
