// Stand-in for Fabric's FabricContext: the application's context, as given.
package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

public class FabricContext extends ContextWrapper {

    public FabricContext(Context base, String componentName, String componentPath) {
        super(base);
    }
}
