/*
 * Encodes and decodes the 16-byte check request as four big-endian ints: total length, command ID,
 * sequence ID and module ID at offsets 0, 4, 8 and 12. The constructor presets length and command
 * ID.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client;

public class MonitorRequest extends MonitorMsgHeader
{
    public static final int COMMAND_ID_CHECK = 0x21000014;

    public static final int TOTAL_LENGTH = 16;

    private int moduleID;

    private String timeStamp;

    public MonitorRequest()
    {
        setTotalLength(TOTAL_LENGTH);
        setCommandID(COMMAND_ID_CHECK);
    }

    public static MonitorRequest fromBytes(byte[] buff)
    {
        MonitorRequest monitorRequest = new MonitorRequest();
        // buff must hold at least 16 bytes or readInt throws ArrayIndexOutOfBoundsException; any
        // bytes past 16 are ignored.
        monitorRequest.setTotalLength(readInt(buff, 0));

        // read commandID
        monitorRequest.setCommandID(readInt(buff, 4));
        monitorRequest.setSequenceID(readInt(buff, 8));
        monitorRequest.setModuleID(readInt(buff, 12));

        return monitorRequest;
    }

    public byte[] toBytes()
    {
        // Sized from totalLength, which fromBytes copies from the input, so a value under 16 makes
        // the writes below throw.
        byte[] buff = new byte[getTotalLength()];
        writeInt(buff, 0, getTotalLength());
        writeInt(buff, 4, getCommandID());
        writeInt(buff, 8, getSequenceID());
        writeInt(buff, 12, getModuleID());

        return buff;
    }

    private static int readInt(byte[] b, int offset)
    {
        // Big-endian; the first byte needs no mask because shifting it by 24 pushes its
        // sign-extended bits out, so FF FF FF FE reads as -2 and 00 00 01 02 as 258.
        return (b[0 + offset] << 24) + ((b[1 + offset] & 0xFF) << 16) + ((b[2 + offset] & 0xFF) << 8)
                + ((b[3 + offset] & 0xFF) << 0);
    }

    public void writeInt(byte[] buff, int offset, int val)
    {
        buff[offset + 0] = (byte) (val >> 24);
        buff[offset + 1] = (byte) (val >> 16);
        buff[offset + 2] = (byte) (val >> 8);
        buff[offset + 3] = (byte) (val >> 0);
    }

    public void writeStr(byte[] buff, int offset, String val)
    {
        // Uses the platform default charset and writes no length or terminator; bytes that run
        // past the array end throw.
        byte[] tmp = val.getBytes();
        for (int i = 0; i < tmp.length; i++)
        {
            buff[offset + i] = tmp[i];
        }
    }

    public int getModuleID() {
        return moduleID;
    }

    public void setModuleID(int moduleID) {
        this.moduleID = moduleID;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("MonitorRequest [totalLength=");
        sb.append(getTotalLength());
        sb.append(", commandID=");
        sb.append(getCommandID());
        sb.append(", sequenceID=");
        sb.append(getSequenceID());
        sb.append(", moduleID=");
        sb.append(getModuleID());
        sb.append("]");
        return sb.toString();
    }
}
