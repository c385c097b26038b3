/*
 * Installs, once per process, a default handler for uncaught exceptions that passes the throwable
 * to CrashReporter2.report2 and then ends the process with exit status 2.
 */
package com.raltatia.datacollection;

public class CrashReporter {

    private static CrashReporter instance;

    public static CrashReporter getInstance(CrashReporter2 crashReporter2) {
        if (instance == null) {
            instance = new CrashReporter(crashReporter2);
        }

        return instance;
    }

    private CrashReporter(final CrashReporter2 reporter) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                CrashReporter2.report2(throwable);
                System.exit(2);
            }
        });
    }
}
