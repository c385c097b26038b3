/*
 * Namespace for a progress listener that reports a position and receives a resolved source string.
 */
package com.raltatia.datacollection.measurements.video;

public interface PlayerCallbacks {
    interface ProgressListener {
        int getPosition();

        void onSourceResolved(String str);
    }
}
