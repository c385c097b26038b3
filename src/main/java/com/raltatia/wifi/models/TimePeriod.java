package com.raltatia.wifi.models;

/**
 * A leaderboard time interval: the label shown and the value sent to the server ("alltime",
 * "lastyear", ...).
 */
public class TimePeriod {
    private String label;
    private String value;

    public TimePeriod(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
