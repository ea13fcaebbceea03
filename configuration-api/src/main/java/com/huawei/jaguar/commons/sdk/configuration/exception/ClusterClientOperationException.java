/*
 * Unchecked exception for failed ZooKeeper cluster client operations; because it extends
 * RuntimeException, callers need not declare or catch it.
 */
package com.huawei.jaguar.commons.sdk.configuration.exception;

/**
 * ZK集群操作客户端异常
 */
public class ClusterClientOperationException extends RuntimeException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1570754408483743158L;

    /**
     * Leaves both message and cause null.
     */
    public ClusterClientOperationException() {
    }

    /**
     * @param message 异常信息
     */
    public ClusterClientOperationException(String message) {
        super(message);
    }

    /**
     * @param cause 异常堆栈
     */
    public ClusterClientOperationException(Throwable cause) {
        // The message becomes cause.toString(), or null when cause is null.
        super(cause);
    }

    /**
     * @param message 异常信息
     * @param cause 异常堆栈
     */
    public ClusterClientOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
