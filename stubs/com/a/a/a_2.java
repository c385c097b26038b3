// Stand-in for Crashlytics (obfuscated name com.a.a.a_2): a Fabric kit that reports nothing.
package com.a.a;

import io.a.a.a.i;

public class a_2 extends i<Void> {

    /** getVersion */
    @Override
    public String a() {
        return "2.9.1";
    }

    /** getIdentifier */
    @Override
    public String b() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    /** doInBackground */
    @Override
    protected Void e() {
        return null;
    }
}
