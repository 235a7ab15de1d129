/*
 * Immutable description of one ticket printer: numeric id, display name, and the host and port to
 * reach it. The class only carries these values and opens no connection itself.
 */
package com.telvozo.pos.ticket;

/**
 * Imprimante ticket reseau (host:port).
 */
public class PrinterInfo {

    private final int id;
    private final String name;
    private final String host;
    private final int port;

    public PrinterInfo(int id, String name, String host, int port) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
