// Stand-in for Google Play services' analytics Tracker (real name; the obfuscated g extends it): keeps
// every hit it is sent, in order.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker() {
    }

    public void send(Map<String, String> params) {
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(new HashMap<String, String>(params)));
        }
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }
}
