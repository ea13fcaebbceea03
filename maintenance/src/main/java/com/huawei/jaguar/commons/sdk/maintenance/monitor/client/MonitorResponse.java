/*
 * Encodes and decodes the 275-byte reply to a check request: five big-endian ints (total length,
 * command ID, sequence ID, result, module ID) at offsets 0 to 16, then a 255-byte description from
 * offset 20. Built from a request, it echoes that request's sequence and module IDs and starts as
 * success.
 */
package com.huawei.jaguar.commons.sdk.maintenance.monitor.client;

public class MonitorResponse extends MonitorMsgHeader
{
    public static final int RESULT_SUCCESS = 0;

    public static final int RESULT_FAILED = 1;

    /**
     * command ID
     */
    private static final int COMMAND_ID = 0x61000014;

    /**
     * Total length
     */
    public static final int TOTAL_LENGTH = 275;

    /**
     * Result
     */
    private int result;

    /**
     * Module ID of feed back
     */
    private int moduleID;

    /**
     * Another describe of the result.
     */
    private String resultDesc;

    public MonitorResponse()
    {
        setTotalLength(TOTAL_LENGTH);
        setCommandID(COMMAND_ID);
    }

    public MonitorResponse(MonitorRequest request)
    {
        // this() sets length and command ID first; resultDesc stays null, so it must be set before
        // toBytes.
        this();
        setSequenceID(request.getSequenceID());
        setModuleID(request.getModuleID());
        setResult(RESULT_SUCCESS);
    }

    public static MonitorResponse fromBytes(byte[] buff)
    {
        MonitorResponse monitorResponse = new MonitorResponse();
        monitorResponse.setTotalLength(readInt(buff, 0));
        monitorResponse.setCommandID(readInt(buff, 4));
        monitorResponse.setSequenceID(readInt(buff, 8));
        monitorResponse.setResult(readInt(buff, 12));
        monitorResponse.setModuleID(readInt(buff, 16));
        // Needs at least 275 bytes; the description is read at full width, so unused zero bytes
        // stay as NUL characters at its end.
        monitorResponse.setResultDesc(readString(buff, 20, 255));


        return monitorResponse;
    }

    public byte[] toBytes()
    {
        // Zero-filled, so description bytes not written stay zero as padding.
        byte[] buff = new byte[getTotalLength()];
        writeInt(buff, 0, getTotalLength());
        writeInt(buff, 4, getCommandID());
        writeInt(buff, 8, getSequenceID());
        writeInt(buff, 12, getResult());
        writeInt(buff, 16, getModuleID());
        // getBytes on a null description throws NullPointerException, and one longer than 255
        // bytes in the default charset runs past the array.
        writeString(buff, 20, getResultDesc());
        return buff;
    }

    private static int readInt(byte[] buff, int offset)
    {
        // Same big-endian decode as the request uses, e.g. 80 00 00 00 reads as Integer.MIN_VALUE.
        return (buff[0 + offset] << 24) + ((buff[1 + offset] & 0xFF) << 16) + ((buff[2 + offset] & 0xFF) << 8)
                + ((buff[3 + offset] & 0xFF) << 0);
    }

    private static String readString(byte[] buff, int offset, int nLen)
    {
        byte[] b = new byte[nLen];

        for (int i = 0; i < nLen; i++)
        {
            b[i] = buff[offset + i];
        }

        // Decodes with the platform default charset, the same one writeString encodes with.
        return new String(b);
    }

    public void writeInt(byte[] buff, int offset, int val)
    {
        // High byte first, the inverse of readInt.
        buff[offset + 0] = (byte) (val >> 24);
        buff[offset + 1] = (byte) (val >> 16);
        buff[offset + 2] = (byte) (val >> 8);
        buff[offset + 3] = (byte) (val >> 0);
    }

    public void writeString(byte[] buff, int offset, String val)
    {
        // Copies bytes as they are, writing no length or terminator.
        byte[] tmp = val.getBytes();
        for (int i = 0; i < tmp.length; i++)
        {
            buff[offset + i] = tmp[i];
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getModuleID() {
        return moduleID;
    }

    public void setModuleID(int moduleID) {
        this.moduleID = moduleID;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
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
        sb.append(", result=");
        sb.append(getResult());
        sb.append(", moduleID=");
        sb.append(getModuleID());
        sb.append(", resultDesc=");
        sb.append(getResultDesc());
        sb.append("]");
        return sb.toString();
    }
}
