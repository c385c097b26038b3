// Stand-in for Fabric's FabricContext (obfuscated name io.a.a.a.d): the application's context, as given.
package io.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

public class d extends ContextWrapper {

    public d(Context base, String componentName, String componentPath) {
        super(base);
    }
}
