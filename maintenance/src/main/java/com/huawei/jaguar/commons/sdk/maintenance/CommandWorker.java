/*
 * Runs on its own thread to wait for a process to exit and record the exit status.
 */
package com.huawei.jaguar.commons.sdk.maintenance;

public class CommandWorker extends Thread {
	private final Process process;
    private Integer status;
  
    public CommandWorker(Process process) {
        this.process = process;
    }
  
    @Override
    public void run() {
        try {
            status = process.waitFor();
        }
        catch (InterruptedException ignore) {
            return;
        }
    }
  
    /**
     * Null until the wait in run completes, and stays null if that wait is interrupted.
     */
    public Integer getStatus() {
        return status;
    }
}
