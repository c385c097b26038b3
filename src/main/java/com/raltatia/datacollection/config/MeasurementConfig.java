package com.raltatia.datacollection.config;

import java.io.Serializable;

/**
 * The settings of one video test: its name, its kind (the config's video type) and the URL to
 * play.
 */
public class MeasurementConfig implements Serializable {
    public String name;
    public String type;
    public String url;

    public MeasurementConfig(String name, String type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }
}
