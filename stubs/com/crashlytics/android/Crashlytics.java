// Stand-in for Crashlytics: a Fabric kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    @Override
    public String getVersion() {
        return "2.9.1";
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    protected Void doInBackground() {
        return null;
    }
}
