/*
 * Treats two job bundles as the same resource when both carry the same collection routine number.
 */
package com.raltatia.datacollection.jobs;

import android.os.Bundle;

class CollectionBundleMatcher implements BundleMatcher {

    @Override
    public final boolean matches(Bundle b0, Bundle b1) {
        return CollectionRoutineJobService.sameRoutineExtras(b0, b1);
    }

}
