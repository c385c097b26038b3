/*
 * Treats two job bundles as one resource when RoutineCommands judges their contents equal.
 */
package com.raltatia.datacollection.jobs;

import android.os.Bundle;

import com.raltatia.datacollection.routines.RoutineCommands;

public class RoutineBundleMatcher implements BundleMatcher {

    @Override
    public final boolean matches(Bundle b0, Bundle b1) {
        return RoutineCommands.bundlesEqual(b0, b1);
    }

}
