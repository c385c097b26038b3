package com.raltatia.datacollection.config;

/**
 * One latency target of the ping test.
 */
public class PingHost {
    public final String url;
    public final String name;

    public PingHost(String url, String name) {
        this.url = url;
        this.name = name;
    }
}
