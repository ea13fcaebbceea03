/*
 * A command-line client that asks a log server to trace a keyword. main accepts only a first
 * argument of "-c" followed by a non-empty keyword; "-h" in first place, or anything else, prints
 * the usage text. Later arguments are read as option pairs, where -h sets the host and -p the
 * port. All arguments are then joined with "|", terminated by "eof|eTrace" and sent over TCP, and
 * the reply lines are echoed.
 */
package com.huawei.jaguar.commons.log.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Sends an eTrace request to the log server and prints its response.
 */

public class SendEtraceMessage
{
    /**
     * Used unless a later "-h" pair replaces it. A blank -h value makes parseInputParam use the
     * local host address.
     */
    private static String serverIP = "10.179.131.90";
    private static int serverPort = 5112;
    // 读超时30s
    static int timeout = 30000;

    public static void main(String[] args) throws InterruptedException, UnknownHostException
    {
        // isValidCmd also accepts "-h", so it must be excluded here for help to print the usage
        // text instead of sending.
        if (isValidCmd(args) && !isHelpCmd(args))
        {
            parseInputParam(args);
            StringBuilder message = new StringBuilder();
            // "-c abc -p 6000 -t 60" is sent as "-c|abc|-p|6000|-t|60|" plus the terminator. -t is
            // not parsed locally and is passed on to the server.
            for (int i = 0; i < args.length; i++)
            {
                message.append(args[i]).append("|");
            }
            sendMessage2Server(message.toString());
        }
        else
        {
            printExample();
        }
    }

    /**
     * 将eTrace命令发送给服务端，并打印服务端的响应。
     * @param message 以"|"分隔的命令参数
     */
    private static void sendMessage2Server(String message)
    {
        Socket socket = null;
        BufferedReader br = null;
        Writer w = null;
        try
        {
            socket = new Socket(serverIP, serverPort);
            // A server silent for 30 seconds makes readLine throw SocketTimeoutException, which is
            // reported by the IOException handler.
            socket.setSoTimeout(timeout);
            w = new OutputStreamWriter(socket.getOutputStream(), "GBK");
            w.write(message);
            // The request is one GBK-encoded line ending in "eof|eTrace" and a newline. The
            // response is decoded with the platform default charset.
            w.write("eof|eTrace" + "\n");
            w.flush();
            // 2. 等待接受数据
            br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            StringBuilder rspSb = new StringBuilder();
            String temp = null;
            // Lines are echoed until one contains "eof|IpForbiden" or "eof|EXIT"; the text before
            // that marker is printed after the loop, or an empty line if the stream ends without
            // one.
            while (null != br && (temp = br.readLine()) != null)
            {
                if (temp.indexOf("eof|IpForbiden")!=-1)
                {
                    rspSb.append(temp.substring(0, temp.indexOf("eof|IpForbiden")));
                    break;
                }
                if (temp.indexOf("eof|EXIT")!=-1)
                {
                    rspSb.append(temp.substring(0, temp.indexOf("eof|EXIT")));
                    break;
                }
                System.out.println(temp);
            }
            System.out.println(rspSb.toString());
        }
        catch (UnknownHostException e)
        {
            System.out.println(e.getMessage());
        }
        catch (IOException e)
        {
            System.out.println(e.getMessage());
        }
        finally
        {
            // The reader is not closed by itself; closing the socket below also closes its input
            // stream.
            if (null != w)
            {
                try
                {
                    w.close();
                }
                catch (IOException e)
                {
                    System.out.println(e.getMessage());
                }
            }

            if (null != socket)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    // eat it.
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    /**
     * 命令为 -c 或 -h 时有效
     * @param params
     */
    private static boolean isValidCmd(String[] params)
    {
        if (null == params || params.length < 1)
        {
            return false;
        }
        // Checking the two forms separately lets main tell help apart from a trace request.
        return isKeyCmd(params) || isHelpCmd(params);
    }

    /**
     * -h
     * @param params
     * @return
     */
    private static boolean isHelpCmd(String[] params)
    {
        if (null == params || params.length < 1)
        {
            return false;
        }
        // Only the first position counts as help; "-h" further on is the host option.
        return "-h".equalsIgnoreCase(params[0].trim());
    }

    /**
     * -c
     * @param params
     * @return
     */
    private static boolean isKeyCmd(String[] params)
    {
        if (null == params || params.length < 1)
        {
            return false;
        }
        // A "-c" with no keyword, or only spaces, is rejected, so the usage text is printed.
        return "-c".equalsIgnoreCase(params[0].trim()) && params.length > 1 && StringUtils.isNotEmpty(params[1].trim());
    }

    private static void printExample()
    {
        System.out.println("The Etrace Commond like this: ./etrace.sh -c [Keyword] -t [TraceTime (TimeUnit:second) ] -h[IpAddress] -p[Port]");
        String help = "Usage:  etrace.sh -c <Keyword> -h<IpAddress> -p<Port> -t <TraceTime>  \r\n"
                + "Example:\r\n" + "    etrace.sh -c 13900000000  -h 10.179.131.90 -p 12345 -t 180     \r\n"
                + "Mandatory arguments:                                                       \r\n"
                + "<Keyword>     :  user number or other keyword.                                 \r\n"
                + "<IpAddress>   :  Server Ip address.                                             \r\n"
                + "<Port>        :  Server listen port.                                            \r\n"
                + "    -c    specify the keyword want to trace .\r\n" + "      \r\n"
                + "    -h    specify Server Ip address.\r\n" + "                      \r\n"
                + "    -p    specify Server listen port.\r\n" + "                      \r\n"
                + "    -t    time for printing etrace log, unit is second. default is 30 minites ";
        System.out.println(help);
    }

    private static void parseInputParam(String[] args) throws UnknownHostException
    {
        final int optLen = args.length - 2;
        // Pairs start at index 2, after "-c" and its keyword. With 7 arguments optLen is 5, so i
        // takes 2 and 4, reading up to args[5]. The unpaired args[6] is not parsed but is still
        // sent.
        for (int i = 2; (optLen - i) >= 0; i = i + 2)
        {
            String key = args[i];
            String value = args[i + 1];
            if ("-h".equalsIgnoreCase(key.trim()))
            {
                serverIP = value.trim();
            }
            // A non-numeric port is ignored, and the default 5112 stays.
            if ("-p".equalsIgnoreCase(key.trim()) && NumberUtils.isDigits(value.trim()))
            {
                serverPort = NumberUtils.toInt(value.trim());
            }
        }
        // serverIP starts non-empty, so this runs only when "-h" was given a blank value.
        if (StringUtils.isEmpty(serverIP))
        {
            InetAddress addr = InetAddress.getLocalHost();
            serverIP = addr.getHostAddress();
        }
    }
}
