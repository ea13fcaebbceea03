/*
 * Holds the three integer fields of a monitor message header (total length, command ID and
 * sequence ID) as plain mutable state read and written through getters and setters; nothing here
 * checks, derives or serialises the values.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client;

/**
 * Common header of the monitor messages: total length, command ID and sequence ID.
 */
public class MonitorMsgHeader
{
    private int totalLength;

    private int commandID;

    private int sequenceID;

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public int getCommandID() {
        return commandID;
    }

    public void setCommandID(int commandID) {
        this.commandID = commandID;
    }

    public int getSequenceID() {
        return sequenceID;
    }

    public void setSequenceID(int sequenceID) {
        this.sequenceID = sequenceID;
    }
}
