package com.raltatia.datacollection.signal;

import android.os.Bundle;

/**
 * A signal reading packed into a Bundle for the live signal feed.
 */
public interface BundleProvider {
    Bundle getBundle();
}
