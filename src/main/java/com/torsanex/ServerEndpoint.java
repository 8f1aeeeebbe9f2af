package com.torsanex;

/**
 * The address and port of a game server.
 */
public class ServerEndpoint {
    public final String address;
    public final int port;

    public ServerEndpoint(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        // For example, address "gs1" and port 8184 give "gs1:8184".
        return address + ":" + port;
    }
}
