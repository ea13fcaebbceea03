package com.huawei.jaguar.commons.sdk.configuration.lock;

import com.huawei.jaguar.commons.sdk.configuration.exception.ClusterClientOperationException;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.recipes.locks.InterProcessLock;

/**
 * Defines a lock to enforce cross process mutual exclusion 
 */
public interface IDistriProcessLock {
	
    /**
     * acquire the mutex - blocking until it's available.
     *
     * @throws ClusterClientOperationException ZK errors, interruptions, etc.
     */
    public void acquire() throws ClusterClientOperationException;

    /**
     * Acquire the mutex - blocks until it's available or the given time expires.
     *
     * @param time time to wait
     * @param unit time unit
     * @return true if the mutex was acquired, false if not
     * @throws ClusterClientOperationException ZK errors, interruptions, etc.
     */
    public boolean acquire(long time, TimeUnit unit) throws ClusterClientOperationException;

    /**
     * Perform one release of the mutex if the calling thread is the same thread that acquired it. If the
     * thread had made multiple calls to acquire, the mutex will still be held when this method returns.
     *
     * @throws ClusterClientOperationException ZK errors, interruptions, current thread does not own the lock
     */
    public void release() throws ClusterClientOperationException;
    

    
    /**
     * Returns true if the mutex is acquired by a thread in this JVM
     *
     * @return true/false
     */
    public boolean isAcquiredInThisProcess();
    
    /**
     * return path of the lock the mutex is operating on
     *
     * @return path of the lock
     */
    public String getLockPath();
    
    /**
     * return the underlying curator lock
     *
     * @return the curator lock
     */
    public InterProcessLock getInterProcessLock();


}
