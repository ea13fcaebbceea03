package com.huawei.jaguar.commons.sdk.data.integrate.vo;

/**
 * Host and port of one cache server.
 */
public class ServerInfo {

    private String host;

    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
