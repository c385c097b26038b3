/*
 * Lazily created single instance plus a static report2, which CrashReporter's uncaught-exception
 * handler calls with the throwable before the process exits.
 */
package com.raltatia.datacollection;

public class CrashReporter2 {

    private static CrashReporter2 instance;

    public static CrashReporter2 getInstance() {
        if (instance == null) {
            instance = new CrashReporter2();
        }

        return instance;
    }

    private CrashReporter2() {
    }

    public static void report2(Throwable e){
        StringBuilder builder = new StringBuilder();
        builder.append("report() called with: ");
        builder.append("e = [").append(e).append("]");
    }

}
