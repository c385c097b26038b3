package com.raltatia.datacollection.measurements.cell;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether location is switched on on the device, and whether the last fix came from a mock
 * provider.
 */
public class LocationSettings {
    public final AtomicBoolean locationEnabled = new AtomicBoolean(false);
    public final AtomicBoolean mockLocation = new AtomicBoolean(false);

    public void setLocationEnabled(boolean enabled) {
        locationEnabled.set(enabled);
    }

    public void setMockLocation(boolean mock) {
        mockLocation.set(mock);
    }
}
