/*
 * Result callback for a lookup: fetchResource calls onFound with a non-empty string or onNotFound
 * when there is none.
 */
package com.raltatia.datacollection.measurements.video;

public interface ResourceCallback {
    void onFound(String str);

    void onNotFound();
}
