/*
 * A named playback event with optional integer key/value pairs and a time offset, serialized into
 * a flat JSONObject. The offset is measured from a start uptime given at construction, and each
 * pair becomes a top-level key beside NAME and TIME.
 */
package com.raltatia.datacollection.measurements.video;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    private String name = "";
    private KeyValue[] values = null;
    private long elapsedTime = -1;

    public EventRecord(String name, KeyValue[] values, long measurementsStartTime) {
        this.name = name;
        this.values = values;
        // A start time of zero means there is no reference point, so the event is stamped at
        // offset 0 instead of raw uptime. For example, start 5000 with uptime 7300 gives 2300.
        if (measurementsStartTime != 0) {
            this.elapsedTime = SystemClock.uptimeMillis() - measurementsStartTime;
        } else {
            this.elapsedTime = 0;
        }
    }

    final JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("NAME", this.name);
            result.put("TIME", this.elapsedTime);
            // A null values array writes only NAME and TIME.
            boolean z = this.values != null;
            if (z) {
                putValues(result);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    private void putValues(JSONObject result) {
        // A pair whose key is NAME or TIME overwrites that field. A null value removes the key. A
        // JSONException on one pair skips only that pair.
        for (KeyValue kv : this.values) {
            try {
                result.put(kv.key, kv.value);
            } catch (JSONException e) {
            }
        }
    }

    static class KeyValue {
        final String key;
        final Integer value;

        KeyValue(String key, Integer value) {
            this.key = key;
            this.value = value;
        }
    }
}
