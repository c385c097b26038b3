package com.raltatia.datacollection.signal;

/**
 * The figures of one cell that the live signal feed shows.
 */
public interface CellInfo2 {
    int getLac();

    int getPsc();

    int getCid();

    int getSignalDbm();

    int getSignalPercent();

    int getStrengthBars();

    String getNetworkType();

    String getNetworkId();
}
