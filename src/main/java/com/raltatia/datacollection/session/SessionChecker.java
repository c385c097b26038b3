package com.raltatia.datacollection.session;

import com.raltatia.datacollection.config.ConfigHolder;

/**
 * Makes sure the SDK session (its loaded config) is in place before a routine event is handled,
 * also when the process was started by the event itself.
 */
public class SessionChecker {

    public static void check() {
        ConfigHolder.getInstance();
    }
}
